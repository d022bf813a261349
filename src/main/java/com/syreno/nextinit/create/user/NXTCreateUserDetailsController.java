package com.syreno.nextinit.create.user;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.syreno.nextinit.R;

/**
 * Checks the name and password step locally before moving on; no request is made here.
 */
class NXTCreateUserDetailsController {
	//// DECLARACIONES
	/**
	 * Interface que deberá implementar la UI
	 * 
	 *
	 */
	interface UI {
		/**
		 * Error en los datos
		 * @param errorMessage mensaje de error
		 */
		void onError(String errorMessage);
	
		/**
		 * Loading
		 */
		void loading();

		/**
		 * Lanza la siguiente pantalla
		 */
		void onAllowedToGoNext();
	}

	/**
	 * Referencia a UI
	 */
	private UI ui;
	
	/** referencia a fragment para obtener acceso a resources */
	private Fragment fragment;
	
	/**
	 * Constructor
	 * 
	 * @param fragment fragment, usado para obtener los textos para mostrar el error al usuario
	 * @param ui UI que mostrará lo que le digamos que muestra
	 */
	NXTCreateUserDetailsController(Fragment fragment, UI ui) {
		this.fragment = fragment;
		this.ui = ui;
	}
	
	/**
	 * Next step
	 * 
	 * @param name
	 * @param surname
	 * @param pwd
	 */
	void nextStep(String name, String surname, String pwd) {
		// Name and surname are checked before the password, so only one error is shown at a time,
		// name and surname first.
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(surname)) {
			ui.onError(fragment.getString(R.string._create_nextinit_create_user_name_surname_error));
		} else if (TextUtils.isEmpty(pwd)) {
			ui.onError(fragment.getString(R.string._create_nextinit_create_user_password_error));
		} else {
			//OK -> siguiente paso
			ui.onAllowedToGoNext();
		}
	}
}
