/*
 * Creates and edits ideas through the create-idea activity as a signed-in user, then checks the
 * stored idea, its image and its status in the shared store the test server answers from. Each
 * test starts from launch, which signs in and reaches the main screen. The form is then opened
 * from the footer, from a challenge or from an idea's edit button. An image goes through the
 * permission request, the chooser and the cropper, each answered by cropAfter and answer with the
 * form stopped in between. The rich-text editor is driven through its script bridge and focus
 * listener, and the FileProvider's static cache is cleared before each test.
 */
package com.syreno.nextinit.createIdea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syreno.nextinit.AppTestBase;
import com.syreno.nextinit.MainActivity;
import com.syreno.nextinit.R;
import com.syreno.nextinit.challenges.detail.ChallengeDetailActivity;
import com.syreno.nextinit.helpers.IntentHelper;
import com.syreno.nextinit.ideas.detail.IdeaDetailActivity;
import com.syreno.nextinit.legal.LegalActivity;
import com.syreno.nextinit.login.LoginActivity;
import com.syreno.nextinit.view.RichTextEditor.NXTRichTextEditor;
import com.syreno.nextinit.view.RoundedCornersImage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import eu.janmuller.android.simplecropimage.CropImage;
import replacement.Store;

/**
 * Create an idea (from the idea list's footer or from a challenge), with an image from the
 * camera or the gallery, and publish it; edit a draft and replace its image.
 */
public class CreateIdeaTest extends AppTestBase {

    @Test
    public void anIdeaCreatedFromTheFooterIsStoredAsADraftWithItsImageAndThenPublished() throws Exception {
        MainActivity main = launch("admin@acme.example");
        click(main, R.id.footer_button);
        // nextController gives the controller of the started form, kept because cropAfter must
        // stop and restart it.
        ActivityController<CreateIdeaActivity> form = nextController(CreateIdeaActivity.class);
        CreateIdeaActivity a = form.get();
        ViewGroup goals = a.findViewById(R.id.idea_strategicfit_items), challenges = a.findViewById(R.id.idea_challenges_items);
        // The goal and challenge rows appear after loading, so the test waits for the three goals
        // and one challenge the store holds for acme.
        waitFor(() -> goals.getChildCount() == 3 && challenges.getChildCount() == 1);
        ((SeekBar) goals.getChildAt(0).findViewById(R.id.item_seekbar)).setProgress(60);
        // Progress 60 on the first goal row and the checked challenge are stored below as {g1=60}
        // and {c1=100}; a checked challenge counts as 100.
        challenges.getChildAt(0).findViewById(R.id.item_check).performClick();

        // the camera writes its photo to the file named in the chooser's camera intent
        click(a, R.id.createidea_edit_image);
        // Tapping the image button asks for a permission first; the chooser is started only after
        // allow grants it and answers the request.
        allow(a);
        ShadowActivity.IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
        Parcelable[] initial = chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        // The first of the chooser's initial intents is the camera intent, and its EXTRA_OUTPUT
        // URI is where the photo belongs, so the test writes the photo there itself.
        Uri photo = ((Intent) initial[0]).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = a.getContentResolver().openOutputStream(photo)) {
            picture().compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // No result data, since a camera that writes to EXTRA_OUTPUT returns none.
        cropAfter(form, chooser, null);
        settle(1000); // the goal and the challenge set before the photo are kept
        RoundedCornersImage shown = a.findViewById(R.id.createidea_image);
        assertEquals(View.VISIBLE, shown.getVisibility());
        // The cropped image must now be shown on the form.
        assertNotNull(shown.getDrawable());

        ((TextView) a.findViewById(R.id.createidea_title)).setText("Bike racks at the entrance");
        NXTRichTextEditor editor = a.findViewById(R.id.richeditor);
        focus(editor, true);
        // The toolbar is visible only while the editor has focus.
        assertEquals(View.VISIBLE, a.findViewById(R.id.nxtricheditor_toolbar).getVisibility());
        type(editor, "Space for thirty bikes");
        // Bold is applied after typing, and the stored text comes out wrapped as "<b>Space for
        // thirty bikes</b>".
        click(a, R.id.action_bold);
        focus(editor, false);
        // The check in the organisation row titled "Sales", which the store records as o1.
        organization(a, "Sales").performClick();
        click(a, R.id.footer_button_create);

        // Creating stores a draft and opens the idea's detail screen.
        IdeaDetailActivity detail = next(IdeaDetailActivity.class);
        Store.Idea idea;
        synchronized (store()) {
            // last takes the newest idea in acme's list, the one just created.
            idea = last();
            assertEquals("Bike racks at the entrance", idea.title);
            assertEquals("<b>Space for thirty bikes</b>", idea.text);
            assertEquals("DRAFT", idea.status);
            assertEquals("{g1=60}", idea.goals.toString());
            assertEquals("{c1=100}", idea.challenges.toString());
            assertEquals("[o1]", idea.organizations.toString());
            assertEquals(1, idea.images.size());
            // The image is found by name in the store's file map; the 800 by 600 picture comes
            // back cropped to 500 by 310.
            byte[] image = store().files.get(idea.images.get(0).name).data;
            Bitmap cropped = BitmapFactory.decodeByteArray(image, 0, image.length);
            assertEquals(500, cropped.getWidth());
            assertEquals(310, cropped.getHeight());
        }
        // The publish section shows only after the detail screen has loaded the idea.
        waitFor(() -> detail.findViewById(R.id.idea_publish_section).getVisibility() == View.VISIBLE);
        assertEquals("Bike racks at the entrance", ((TextView) detail.findViewById(R.id.idea_title)).getText().toString());

        ((TextView) detail.findViewById(R.id.invest_amount_textview)).setText("100");
        // Publishing with an amount of 100 moves the idea to PENDING_SUPPORT with 100 pledged and
        // one investment by the admin, whose balance in acme is then 8700.
        click(detail, R.id.button_publish_idea);
        // The detail activity finishes after a successful publish.
        waitFor(detail::isFinishing);
        assertEquals(detail.getString(R.string._published_idea_ok), ShadowToast.getTextOfLatestToast());
        synchronized (store()) {
            assertEquals("PENDING_SUPPORT", idea.status);
            assertEquals(100, idea.pledged, 0);
            assertEquals("admin@acme.example", idea.investments.get(0).user);
            assertEquals(8700, store().user(store().instances.get("acme"), "admin@acme.example").balance, 0);
        }
    }

