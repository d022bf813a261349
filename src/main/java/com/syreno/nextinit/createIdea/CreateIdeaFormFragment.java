/*
 * Drives the form for writing a new idea or editing a draft: title, rich-text description, photo,
 * challenge switches, strategic-fit goal sliders and organization checkboxes. A
 * CreateIdeaFormController does the downloads and the publishing and reports back through the
 * UICommitIdea callbacks, which redraw the rows or show errors. For a draft, the full idea is
 * downloaded first and its completion starts the challenge and goal downloads; a new idea starts
 * those downloads at once. Form state crosses recreation through ViewHolderSerial, saved goals,
 * the image path and the selected organizations. On submit the inputs are validated and assembled
 * into a FullIdea, which is then published or updated.
 */
package com.syreno.nextinit.createIdea;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.library.controller.Controller;
import com.framework.library.util.Constants;
import com.framework.library.util.Functions;
import com.framework.library.view.ButtonStates;
import com.google.gson.Gson;
import com.syreno.nextinit.NextinitActivity;
import com.syreno.nextinit.NextinitApplication;
import com.syreno.nextinit.NextinitBaseFragment;
import com.syreno.nextinit.R;
import com.syreno.nextinit.camera.process.PhotoHandlerController;
import com.syreno.nextinit.helpers.EventTrackingHelper;
import com.syreno.nextinit.helpers.IntentHelper;
import com.syreno.nextinit.helpers.SharedPreferencesManager;
import com.syreno.nextinit.ideas.detail.IdeaDetailActivity;
import com.syreno.nextinit.managers.TrackingManager;
import com.syreno.nextinit.model.Challenge;
import com.syreno.nextinit.model.ChallengeDetail;
import com.syreno.nextinit.model.FullIdea;
import com.syreno.nextinit.model.Goal;
import com.syreno.nextinit.model.GoalDetail;
import com.syreno.nextinit.model.Idea;
import com.syreno.nextinit.model.Ideas;
import com.syreno.nextinit.organizations.model.Organization;
import com.syreno.nextinit.util.Utils;
import com.syreno.nextinit.util.layout.ColorManager;
import com.syreno.nextinit.view.RichTextEditor.NXTRichTextEditor;
import com.syreno.nextinit.view.RoundedCornersImage;
import com.syreno.nextinit.view.dialog.NXTPromptDialog;
import com.syreno.nextinit.view.dialog.NXTSingleDialog;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreateIdeaFormFragment extends NextinitBaseFragment implements CreateIdeaFormController.UICommitIdea,
        EventTrackingHelper.NXTEventTrackerConfiguratorProtocol, NXTRichTextEditor.NXTRichTextEditorListener
{

    //Crop request code
    private final int RC_CROP = 1010;

    /**
     * Created in onCreate. It holds the downloaded full idea and the active challenge and goal
     * arrays whose indexes the drawn rows are matched against.
     */
    private CreateIdeaFormController controller;
    /**
     * Overlay shown while a request runs. Validation failures, every error callback, the full-idea
     * download and a successful draft all hide it again.
     */
    private View loader;

    //View elements
    private ViewHolder viewHolder;
    /**
     * Title and description restored from saved state in onCreate and written back into the views
     * in onResume. Rebuilt from the live views on each save.
     */
    public ViewHolderSerial viewHodlderToSave;
    /**
     * Goal fits restored from saved state. drawStrategicFit reads them by position only when no
     * full idea was downloaded, and onSaveInstanceState re-saves them when the sliders cannot be
     * read.
     */
    public Goal[] goalsSaved;
    /**
     * Path of a photo to show. It is restored from saved state or read from
     * SharedPreferencesManager in onResume, and turned into imageFile there.
     */
    private String imagePath;
    /**
     * Photo to display and upload. It comes from the "IMAGE_FILE" argument or from imagePath, and
     * whether it is set decides if publishIdea receives a file path.
     */
    private File imageFile;
    /**
     * Scaled decode produced by setPic. It is sent with publish or update, and while it is
     * non-null the downloaded draft image is not applied.
     */
    private Bitmap bitmap;
    /**
     * Set from the "DRAFT" argument. When present, onActivityCreated downloads its full detail and
     * createIdea edits it instead of a new Idea.
     */
    private Idea draftIdea;
    private PhotoHandlerController controllerImageEdit;
    /**
     * Challenge ident passed in the arguments. drawChallenges switches the matching row on once
     * and then clears this field.
     */
    private String selectedChallenge;
    /**
     * Label for event tracking. The preselected challenge or the switch listener sets it, and the
     * listener sets it to "" when the clicked switch ends up off.
     */
    private String selectedChallengeName;
    private LinearLayout organizationsLayout;
    /**
     * Organization ids chosen by the user. After a checkbox is checked it holds only that id.
     * createIdea requires it to be non-empty when organizations are active, and it is saved and
     * restored across recreation.
     */
    private ArrayList<String> selectedOrganizations;
    /**
     * Maps organization id to its checkbox. drawOrganizations fills it, and it is used to uncheck
     * the previous choice and to tick the ids of a downloaded idea.
     */
    private HashMap<String, CheckBox> organizationsChecks;
    /**
     * Holds the switches in row order, which is also the order of
     * controller.getActiveChallanges(). The switch listener relies on this to turn a position into
     * a challenge name.
     */
    private ArrayList<CompoundButton> challengeSwitches = new ArrayList<CompoundButton>();

    /**
     * Raised while one switch listener unchecks the other switches. Each setChecked(false) fires
     * that switch's own listener, and this flag makes those nested calls return at once instead of
     * re-entering the loop.
     */
    private boolean ignoreSwitchEvents = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();

        // Initialized before the restore below so the field is never null, even without saved
        // state. drawOrganizations and createIdea iterate over it.
        selectedOrganizations = new ArrayList<String>();

        if (bundle != null)
        {
            imageFile = (File) bundle.getSerializable("IMAGE_FILE");
            draftIdea = (Idea) bundle.getSerializable("DRAFT");
            selectedChallenge = bundle.getString("com.syreno.nextinit.CHALLENGE_SELECTED");
        }
        // Any arguments bundle is tracked as an edit, including one that only carries an image or
        // a challenge ident.
        if (bundle == null)
        {
            TrackingManager.trackView("CreateIdea", getActivity().getApplicationContext());
        }
        else
        {
            TrackingManager.trackView("IdeaEdit", getActivity().getApplicationContext());
        }

        //Init controller
        controller = new CreateIdeaFormController(this, getActivity());
        // The photo controller reports picks through getPhotoUIListener. Its broadcast receiver is
        // registered in onActivityCreated.
        controllerImageEdit = new PhotoHandlerController(this, getPhotoUIListener());

        // Each saved key is checked before it is read, so a missing key keeps the default set
        // above.
        if (savedInstanceState != null)
        {
            if (savedInstanceState.getSerializable("IdeaCreateSaveState") != null)
            {
                viewHodlderToSave = (ViewHolderSerial) savedInstanceState
                        .getSerializable("IdeaCreateSaveState");
            }
            if (savedInstanceState.getSerializable("IdeaCreateGoalsSaveState") != null)
            {
                goalsSaved = (Goal[]) savedInstanceState.getSerializable("IdeaCreateGoalsSaveState");
            }
            if (savedInstanceState.getSerializable("IdeaCreateImageSaveState") != null)
            {
                // The path was stored with putSerializable as a String, so getString reads it
                // back.
                imagePath = savedInstanceState.getString("IdeaCreateImageSaveState");
            }

            if (savedInstanceState.getSerializable("IdeaCreateOrganizationsSaveState") != null)
            {
                selectedOrganizations = (ArrayList<String>) savedInstanceState
                        .getSerializable("IdeaCreateOrganizationsSaveState");
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The restored path takes priority. Only when it is empty is the path kept in shared
        // preferences used.
        if (TextUtils.isEmpty(imagePath))
        {
            imagePath = SharedPreferencesManager.getImagePath();
        }
        if (!TextUtils.isEmpty(imagePath))
        {
            imageFile = new File(imagePath);

            setPic();
            // The stored path is cleared once shown, so a later resume does not pick up the same
            // preference entry again.
            SharedPreferencesManager.setImagePath("");
        }

        // Saved text is reapplied here because the views exist by now. The description is also
        // copied to viewHolder.description, the field createIdea validates and sends, since
        // setHtml alone does not update that field in the code shown.
        if (viewHodlderToSave != null)
        {
            viewHolder.title.setText(viewHodlderToSave.getTitle());
            viewHolder.richEditor.setHtml(viewHodlderToSave.getDescription());
            viewHolder.description = viewHodlderToSave.getDescription();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Registered against the host activity and unregistered in onDestroy, so the two calls
        // must stay paired.
        getActivity().registerReceiver(controllerImageEdit.getDefaultReceiver(), controllerImageEdit.getIntentFilter(),
                IntentHelper.getIntentReceiverValue(getActivity()), null);

        // Editing a draft downloads its full detail first, and downloadFullIdeaComplete then
        // starts the challenge and goal downloads. A new idea starts them directly.
        if (draftIdea != null)
        {
            controller.getFullDetail(draftIdea);
        }
        else
        {
            controller.downloadAtiveChallanges();
            controller.downloadAtiveGoals();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The holder is rebuilt from the current views at every save, so the saved text is always
        // the latest typed text.
        viewHodlderToSave = new ViewHolderSerial(viewHolder);
        outState.putSerializable("IdeaCreateSaveState", viewHodlderToSave);
        // getGoals returns an empty array while the fragment is not visible. In that case the
        // previously saved goals are written again so repeated saves do not lose the slider
        // values.
        Goal[] goals = getGoals();
        if (goals != null && goals.length > 0)
        {
            outState.putSerializable("IdeaCreateGoalsSaveState", getGoals());
        }
        else if (goalsSaved != null)
        {
            outState.putSerializable("IdeaCreateGoalsSaveState", goalsSaved);
        }
        outState.putSerializable("IdeaCreateImageSaveState", imagePath);
        outState.putSerializable("IdeaCreateOrganizationsSaveState", selectedOrganizations);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = null;
        view = inflater.inflate(R.layout.fragment_createidea, container, false);
        // Localized texts are applied before the views are looked up and wired below.
        view = loadTextsForCreateIdeaFragmentView(view);
        organizationsLayout = (LinearLayout) view.findViewById(R.id.organizationsLayout);

        loadErrorView(view);

        // Built only when null, so the holder keeps the view references from the first inflation.
        if (viewHolder == null)
        {
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) view.findViewById(R.id.createidea_title);
            viewHolder.image = (RoundedCornersImage) view.findViewById(R.id.createidea_image);
            viewHolder.createdButton = (ButtonStates) view.findViewById(R.id.footer_button_create);
            viewHolder.editPhoto = (Button) view.findViewById(R.id.createidea_edit_image);
            // The bottom bar is the parent of the create button. The editor focus callbacks hide
            // and show it.
            viewHolder.bottomBarContainer = (View) viewHolder.createdButton.getParent();
            viewHolder.scroll = (ScrollView) view.findViewById(R.id.createidea_scroll_widget);
            Toolbar toolbar = (Toolbar) view.findViewById(R.id.nxtricheditor_toolbar);
            ColorManager.updateColorForToolBar((NextinitActivity) getActivity(), toolbar, false);
            viewHolder.richEditor = (NXTRichTextEditor) view.findViewById(R.id.richeditor);
            viewHolder.richEditor.setEditable(true);
            viewHolder.richEditor.setNxtRichTextEditorListener(this);
            viewHolder.richEditor.setToolbar(toolbar);
            // View.getMinimumHeight exists only from API 16. Older devices get a fixed editor
            // height of 30.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
                viewHolder.richEditor.setEditorHeight(viewHolder.richEditor.getMinimumHeight());
            }
            else
            {
                viewHolder.richEditor.setEditorHeight(30);

            }
        }

        loader = view.findViewById(R.id.container_loader);

        // Shows a photo passed in the arguments right away. It does nothing when imageFile is
        // null.
        setPic();

        // Tracks the action, hides the keyboard and opens the picker. The picked image comes back
        // through getPhotoUIListener and goes to the crop screen.
        viewHolder.editPhoto.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                TrackingManager.trackView("CreateIdeaPhotoChoose", getActivity()
                        .getApplicationContext());
                Functions.hideKeyboard(getActivity(), viewHolder.title);
                controllerImageEdit.launchPickImage();
            }
        });

        // The loader is shown before createIdea runs. createIdea hides it again if validation
        // fails.
        viewHolder.createdButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Functions.hideKeyboard(getActivity(), viewHolder.title);

                loader.setVisibility(View.VISIBLE);
                createIdea();
            }
        });

        // Tapping the image opens the same picker as the edit button, but without the tracking
        // call.
        viewHolder.image.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Functions.hideKeyboard(getActivity(), viewHolder.title);

                controllerImageEdit.launchPickImage();
            }
        });

        // Only a draft with at least one image triggers this download, and only the first image is
        // used.
        if ((draftIdea != null) && (draftIdea.getImages() != null) && (draftIdea.getImages().size() > 0))
        {
            // The URL and the view are copied into final locals so the background thread can use
            // them.
            final String draftImageUrl = draftIdea.getImages().get(0).getUrl();
            final RoundedCornersImage draftImageView = viewHolder.image;
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    URL newurl = null;
                    InputStream in = null;
                    try
                    {
                        newurl = new URL(draftImageUrl);

                        // The network read runs on a background thread, and any failure leaves
                        // the image view unchanged.
                        in = newurl.openConnection().getInputStream();
                        final Bitmap myBitmap = BitmapFactory.decodeStream(in);
                        // Posting to the view moves the bitmap update onto the UI thread, because
                        // views may only be changed there.
                        draftImageView.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // A photo picked meanwhile (setPic) stays shown.
                                if (bitmap == null)
                                {
                                    draftImageView.setImageBitmap(myBitmap);
                                }
                            }
                        });
                    }
                    catch (Exception e)
                    {
                    }
                    finally
                    {
                        // The stream is closed whether or not decoding succeeded. Errors from
                        // closing are ignored.
                        if (in != null)
                        {
                            try
                            {
                                in.close();
                            }
                            catch (IOException e)
                            {
                            }
                        }
                    }
                }
            }).start();
        }
        // The organization rows are rebuilt and the id map replaced on every view creation.
        // Earlier choices come back through selectedOrganizations.
        drawOrganizations();

        return view;
    }

    /**
     * checkSavedLanguage runs before any getString call, so every text below is read after it.
     */
    private View loadTextsForCreateIdeaFragmentView (View createIdeaFragmentView) {
        ((NextinitApplication) context.getApplicationContext()).checkSavedLanguage();

        //ChallengesTitle
        setTextToTextViewCheckingNull(createIdeaFragmentView.findViewById(R.id.challenges_title),
                R.string.idea_section_challenges);
        //Publish Button
        setTextToTextViewCheckingNull(createIdeaFragmentView.findViewById(R.id.footer_button_create), R.string.button_create);

        // The same helper is used for the editor toolbar's done item and for the section titles.
        setTextToTextViewCheckingNull(createIdeaFragmentView.findViewById(R.id.action_done), R.string._done_button_title);

        setTextToTextViewCheckingNull(createIdeaFragmentView.findViewById(R.id.organizationsTitle), R.string.organizations);

        setTextToTextViewCheckingNull(createIdeaFragmentView.findViewById(R.id.strategic_fit_title), R.string.idea_section_strategicfit);

        loadEditorTexts(createIdeaFragmentView);
        loadCreateIdeaTitle(createIdeaFragmentView);

        return createIdeaFragmentView;
    }

    /**
     * The placeholder is set only when the layout contains the editor.
     */
    private void loadEditorTexts(View createIdeaFragmentView) {
        NXTRichTextEditor editor = (NXTRichTextEditor) createIdeaFragmentView.findViewById(R.id.richeditor);
        if (editor != null) editor.setPlaceholder(getString(R.string._add_idea_description));
    }

    /**
     * The title field gets its hint only when it is present in the layout.
     */
    private void loadCreateIdeaTitle(View createIdeaFragmentView) {
        EditText createIdeaTitleContainer = (EditText) createIdeaFragmentView.findViewById(R.id.createidea_title);
        if (createIdeaTitleContainer != null) createIdeaTitleContainer.setHint(getString(R.string._add_idea_title));
    }

    /**
     * This method checks whether the textView is null. If not the text is loaded from strings file
     * @param textView the textView in which the text is going to be set
     * @param textResourceId the StringsId to which the search is going to resolve to
     */
    private void setTextToTextViewCheckingNull(View textView, int textResourceId) {
        if (textView != null) {
            // getString or the cast to TextView can throw. The stack trace is printed and the view
            // keeps its current text.
            try {
                String localizedText = getString(textResourceId);
                ((TextView)textView).setText(localizedText);
            } catch (Exception ex) {ex.printStackTrace();}
        }
    }

    /**
     * Adds one checkbox row per organization stored as JSON under "nxt_organizations", but only
     * when the active-organizations flag is set. Otherwise the section is hidden. Checking a box
     * acts as a single choice.
     */
    private void drawOrganizations()
    {
        organizationsChecks = new HashMap<String, CheckBox>();
        if (SharedPreferencesManager.getBoolean("nxt_domain_user_organizations_actives"))
        {
            try
            {
                List<Organization> organizationsInSelectedNextInit = new ArrayList<Organization>();
                // If any entry fails to parse, control jumps to the catch, which hides the whole
                // section. Rows added before the failure stay inside the hidden layout.
                JSONArray organizationsActives = new JSONArray(SharedPreferencesManager
                        .getString("nxt_organizations"));
                for (int i = 0; i < organizationsActives.length(); i++)
                {
                    JSONObject organizationJson = organizationsActives.getJSONObject(i);
                    // Each JSON object is mapped to an Organization with Gson.
                    Organization organization = new Gson().fromJson(organizationJson.toString(), Organization.class);
                    organizationsInSelectedNextInit.add(organization);
                    View organizationItem = View.inflate(getContext(), R.layout.organization_select_item, null);
                    final CheckBox organizationCheckBox = (CheckBox) organizationItem
                            .findViewById(R.id.organizationCheck);
                    organizationCheckBox.setTag(organization.id);
                    organizationsChecks.put(organization.id, organizationCheckBox);
                    // A previously selected id is re-clicked 100 ms later. By then the listener
                    // below is attached, so performClick checks the box and runs the single-choice
                    // logic, which sets the list to just this id.
                    for (String id : selectedOrganizations)
                    {
                        if (id.equals(organization.id))
                        {
                            Handler h = new Handler();
                            h.postDelayed(new Runnable()
                            {
                                public void run()
                                {
                                    organizationCheckBox.performClick();
                                }
                            }, 100);
                        }
                    }

                    // Checking one box unchecks every other selected box and leaves exactly one
                    // id. Unchecking a box just removes its id.
                    CompoundButton.OnCheckedChangeListener checkBoxListener = new CompoundButton.OnCheckedChangeListener()
                    {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                        {
                            String organizationId = (String) buttonView.getTag();
                            if (isChecked)
                            {
                                for (String selectedOrganizationId : selectedOrganizations)
                                {
                                    // The other checkbox is unchecked with its listener removed.
                                    // Otherwise the else branch would remove its id from
                                    // selectedOrganizations while this loop is still iterating
                                    // over that list. The listener is put back through this.
                                    if ((!selectedOrganizationId.equals(organizationId)) && (organizationsChecks.get(selectedOrganizationId) != null))
                                    {
                                        CheckBox previousSelectedCheck = organizationsChecks.get(selectedOrganizationId);
                                        previousSelectedCheck.setOnCheckedChangeListener(null);
                                        previousSelectedCheck.setChecked(false);
                                        previousSelectedCheck.setOnCheckedChangeListener(this);
                                    }
                                }
                                // Example: with ["a"] selected, checking "b" unchecks a's box
                                // silently and the list becomes ["b"].
                                selectedOrganizations = new ArrayList<String>();
                                selectedOrganizations.add(organizationId);
                            }
                            else
                            {
                                // The list can become empty here, and createIdea will then refuse
                                // to submit while organizations are active.
                                selectedOrganizations.remove(organizationId);
                            }
                        }
                    };
                    organizationCheckBox.setOnCheckedChangeListener(checkBoxListener);
                    TextView organizationName = (TextView) organizationItem.findViewById(R.id.organizationTitle);
                    organizationName.setText(organization.name);
                    organizationsLayout.addView(organizationItem);
                }
            }
            catch (Exception e)
            {
                // The error is logged and the section is hidden rather than shown half built.
                Log.e("DrawOrganizations", String.valueOf(e));
                organizationsLayout.setVisibility(View.GONE);
            }
        }
        else
        {
            organizationsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * All checks run before the result is used, so every problem shows its own toast. Example: an
     * empty title and an empty description give two toasts, the loader is hidden and nothing is
     * sent.
     */
    public void createIdea()
    {
        boolean error = false;
        if ((viewHolder.title.getText() == null) || (viewHolder.title.getText().toString().length() == 0))
        {
            Toast.makeText(getActivity(), R.string._add_idea_title, Toast.LENGTH_LONG).show();
            error = true;
        }
        // A description is also rejected when its escapeHtml result is empty.
        if (TextUtils.isEmpty(viewHolder.description)
                || TextUtils.isEmpty(Functions.escapeHtml(viewHolder.description)))
        {
            Toast.makeText(getActivity(), R.string._add_idea_description, Toast.LENGTH_LONG).show();
            error = true;
        }
        // Organizations are only required when the active-organizations preference is true.
        if (SharedPreferencesManager.getBoolean("nxt_domain_user_organizations_actives")
                && (selectedOrganizations == null || selectedOrganizations.size() == 0))
        {
            Toast.makeText(getActivity(), R.string._add_idea_organization, Toast.LENGTH_LONG).show();
            error = true;
        }
        if (error) loader.setVisibility(View.GONE);

        if (!error)
        {
            // When a full idea was downloaded it is reused so its other data is kept. Its Idea is
            // then replaced by the draft or by a new Idea.
            FullIdea fullIdea = controller.getDownloadedFullIdea();
            if (fullIdea == null) fullIdea = new FullIdea();
            if (draftIdea != null)
            {
                fullIdea.setIdea(draftIdea);
            }
            else
            {
                fullIdea.setIdea(new Idea());
            }
            // The title and the HTML description from the form overwrite whatever the chosen Idea
            // held.
            fullIdea.getIdea().setTitle(viewHolder.title.getText().toString());
            fullIdea.getIdea().setText(viewHolder.description);
            // Sliders are read by position. The array is empty when the fragment is not visible
            // and holds nulls where a row title did not match the goal name.
            Goal[] goals = getGoals();
            fullIdea.setGoals(goals);

            // One entry per challenge row. Row i is paired with active challenge i and gets fit
            // 100 when its switch is on and 0 when off. An entry stays null when the row title and
            // the challenge name differ.
            ViewGroup contain_challenge = (ViewGroup) getView().findViewById(R.id.idea_challenges_items);
            Challenge[] challenges = new Challenge[contain_challenge.getChildCount()];
            if (fullIdea.getChallenges() == null)
            {
                for (int i = 0; i < contain_challenge.getChildCount(); i++)
                {
                    View childView = contain_challenge.getChildAt(i);
                    TextView textView = (TextView) childView.findViewById(R.id.item_title);
                    CompoundButton switchBtn = (CompoundButton) childView.findViewById(R.id.item_check);
                    Challenge challenge = new Challenge();
                    ChallengeDetail detail = controller.getActiveChallanges()[i];

                    if (detail.getName().compareTo(textView.getText().toString()) == 0)
                    {
                        challenge.setFit(switchBtn.isChecked() ? 100 : 0);
                        challenge.setChallenge(detail);
                        challenges[i] = challenge;
                    }
                }
            }
            else
            {
                for (int i = 0; i < contain_challenge.getChildCount(); i++)
                {
                    View childView = contain_challenge.getChildAt(i);
                    TextView textView = (TextView) childView.findViewById(R.id.item_title);
                    CompoundButton switchBtn = (CompoundButton) childView.findViewById(R.id.item_check);
                    Challenge challenge = new Challenge();
                    ChallengeDetail detail = controller.getActiveChallanges()[i];

                    if (detail.getName().compareTo(textView.getText().toString()) == 0)
                    {
                        challenge.setFit(switchBtn.isChecked() ? 100 : 0);
                        challenge.setChallenge(detail);
                        challenges[i] = challenge;
                    }
                }
            }
            // Organizations are sent as the current selection list. Under the checkbox rules this
            // is at most one id after any user check.
            fullIdea.setChallenges(challenges);
            fullIdea.setOrganizations(selectedOrganizations);

            loader.setVisibility(View.VISIBLE);
            // An idea without an id is published, with the file path and bitmap only when a photo
            // file is set. An idea with an id is updated with the bitmap only, which is null when
            // no new photo was chosen.
            if ((fullIdea.getIdea().getId() == null) || (fullIdea.getIdea().getId().length() == 0))
            {
                if (imageFile == null)
                {
                    controller.publishIdea(fullIdea, null, null);
                }
                else
                {
                    controller.publishIdea(fullIdea, imageFile.getAbsolutePath(), bitmap);
                }
            }
            else
            {
                controller.updateIdea(fullIdea, bitmap);
            }
        }
    }

    // Private methods
    /**
     * This method generates the StrategicFit seekbar elements
     */
    private void drawStrategicFit()
    {
        // Rows are added through this handler, so they appear after the current message finishes,
        // in the order they were posted.
        Handler handler = new Handler();
        ViewGroup itemsContainer = (ViewGroup) getView().findViewById(R.id.idea_strategicfit_items);
        itemsContainer.removeAllViews();

        GoalDetail[] goals = controller.getActiveGoals();
        // The goals are sorted in place, so the rows added below and the index lookups in getGoals
        // stay in the same order only while the controller hands out this same array. A null
        // array is not sorted and is handled by the check that follows.
        if (goals != null) Arrays.sort(goals);
        // A missing or empty goal list hides the whole strategic-fit section.
        if ((goals == null) || (goals.length <= 0))
        {
            // Ocultar todo el put
            getView().findViewById(R.id.idea_strategicfit).setVisibility(View.GONE);
        }
        else
        {
            getView().findViewById(R.id.idea_strategicfit).setVisibility(View.VISIBLE);
            // Position counter used to read goalsSaved, which stores fits in row order.
            int count = 0;
            for (GoalDetail goal : goals)
            {
                int inicialValue = 0;
                // When a full idea was downloaded, its goals are matched by identifier ignoring
                // case, and the fit of the last match is used. Goals not found in the idea start
                // at 0.
                if (controller.getDownloadedFullIdea() != null)
                {
                    for (Goal g : controller.getDownloadedFullIdea().getGoals())
                    {
                        if (g.getGoalDetail().getIdentifier().compareToIgnoreCase(goal.getIdentifier()) == 0)
                        {
                            inicialValue = g.getFit();
                        }
                    }
                }
                else if (goalsSaved != null && goalsSaved.length > count)
                {
                    // Restored fits are applied by position. Example: with three goals and two
                    // saved fits, the third slider starts at 0.
                    inicialValue = goalsSaved[count].getFit();
                }
                addDataListItem(goal.getName(), inicialValue, handler, itemsContainer);
                count++;
            }
        }
    }

    /**
     * This method generates the Challenges switch elements
     */
    private void drawChallenges()
    {
        // Rows are posted through this handler and added after the current message finishes.
        Handler handler = new Handler();

        ViewGroup itemsContainer = (ViewGroup) getView().findViewById(R.id.idea_challenges_items);
        itemsContainer.removeAllViews();

        // The switch list is cleared together with the rows so it stays aligned with the new rows
        // and with the active challenges array.
        challengeSwitches.clear();

        ChallengeDetail[] challenges = controller.getActiveChallanges();

        if ((challenges == null) || (challenges.length <= 0))
        {
            // Ocultar todo el put
            getView().findViewById(R.id.idea_challenges).setVisibility(View.GONE);
        }
        else
        {
            for (ChallengeDetail challenge : challenges)
            {
                // The stored fit is truncated to an int, so 37.9 becomes 37. addChallengeListItem
                // shows any non-zero value as switched on.
                int inicialValue = Float.valueOf(challenge.getFit()).intValue();

                if (controller.getDownloadedFullIdea() != null)
                {
                    // A downloaded idea's challenge fits override the default, matched by ident
                    // ignoring case.
                    for (Challenge ch : controller.getDownloadedFullIdea().getChallenges())
                    {
                        if (ch.getChallenge().getIdent().compareToIgnoreCase(challenge.getIdent()) == 0)
                        {
                            inicialValue = ch.getFit();
                        }
                    }
                }

                // The challenge passed in the arguments is forced on. The field is then cleared,
                // so a later redraw does not force it again, and the name is kept as the tracking
                // label.
                if (challenge.getIdent().equals(selectedChallenge))
                {
                    inicialValue = 100;
                    selectedChallenge = null;
                    selectedChallengeName = challenge.getName();
                }
                addChallengeListItem(challenge.getName(), inicialValue, handler, itemsContainer);
            }
        }
    }

    /**
     * This method catches the values of the set StrategicFit seekbars
     */
    private Goal[] getGoals()
    {

        Goal goals[] = null;
        // isVisible is false before the fragment is shown and after it is hidden. Callers then get
        // an empty array.
        if (isVisible() && (getView() != null))
        {
            ViewGroup container_groups = (ViewGroup) getView().findViewById(R.id.idea_strategicfit_items);
            goals = new Goal[container_groups.getChildCount()];

            for (int i = 0; i < container_groups.getChildCount(); i++)
            {

                View childView = container_groups.getChildAt(i);
                TextView textView = (TextView) childView.findViewById(R.id.item_title);
                SeekBar seekBar = (SeekBar) childView.findViewById(R.id.item_seekbar);
                Goal goal = new Goal();
                // Row i is matched with active goal i. This holds because drawStrategicFit sorted
                // that array and added the rows in the same order. The name comparison guards the
                // match, and a mismatch leaves a null entry.
                GoalDetail detail = controller.getActiveGoals()[i];

                if (detail.getName().compareTo(textView.getText().toString()) == 0)
                {
                    // The slider maximum is set to 100, so the fit is a percentage from 0 to 100.
                    goal.setFit(seekBar.getProgress());
                    goal.setGoalDetail(detail);
                    goals[i] = goal;
                }
            }
        }
        else
        {
            goals = new Goal[0];
        }
        return goals;
    }

    public void generateError(String error)
    {
        // The UI is touched only while the fragment is attached to an activity. Errors that arrive
        // after detaching are dropped.
        if (getActivity() != null)
        {
            loader.setVisibility(View.GONE);
            Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Decodes imageFile scaled to the image view and keeps the bitmap for both display and upload.
     */
    private void setPic()
    {
        if (imageFile != null)
        {
            // Get the dimensions of the View
            int targetW = viewHolder.image.getWidth();
            int targetH = viewHolder.image.getHeight();

            // Get the dimensions of the bitmap
            String mCurrentPhotoPath = imageFile.getAbsolutePath();
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            // This first pass reads only the photo's dimensions, without allocating pixels.
            bmOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
            int photoW = bmOptions.outWidth;
            int photoH = bmOptions.outHeight;

            // Determine how much to scale down the image
            int scaleFactor = 1;
            if ((targetW > 0) || (targetH > 0))
            {
                // Example: a 2000x1500 photo in a 500x300 view gives min(4, 5) = 4, a 500x375
                // decode. When the view is not measured yet (both sizes 0), the factor stays 1 and
                // the full-size photo is decoded.
                scaleFactor = Math.min(photoW / targetW, photoH / targetH);
            }

            // Decode the image file into a Bitmap sized to fill the view
            bmOptions.inJustDecodeBounds = false;
            // The decoder uses powers of two for the sample size, so a factor of 3 acts as 2.
            bmOptions.inSampleSize = scaleFactor;
            bmOptions.inPurgeable = true;

            // This second pass decodes the pixels with the sample size set above.
            this.bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
            viewHolder.image.setImageBitmap(this.bitmap);
            viewHolder.image.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void createIdeaDraftError(String error)
    {
        // Like the other error callbacks, this hides the loader and shows the message only while
        // attached.
        if (getActivity() != null)
        {
            loader.setVisibility(View.GONE);
            Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The challenge download callback redraws all challenge rows from the controller's current
     * array.
     */
    @Override
    public void downloadChallangeComplete()
    {
        drawChallenges();
    }

    @Override
    public void downloadChallengeError()
    {

    }

    /**
     * The goal download callback redraws the strategic-fit sliders.
     */
    @Override
    public void downloadGoalsComplete()
    {
        drawStrategicFit();
    }

    @Override
    public void downloadGoalsError()
    {
    }

    @Override
    public void getUploadUrlError(String error)
    {
        if (getActivity() != null)
        {
            loader.setVisibility(View.GONE);
            Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreateDraft()
    {
        // This fragment is passed as the tracking configurator. Its
        // getEventConfigurationTrackerEventForEventType supplies the category, the action and the
        // selected challenge label.
        EventTrackingHelper.trackEvent(EventTrackingHelper.EventType.EventTrackingTypeCreateIdea, this);
    }

    @Override
    public void draftCreatedComplete(Idea createdDraft)
    {
        if (getActivity() != null)
        {
            loader.setVisibility(View.GONE);
            Toast.makeText(getActivity(), R.string._update_idea_ok, Toast.LENGTH_SHORT).show();

            // If the controller returned no idea, one is built with only the id the controller
            // holds.
            Idea idea = createdDraft;

            if (idea == null)
            {
                idea = new Idea();
                idea.setId(controller.getIdeaId());
            }

            // The detail screen receives a one-item Ideas list positioned at 0 and is told not to
            // show its detail view.
            Idea[] ideas = {idea};
            Bundle args = new Bundle();
            args.putBoolean("extra_show_detail", false);
            args.putSerializable("extra_ideas", new Ideas(ideas));
            args.putInt("extra_item_position", 0);
            Intent intentDetail = new Intent(getActivity(), IdeaDetailActivity.class);
            intentDetail.putExtras(args);

            startActivity(intentDetail);
            // The form's activity is finished, so going back from the detail screen does not
            // return to the form.
            getActivity().finish();
        }
    }

    @Override
    public void draftCreatedError(String msg)
    {
        if (getActivity() != null)
        {
            loader.setVisibility(View.GONE);
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void uploadFileError(String error)
    {
        if (getActivity() != null)
        {
            loader.setVisibility(View.GONE);
            Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void urlAvailableError(String error)
    {
        if (getActivity() != null)
        {
            loader.setVisibility(View.GONE);
            Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
        }
    }

    // Begin: Auxiliar Methods
    public void addChallengeListItem(String text, int progress, Handler handler, final ViewGroup itemsContainer)
    {
        // The row is inflated without a parent and is attached to the container later, through the
        // posted runnable.
        final View item = getActivity().getLayoutInflater().inflate(
                R.layout.layout_createidea_challenge_data_list_item, null);
        TextView textView = (TextView) item.findViewById(R.id.item_title);
        textView.setText(text);

        CompoundButton switchBtn = (CompoundButton) item.findViewById(R.id.item_check);
        // The initial state is set before the listener is attached, so loading does not run the
        // exclusivity logic. Several switches can start on if several fits are non-zero.
        switchBtn.setChecked(progress == 0 ? false : true);

        // The layout's item_check must be a SwitchCompat for this cast and the theming call.
        SwitchCompat s = (SwitchCompat) switchBtn;

        ColorManager.configureSwitchCompat(s, getActivity());

        // Added in row order, which keeps the list aligned with the active challenges array.
        challengeSwitches.add(switchBtn);
        switchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Turns the switches into a single choice and records the chosen name. Nested
                // calls caused by setChecked(false) return immediately because of the flag.
                if (!ignoreSwitchEvents)
                {
                    ignoreSwitchEvents = true;
                    int counter = 0;
                    // counter counts the switches before the clicked one, which is the clicked
                    // switch's index. Example: with switches A, B and C and C clicked on, A and B
                    // are turned off, counter reaches 2, and the name comes from
                    // getActiveChallanges()[2].
                    for (CompoundButton button : challengeSwitches)
                    {
                        if (!button.equals(buttonView))
                        {
                            counter++;
                            button.setChecked(false);
                        }
                        else
                        {
                            selectedChallengeName = "";
                            if (button.isChecked())
                            {
                                // If the clicked switch was turned off, the name stays "".
                                selectedChallengeName = controller.getActiveChallanges()[counter++].getName();
                            }
                        }
                    }
                    ignoreSwitchEvents = false;
                }
            }
        });

        // Posting keeps rows in call order while deferring the add until after the current
        // message.
        handler.post(new Runnable()
        {
            public void run()
            {
                itemsContainer.addView(item);
            }
        });
    }

    public void addDataListItem(String text, int progress, Handler handler, final ViewGroup itemsContainer)
    {
        final View item = getActivity().getLayoutInflater()
                .inflate(R.layout.layout_createidea_data_list_item, null);
        TextView textView = (TextView) item.findViewById(R.id.item_title);
        textView.setText(text);

        SeekBar seekBar = (SeekBar) item.findViewById(R.id.item_seekbar);

        final TextView progresInfo = (TextView) item.findViewById(R.id.item_porcen);
        progresInfo.setText(progress + "%");

        // The maximum is 100, so progress is read directly as a percentage.
        seekBar.setMax(100);
        seekBar.setProgress(progress);

        // The label is stored in the seekbar's tag so the shared listener can update the right
        // row's text.
        seekBar.setTag(progresInfo);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean arg2)
            {

                // The label follows every change, whether from the user or from code.
                TextView v = (TextView) seekBar.getTag();
                v.setText(String.valueOf(seekBar.getProgress()) + "%");
            }

            public void onStartTrackingTouch(SeekBar seekBar)
            {

                TextView v = (TextView) seekBar.getTag();
                // The keyboard is hidden as soon as a drag starts on a slider.
                Functions.hideKeyboard(getActivity(), viewHolder.title);
                v.setText(String.valueOf(seekBar.getProgress()) + "%");
            }

            public void onStopTrackingTouch(SeekBar seekBar)
            {
                TextView v = (TextView) seekBar.getTag();
                v.setText(String.valueOf(seekBar.getProgress()) + "%");
            }
        });

        // The row is posted like the challenge rows, so goal rows keep the sorted order.
        handler.post(new Runnable()
        {
            public void run()
            {
                itemsContainer.addView(item);
            }
        });
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registration in onActivityCreated.
        getActivity().unregisterReceiver(controllerImageEdit.getDefaultReceiver());
    }

    @Override
    public void loadingFullIdea()
    {

    }

    @Override
    public void loadingIdeaDraft()
    {
    }

    @Override
    public void loadingChallanges()
    {
    }

    @Override
    public void loadingGoals()
    {

    }

    @Override
    public void downloadFullIdeaComplete()
    {
        // Fills the form from the downloaded idea, then starts the challenge and goal downloads so
        // their rows can read the downloaded fits.
        loader.setVisibility(View.GONE);
        FullIdea fullIdea = controller.getDownloadedFullIdea();
        if (fullIdea != null)
        {
            viewHolder.title.setText(fullIdea.getIdea().getTitle());
            viewHolder.richEditor.setHtml(fullIdea.getIdea().getText());
            if (fullIdea.getOrganizations() != null)
            {
                // setChecked(true) fires the single-choice listener, so only the last id in the
                // array stays selected. Example: with ["a", "b"], a is checked, then b's check
                // unchecks a.
                for (int i = 0; i < fullIdea.getOrganizations().length; i++)
                {
                    String organizationId = fullIdea.getOrganizations()[i];
                    CheckBox orgCheck = organizationsChecks.get(organizationId);
                    if (orgCheck != null)
                    {
                        orgCheck.setChecked(true);
                    }
                }
            }
        }
        controller.downloadAtiveChallanges();
        controller.downloadAtiveGoals();

        // Editing shows the save label instead of create.
        viewHolder.createdButton.setText(R.string._save_idea_button);
        if (controller.getDownloadedFullIdea().getIdea().getText() != null)
        {
            viewHolder.richEditor.setHtml(fullIdea.getIdea().getText());
        }
        // Copied into the holder because createIdea validates and sends this field rather than
        // reading the editor.
        viewHolder.description = controller.getDownloadedFullIdea().getIdea().getText();
    }

    @Override
    public void downloadFullIdeaError(String error)
    {
        generateError(error);
    }

    // End: Auxiliar Methods

    static class ViewHolder
    {
        ButtonStates createdButton;
        RoundedCornersImage image;
        TextView title;
        Button editPhoto;
        View bottomBarContainer;
        ScrollView scroll;
        NXTRichTextEditor richEditor;
        /**
         * The description HTML kept in sync by onNXTRichTextEditorTextChange. It is what
         * createIdea validates and sends.
         */
        String description;
    }

    /**
     * Serializable snapshot of the title and description HTML that is put into the saved instance
     * state. In the constructor the fields are still null, so an empty title or description is
     * stored as null rather than as "". Example: an empty title gives getTitle() == null, and
     * onResume then sets an empty text.
     */
    public static class ViewHolderSerial implements Serializable
    {

        private static final long serialVersionUID = -7060210544600464481L;

        String title;
        String description;

        public ViewHolderSerial(CreateIdeaFormFragment.ViewHolder vh)
        {
            String currentTitle = vh.title.getEditableText().toString();
            String currentDescription = vh.richEditor.getHtml();

            title = ((currentTitle != null) && (!currentTitle.isEmpty())) ? currentTitle : title;
            description = ((currentDescription != null) && (!currentDescription.isEmpty())) ? currentDescription
                    : description;


        }

        public void setTitle(TextView title)
        {
            this.title = title.getEditableText().toString();
        }

        public void updateDescription(NXTRichTextEditor editor)
        {
            description = editor.getHtml();
        }

        public String getTitle()
        {
            return title;
        }

        public String getDescription()
        {
            return description;
        }
    }

    // Implementation of receiver from camera
    private PhotoHandlerController.UIPhoto getPhotoUIListener()
    {
        // A picked image's path goes straight to the crop screen. A failed or cancelled pick
        // leaves the form unchanged.
        return new PhotoHandlerController.UIPhoto()
        {

            @Override
            public void imageUri(Uri uri)
            {
                startCropImage(uri.getPath());
            }

            @Override
            public void imageFailed()
            {
                //Nothing to do!
            }

            @Override
            public void imageCancelled()
            {
                //Nothing to do!
            }
        };
    }


    /**
     * Perform the action of navigate to the crop image activity
     *
     * @param path Path of the image to be cropped
     */
    private void startCropImage(String path)
    {
        // The 100:62 aspect ratio matches the 500x310 output size, since 500 × 62 / 100 = 310. The
        // result comes back under RC_CROP.
        Intent intent = new Intent(getActivity(), CropImage.class);
        intent.putExtra("image-path", path);
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 100);
        intent.putExtra("aspectY", 62);
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 310);
        startActivityForResult(intent, RC_CROP);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public TrackingManager.NXTTrackerEventConfiguration getEventConfigurationTrackerEventForEventType(EventTrackingHelper.EventType eventType)
    {
        // The category and action come from the event type. The label is added only when a
        // challenge name is set, so an unchosen or switched-off challenge sends no label.
        TrackingManager.NXTTrackerEventConfigurationBuilder builder = (new TrackingManager.NXTTrackerEventConfigurationBuilder())
                .setCategory(eventType.getCategory())
                .setAction(eventType.getAction());
        if (!TextUtils.isEmpty(selectedChallengeName))
        {
            builder.setLabel(selectedChallengeName);
        }
        TrackingManager.NXTTrackerEventConfiguration config = builder.build();
        return config;
    }

    @Override
    public void onNXTRichTextEditorTextChange(NXTRichTextEditor editor, String text) {
        // Every edit copies the editor's HTML into the field that createIdea reads.
        viewHolder.description = text;
    }

    @Override
    public void onNXTRichTextEditorGotFocus(NXTRichTextEditor editor) {
        // The bar with the create button is hidden while the editor has focus, and the keyboard is
        // shown.
        viewHolder.bottomBarContainer.setVisibility(View.GONE);
        Utils.showKeyboard(getContext());
    }

    @Override
    public void onNXTRichTextEditorLostFocus(NXTRichTextEditor editor) {
        // The bar is restored and the keyboard hidden when focus leaves the editor.
        viewHolder.bottomBarContainer.setVisibility(View.VISIBLE);
        Utils.hideKeyboard(getContext());
    }

    @Override
    public void onNXTRichTextEditorToolbarItemClick(int itemId, NXTRichTextEditor editor) {
        // Dispatches toolbar items to editor commands. Done clears the editor's focus and hides
        // the keyboard. Ids not listed are ignored.
        switch (itemId) {
            case R.id.action_done:{
                editor.clearFocusEditor();
                editor.clearFocus();
                Functions.hideKeyboard(getContext(), editor);
            } break;
            case R.id.action_clear: {
                editor.removeFormat();
            }
            break;
            case R.id.action_bold: {
                editor.setBold();
            }break;
            case R.id.action_italic:{
                editor.setItalic();
            } break;
            case R.id.action_underline:{
                editor.setUnderline();
            } break;
            case R.id.action_ordered_list:{
                editor.setOrderedList();
            } break;
            case R.id.action_unordered_list:{
                editor.setUnorderedList();
            } break;
            case R.id.action_insert_link: {
                showPromptLinkDialog();
            } break;
        }
    }

    @Override
    public void onNXTRichTextEditorSizeChangedWhileEditing(NXTRichTextEditor editor, int offsetChange) {
        //when the size changes while writing, scroll so the cursor stays visible
        viewHolder.scroll.setScrollY(viewHolder.scroll.getScrollY() + offsetChange);
    }

    @Override
    public boolean onNXTRichTextEditorLinkClick(NXTRichTextEditor editor, String url) {
        Bundle b = new Bundle();
        b.putString("extra_uri", url);
        // The URL goes to the framework controller under "extra_uri" to be opened as a browser
        // app.
        Controller.openApp(getActivity(), Constants.AppType.BROWSER, b, getActivity(),
                null);
        return true;
    }

    private void showPromptLinkDialog() {
        // A cancellable prompt for a link, with accept as button 0 and cancel as button 1.
        NXTPromptDialog diag = (NXTPromptDialog) new NXTPromptDialog.Builder()
                .setInputPlaceholderText(getString(R.string.com_syreno_nextinit_nextinit_idea_detail_description_richeditor_link_alert_placeholder))
                .setTextInputResource(R.id.richeditor_prompt_textinput)
                .setCancellable(true, true)
                .setTitle(getString(R.string.com_syreno_nextinit_nextinit_idea_detail_description_richeditor_link_alert_title))
                .setMessage(getString(R.string.com_syreno_nextinit_nextinit_idea_detail_description_richeditor_link_alert_message))
                .setPositiveButton(0, getString(R.string._accept))
                .setNegativeButton(1, getString(R.string.cancel))
                .setLayoutID(R.layout.layout_nxtricheditor_prompt_link_dialog)
                .build();

        diag.setListener(new NXTSingleDialog.NXTSingleDialogInterface() {



            @Override
            public void onCancel(NXTSingleDialog dialog) {

            }

            @Override
            public void onButtonClicked(NXTSingleDialog dialog) {
                // The dialog is cast back to read its input.
                NXTPromptDialog diag = (NXTPromptDialog) dialog;
                if (diag != null) {
                    String link = diag.getInputText().toString();
                    // The entered text is used both as the visible link text and as the URL.
                    viewHolder.richEditor.insertLink(link, link);
                }
            }
        });
        diag.show(getFragmentManager(), null);
    }
}
