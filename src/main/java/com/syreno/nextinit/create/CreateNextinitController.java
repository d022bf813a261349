/*
 * Creates a new Nextinit from a name, URL, language and sample-data flag, and reports loading,
 * success or an error message to the UI. createNextinit cancels any previous request, checks that
 * the name and URL are not empty, then posts the fields with credentials. The model is kept so
 * that error messages can mention the requested URL.
 */
package com.syreno.nextinit.create;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.framework.library.model.ConnectionResponse;
import com.syreno.nextinit.R;
import com.syreno.nextinit.connection.CreateNextinitConnection;
import com.syreno.nextinit.connection.NextinitConnectionException;
import com.syreno.nextinit.controller.NextinitController;
import com.syreno.nextinit.model.NextinitResponseError;

class CreateNextinitController extends NextinitController {
    /**
     * Holder filled in by the caller: name and url must be non-empty, while lang and sampleData
     * are sent as given.
     */
    static class CreateNextinitModel {
        String name;
        String url;
        String lang;
        boolean sampleData;
    }
    private CreateNextinitModel model;

    interface UI {
        void loading();

        void createNextinitOk();

        void createNextinitError(String error);
    }

    private final UI ui;
    private CreateNextinitConnection createConnection;



    CreateNextinitController(Fragment f, UI ui) {
        super(f);
        this.ui = ui;
    }


	void createNextinit(CreateNextinitModel model, final NextinitCreateFragment.NextinitCreateType type) {
		// The earlier request is cancelled even when the new input then fails validation.
		if (createConnection != null)
			createConnection.cancel();
        // The model is stored before validation, so getModel returns the last attempted model even
        // if it was rejected.
        this.model = model;
        if (TextUtils.isEmpty(model.name) || TextUtils.isEmpty(model.url)) {
            ui.createNextinitError(getActivity().getString(R.string._create_nextinit_name_or_url_empty_error));
            return;
        }
		// The boolean argument is true only for the SOCIAL create type.
		createConnection = new CreateNextinitConnection(getContext(), this, type == NextinitCreateFragment.NextinitCreateType.SOCIAL);
		createConnection.configureCredentials();
		createConnection.addParameterPost("name", model.name);
		createConnection.addParameterPost("id", model.url);
		createConnection.addParameterPost("lang", model.lang);
		// The flag is sent as the text "true" or "false".
		createConnection.addParameterPost("sample", String.valueOf(model.sampleData));
		createConnection.request();
	}

    CreateNextinitModel getModel() {
        return this.model;
    }

    @Override
    public void onConnectionStart(ConnectionResponse response) {
        super.onConnectionStart(response);
		ui.loading();
    }

    @Override
    public void onNextinitConnectionError(NextinitConnectionException exception) {
		String createNextinitError = NextinitResponseError.errorMessageFromException(getContext(), exception);
        // Every "{NAMESPACE}" placeholder in the message is replaced by the requested URL; for
        // example, url "shop" turns "{NAMESPACE} exists" into "shop exists".
        if (this.model != null)
            createNextinitError = createNextinitError.replace("{NAMESPACE}", this.model.url);
        ui.createNextinitError(createNextinitError);
    }

    @Override
    public void onConnectionComplete(ConnectionResponse response) {
        super.onConnectionComplete(response);
		ui.createNextinitOk();
    }


}