    @Test
    public void fromAChallengeItIsChosenAlreadyAndADraftWithoutImageIsNotPublished() throws Exception {
        MainActivity main = launch("admin@acme.example");
        // the app's own way to open a challenge (notifications, links)
        IntentHelper.launchChallengeDetailWithChallengeId("c1", main);
        ChallengeDetailActivity challenge = next(ChallengeDetailActivity.class);
        click(challenge, R.id.footer_button);
        CreateIdeaActivity a = next(CreateIdeaActivity.class);
        ViewGroup challenges = a.findViewById(R.id.idea_challenges_items);
        waitFor(() -> challenges.getChildCount() == 1);
        assertTrue(((CompoundButton) challenges.getChildAt(0).findViewById(R.id.item_check)).isChecked());

        ((TextView) a.findViewById(R.id.createidea_title)).setText("Plants on every floor");
        type(a.findViewById(R.id.richeditor), "Cleaner air");
        organization(a, "Support").performClick();
        click(a, R.id.footer_button_create);
        IdeaDetailActivity detail = next(IdeaDetailActivity.class);
        Store.Idea idea;
        synchronized (store()) {
            idea = last();
            assertEquals("Plants on every floor", idea.title);
            assertEquals("{c1=100}", idea.challenges.toString());
            // No image was given, so the draft has none.
            assertTrue(idea.images.isEmpty());
        }

        waitFor(() -> detail.findViewById(R.id.idea_publish_section).getVisibility() == View.VISIBLE);
        click(detail, R.id.button_publish_idea);
        // Publishing without an image is refused locally with a toast; settle lets delayed work
        // run before checking that the screen stays open and the status is still DRAFT.
        assertEquals(detail.getString(R.string._create_idea_image_mandatory), ShadowToast.getTextOfLatestToast());
        settle(500);
        assertFalse(detail.isFinishing());
        synchronized (store()) {
            assertEquals("DRAFT", idea.status);
        }
    }

