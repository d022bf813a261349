/*
 * Shows the form for creating a nextinit: a name, a URL slug, a language and a sample-data
 * checkbox. Typing a name rewrites the URL field with a normalized form of it, and every URL
 * change refreshes a label that previews the full address. The create button gathers the fields
 * into a model and passes it, with the create type, to the controller. The controller's UI
 * callbacks show the loader, show an alert on error, or on success push
 * NextinitCreatingNextinitFragment carrying the namespace and create type. onCreate reads the
 * arguments and builds the controller before the view exists.
 */
package com.syreno.nextinit.create;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.iangclifton.android.floatlabel.FloatLabel;
import com.syreno.nextinit.NextinitBaseFragment;
import com.syreno.nextinit.R;
import com.syreno.nextinit.connection.BaseConnection;
import com.syreno.nextinit.helpers.AlertHelper;
import com.syreno.nextinit.login.LoginActivity;
import com.syreno.nextinit.managers.TrackingManager;

import java.text.Normalizer;

public class NextinitCreateFragment extends NextinitBaseFragment {

    /**
     * Read from the arguments, sent to the controller and passed on to the next screen, where
     * SOCIAL and MAIL choose which login runs.
     */
    public enum NextinitCreateType {
        SOCIAL,
        MAIL
    }

    FloatLabel nameFL;
    FloatLabel urlFL;
    Spinner languageSpinner;
    CheckBox dataCheckBox;
    NextinitCreateType createType;
    CreateNextinitController createController;
    TextView urlLabel;

    /**
     * Pairs a displayed language name with its code; toString returns the name so the ArrayAdapter
     * shows the localized label, while value is read back on submit.
     */
    private class NextinitLanguageModel {
        String name;
        String value;

        NextinitLanguageModel(String name, String value) {
            this.name = name;
            this.value = value;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_nextinit_creation_config, container, false);

        // Save references to floatLabels and spinner
        nameFL = (FloatLabel) v.findViewById(R.id.name_edit_text);
        urlFL = (FloatLabel) v.findViewById(R.id.url_edit_text);
        urlLabel = (TextView) v.findViewById(R.id.url_label);
        languageSpinner = (Spinner) v.findViewById(R.id.lang_spinner);
        dataCheckBox = (CheckBox) v.findViewById(R.id.sample_data_checkbox);

        loadLoader(v);

        // Language spinner setup
        NextinitCreateFragment.NextinitLanguageModel[] langSourceItems = new NextinitCreateFragment.NextinitLanguageModel[2];
        NextinitCreateFragment.NextinitLanguageModel esModel = new NextinitCreateFragment.NextinitLanguageModel(getResources().getString(R.string._create_nextinit_configuration_language_ES), "es");
        NextinitCreateFragment.NextinitLanguageModel enModel = new NextinitCreateFragment.NextinitLanguageModel(getResources().getString(R.string._create_nextinit_configuration_language_EN), "en");
        // English is put at position 0, so it is what the spinner selects until the user changes
        // it.
        langSourceItems[0] = enModel;
        langSourceItems[1] = esModel;

        ArrayAdapter<NextinitCreateFragment.NextinitLanguageModel> spinnerAdapter = new ArrayAdapter<NextinitCreateFragment.NextinitLanguageModel>(getActivity(), android.R.layout.simple_spinner_item, langSourceItems);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        languageSpinner.setAdapter(spinnerAdapter);

        // FloatLabels setup
        nameFL.setLabel(getResources().getString(R.string._create_nextinit_configuration_name_floating_label_text));
        // Every edit of the name overwrites the URL field, so a URL typed by hand is lost as soon
        // as the name changes again.
        nameFL.getEditText().addTextChangedListener(nameTextWatcher);
        nameFL.getEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        urlFL.setLabel(getResources().getString(R.string._create_nextinit_configuration_url_floating_label_text));
        urlFL.getEditText().addTextChangedListener(urlTextWatcher);
        urlFL.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);

        v.findViewById(R.id.button_create_nextinit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCreateNextInit();
            }
        });

        return v;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes arguments were set; the key matches the one this class writes again when it
        // moves on after a successful creation.
        createType = (NextinitCreateType) getArguments().getSerializable("extra_param_create_type");
        createController = new CreateNextinitController(this, getCreateUiListener());
    }

    @Override
    public void onResume() {
        super.onResume();
        TrackingManager.trackView("CreateNextinitConfiguration", getActivity());
    }

    private TextWatcher nameTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Setting the URL text fires urlTextWatcher, so the preview label follows the name
            // too; "Café Día 2" becomes "cafedia2".
            urlFL.getEditText().setText(normalizeString(s.toString()));
        }
    };

    private TextWatcher urlTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // An empty URL shows the plain label text instead of a preview.
            if (s.length() == 0) {
                urlLabel.setText(getResources().getString(R.string._create_nextinit_configuration_url_label_text));
            } else {
                String format = getResources().getString(R.string._create_nextinit_url_format);
                // The format string receives two arguments: the HTTPS prefix from BaseConnection
                // and the slug.
                urlLabel.setText(String.format(format,BaseConnection.URL_HTTPS, s.toString()));
            }
        }
    };

    /**
     * NFD splits accented letters into a base letter and combining marks, and the first regex
     * removes the marks. The second removes every run that is not a letter or decimal digit
     * (spaces, punctuation, symbols), then the result is lowercased. Trace: "Café Día 2" → "Cafe
     * Dia 2" → "CafeDia2" → "cafedia2". Letters from non-Latin scripts are kept because \p{L}
     * matches them.
     */
    private String normalizeString(String src) {
        return Normalizer.normalize(src, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "")
                .replaceAll("[^\\p{L}\\p{Nd}]+", "")
                .toLowerCase();
    }

    private CreateNextinitController.UI getCreateUiListener() {
        return new CreateNextinitController.UI() {
            @Override
            public void loading() {
                showLoading();
            }

            @Override
            public void createNextinitOk() {
                hideLoading();
                // Reuses this fragment's own arguments, so any keys already in them pass on to the
                // next screen, which also reads "email" and "pwd".
                Bundle b = getArguments();
                if (b == null) {
                    b = new Bundle();
                }
                // The namespace is the URL slug held in the controller's model for the submitted
                // request.
                b.putString("namespace", createController.getModel().url);
                b.putSerializable("extra_param_create_type", createType );

                Fragment fragment = new NextinitCreatingNextinitFragment();
                fragment.setArguments(b);

                // If the fragment was detached while the request ran, the loader is already hidden
                // and no navigation happens.
                if (getActivity() == null) {
                    return;
                }
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                // The named back-stack entry lets the back action pop the progress screen and
                // return to this form.
                ft.addToBackStack(LoginActivity.CREATE_NEXTINIT_BACKSTACK_NAME);
                ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
                // add rather than replace keeps this form alive beneath the new fragment.
                ft.add(android.R.id.content, fragment, fragment.getClass().getName());
                ft.commit();
            }

            @Override
            public void createNextinitError(String message) {
                hideLoading();
                AlertHelper.showAlert(getActivity(), message);
            }
        };
    }

    private void onCreateNextInit() {
        CreateNextinitController.CreateNextinitModel m = new CreateNextinitController.CreateNextinitModel();
        // The cast holds because the adapter contains only NextinitLanguageModel items.
        m.lang = ((NextinitLanguageModel)languageSpinner.getSelectedItem()).value;
        m.name = nameFL.getEditText().getText().toString();
        m.url = urlFL.getEditText().getText().toString();
        m.sampleData = dataCheckBox.isChecked();

        createController.createNextinit(m, createType);
    }

}