    @Test
    public void anIncompleteFormOrATakenTitleCreatesNoDraft() throws Exception {
        MainActivity main = launch("admin@acme.example");
        click(main, R.id.footer_button);
        CreateIdeaActivity a = next(CreateIdeaActivity.class);
        ViewGroup goals = a.findViewById(R.id.idea_strategicfit_items);
        waitFor(() -> goals.getChildCount() == 3);
        // Counted once the form has loaded, to show later that no draft was added.
        int ideas = ideaCount();

        click(a, R.id.footer_button_create);
        // With title, description and organisation all empty, the create click shows one toast per
        // missing field, three in all, and the loader stays hidden.
        assertEquals(3, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast(a.getString(R.string._add_idea_title)));
        assertTrue(ShadowToast.showedToast(a.getString(R.string._add_idea_description)));
        assertTrue(ShadowToast.showedToast(a.getString(R.string._add_idea_organization)));
        assertEquals(View.GONE, a.findViewById(R.id.container_loader).getVisibility());

        ((TextView) a.findViewById(R.id.createidea_title)).setText("Solar panels on the roof!");
        type(a.findViewById(R.id.richeditor), "Again");
        organization(a, "Sales").performClick();
        click(a, R.id.footer_button_create);
        // The server refuses this title as taken; the form shows the duplicate-title message,
        // hides the loader and stays open.
        waitFor(() -> a.getString(R.string._create_idea_error_duplicate_title).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, a.findViewById(R.id.container_loader).getVisibility());
        assertFalse(a.isFinishing());
        // The refusal added no idea.
        assertEquals(ideas, ideaCount());
    }

    @Test
    public void aDraftTheServerRefusesShowsItsMessageOnTheForm() throws Exception {
        MainActivity main = launch("admin@acme.example");
        click(main, R.id.footer_button);
        CreateIdeaActivity a = next(CreateIdeaActivity.class);
        ViewGroup goals = a.findViewById(R.id.idea_strategicfit_items);
        waitFor(() -> goals.getChildCount() == 3);
        synchronized (store()) {
            // the goal is withdrawn while the form is open
            store().instances.get("acme").goals.remove(0);
        }
        int ideas = ideaCount();

        ((TextView) a.findViewById(R.id.createidea_title)).setText("Shared printers");
        type(a.findViewById(R.id.richeditor), "One per floor");
        ((SeekBar) goals.getChildAt(0).findViewById(R.id.item_seekbar)).setProgress(30);
        organization(a, "Sales").performClick();
        click(a, R.id.footer_button_create);
        // The server's own error text, naming g1, is shown as the toast; the form stays open and
        // no idea is added.
        waitFor(() -> "Unknown goal g1".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, a.findViewById(R.id.container_loader).getVisibility());
        assertFalse(a.isFinishing());
        assertEquals(ideas, ideaCount());
    }

    @Test
    public void aDraftIsEditedAndItsImageReplacedFromTheGallery() throws Exception {
        // Gives draft i5 a stored image first, so the edit below replaces an existing one.
        Store.FileInfo old = draftWithImage();
        MainActivity main = launch("paul@acme.example");
        // the app's own way to open an idea (notifications, links)
        IntentHelper.launchIdeaActivityWithIdeaId("i5", main);
        IdeaDetailActivity detail = next(IdeaDetailActivity.class);
        waitFor(() -> detail.findViewById(R.id.idea_publish_section).getVisibility() == View.VISIBLE);
        click(detail, R.id.button_edit_idea);
        ActivityController<CreateIdeaActivity> form = nextController(CreateIdeaActivity.class);
        CreateIdeaActivity a = form.get();
        ViewGroup goals = a.findViewById(R.id.idea_strategicfit_items);
        waitFor(() -> goals.getChildCount() == 3);
        TextView title = a.findViewById(R.id.createidea_title);
        assertEquals("Standing desks", title.getText().toString());
        assertEquals("<p>Offer a standing desk to everyone who asks.</p>", ((NXTRichTextEditor) a.findViewById(R.id.richeditor)).getHtml());
        // The third goal row shows the draft's stored value 1 for g3, and when editing the button
        // reads as save rather than create.
        assertEquals(1, ((SeekBar) goals.getChildAt(2).findViewById(R.id.item_seekbar)).getProgress());
        assertEquals(a.getString(R.string._save_idea_button), ((TextView) a.findViewById(R.id.footer_button_create)).getText().toString());

        title.setText("Standing desks for all");
        type(a.findViewById(R.id.richeditor), "Desks for all");

        // the gallery answers with the picture the user chose
        click(a, R.id.createidea_edit_image);
        // The same permission step as for the camera.
        allow(a);
        ShadowActivity.IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
        File chosen = new File(a.getCacheDir(), "gallery.png");
        try (OutputStream out = new FileOutputStream(chosen)) {
            picture().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The gallery answers with the chosen file's URI, and the cropper then runs on it as for
        // the camera.
        cropAfter(form, chooser, new Intent().setData(Uri.fromFile(chosen)));
        // settle gives the form time to apply the crop; the typed title must survive the stop and
        // restart.
        settle(1000); // back on the form, what was typed before the photo is kept
        assertEquals("Standing desks for all", title.getText().toString());
        organization(a, "Engineering").performClick();
        click(a, R.id.footer_button_create);
        IdeaDetailActivity saved = next(IdeaDetailActivity.class);
        waitFor(() -> "Standing desks for all".equals(((TextView) saved.findViewById(R.id.idea_title)).getText().toString()));
        synchronized (store()) {
            Store.Idea idea = store().idea(store().instances.get("acme"), "i5");
            assertEquals("Standing desks for all", idea.title);
            assertEquals("Desks for all", idea.text);
            assertEquals("DRAFT", idea.status);
            assertEquals("{g3=1}", idea.goals.toString());
            assertEquals("[o2]", idea.organizations.toString());
            assertEquals(1, idea.images.size());
            // The new image has its own key, the old file is gone from the store and the new one
            // is there.
            assertFalse(old.key.equals(idea.images.get(0).key));
            assertFalse(store().files.containsKey(old.name));
            assertTrue(store().files.containsKey(idea.images.get(0).name));
        }
    }

    /**
     * Robolectric gives every test a new data directory, while the support library's FileProvider
     * keeps the roots it read first for the whole run.
     */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // sCache is the support library's private static map of roots per authority; clearing it
        // makes FileProvider read the roots again, against this test's data directory.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Signs the user in and goes from the launcher to the main screen, through the legal screen
     * unless the app has stored that the terms were accepted.
     */
    private MainActivity launch(String email) throws Exception {
        synchronized (store()) {
            // The terms are marked as accepted for this user in the store; if the app still opens
            // the legal screen, launch passes through it.
            store().user(store().instances.get("acme"), email).legalAcceptance = true;
        }
        // The app has a session for acme before the login activity starts.
        signIn(email, "acme");
        Robolectric.buildActivity(LoginActivity.class).setup();
        // Waits until the login activity has started an intent with a component, the sign that it
        // has moved on.
        waitFor(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return i != null && i.getComponent() != null;
        });
        // peek leaves the intent in the queue, so next can still take it.
        if (LegalActivity.class.getName().equals(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getComponent().getClassName())) {
            next(LegalActivity.class);
        }
        MainActivity main = next(MainActivity.class);
        // The footer button is looked up until the main screen has it.
        waitFor(() -> main.findViewById(R.id.footer_button) != null);
        return main;
    }

    /** Paul's draft i5 gets a stored picture, as after an earlier upload. */
    private Store.FileInfo draftWithImage() {
        synchronized (store()) {
            // Stores a copy of the bikes.png data as a new file and adds its info to i5's images;
            // the info is returned so the test can later check the old key and name.
            Store.FileInfo fi = store().saveFile(store().files.get("bikes.png").data, "image/png");
            store().idea(store().instances.get("acme"), "i5").images.add(fi);
            return fi;
        }
    }

    private Store.Idea last() {
        // Callers must hold the store's monitor; an empty list would throw.
        List<Store.Idea> ideas = store().instances.get("acme").ideas;
        return ideas.get(ideas.size() - 1);
    }

    private int ideaCount() {
        // Holds the lock itself, so it can be called outside a synchronized block.
        synchronized (store()) {
            return store().instances.get("acme").ideas.size();
        }
    }

    private static Bitmap picture() {
        // 800 by 600 in solid red; the crop turns it into 500 by 310.
        Bitmap b = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        return b;
    }

    private static View organization(Activity a, String name) {
        ViewGroup orgs = a.findViewById(R.id.organizationsLayout);
        for (int i = 0; i < orgs.getChildCount(); i++) {
            View row = orgs.getChildAt(i);
            TextView t = row.findViewById(R.id.organizationTitle);
            // Rows without a title view are skipped; the check view of the first matching row is
            // returned.
            if (t != null && name.equals(t.getText().toString())) return row.findViewById(R.id.organizationCheck);
        }
        // With no row of that title, the test fails and names the missing organisation.
        throw new AssertionError("no organization " + name);
    }

    /**
     * The phone's camera or gallery answers the chooser; the form then starts the cropper, which
     * runs and answers in its turn. The form is stopped while each of them runs.
     */
    private void cropAfter(ActivityController<CreateIdeaActivity> form, ShadowActivity.IntentForResult chooser, Intent picked)
            throws Exception {
        // The chooser's answer is delivered with the form stopped, as when the camera or gallery
        // is in front.
        answer(form, chooser, Activity.RESULT_OK, picked);
        CreateIdeaActivity a = form.get();
        // The cropper is started for a result only once the form has handled the picked image, so
        // the test waits for such a request that targets CropImage.
        waitFor(() -> {
            ShadowActivity.IntentForResult r = shadowOf(a).peekNextStartedActivityForResult();
            return r != null && r.intent.getComponent() != null
                    && CropImage.class.getName().equals(r.intent.getComponent().getClassName());
        });
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        // Runs the cropper on the request's intent and hands its result code and intent back as
        // its answer.
        CropImage cropper = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
        answer(form, crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // the phone's apps have answered; what they started is done with
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
    }

    private static void answer(ActivityController<?> form, ShadowActivity.IntentForResult request, int code, Intent data) {
        // Stopped before the result is delivered and restarted after, in the order Android uses
        // when another activity was in front.
        form.pause().stop();
        shadowOf(form.get()).receiveResult(request.intent, code, data);
        form.restart().resume();
    }

    /** The user allows what the app asks for in the system's permission dialog. */
    private static void allow(Activity a) {
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // A new int array is all zeros, the value of PackageManager.PERMISSION_GRANTED, so every
        // requested permission is reported granted.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
    }

    /**
     * The phone gives the editor the focus when it is tapped, and takes it away when the user
     * leaves it; Robolectric's WebView has no size, so it cannot take the focus itself.
     */
    private static void focus(NXTRichTextEditor editor, boolean on) {
        editor.getOnFocusChangeListener().onFocusChange(editor, on);
    }

    /** Types into the rich-text editor as its page does, through the page's script bridge. */
    private static void type(NXTRichTextEditor editor, String html) throws Exception {
        Object bridge = shadowOf(editor).getJavascriptInterface("RichEditorBridge");
        // getMethod finds only public methods, and setAccessible lets the call go through even
        // when the bridge's class itself is not public.
        Method onInput = bridge.getClass().getMethod("onInput", String.class);
        onInput.setAccessible(true);
        onInput.invoke(bridge, html);
        // Idling the main looper runs the work the input posted, so the form is updated before the
        // test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
