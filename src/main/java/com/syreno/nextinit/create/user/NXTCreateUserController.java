package com.syreno.nextinit.create.user;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.framework.library.model.ConnectionResponse;
import com.framework.library.util.Functions;
import com.syreno.nextinit.R;
import com.syreno.nextinit.connection.BaseConnection;
import com.syreno.nextinit.connection.NXTCreateUserConnection;
import com.syreno.nextinit.connection.NextinitConnectionException;
import com.syreno.nextinit.controller.NextinitController;
import com.syreno.nextinit.helpers.SharedPreferencesManager;
import com.syreno.nextinit.model.LoginResponse;
import com.syreno.nextinit.model.NextinitResponseError;

/**
 * Drives the account-creation request and maps each outcome to a UI callback plus a navigation
 * target for the caller to apply.
 */
class NXTCreateUserController extends NextinitController {
	//// DECLARACIONES
	/**
	 * Interface que deberá implementar la UI
	 * 
	 *
	 */
	public interface UI {
		/**
		 * Mostrar estado de creación OK
		 */
		void onCreateUserOK();
		/**
		 * Error de creación
		 * @param errorMessage mensaje de error
		 * @param navigation navegación a realizar tras el error
		 */
		void onCreateUserError(String errorMessage, CreatingUserNavigation navigation);
		/**
		 * Loading
		 */
		void loading();
	}
	/**
	 * Enum que regula a que step se puede ir cuando se produce un error
	 */
	enum CreatingUserNavigation {
		/** stay in current fragment */
		stayInCurrentFragment,
		/** go to previous fragment */
		goToPreviousFragnent,
		/** go to root fragment **/
		goToRootFragment;
	}
	/** Referenc a interfaz de usuario */ 
	private final UI ui;
	/** Referencia a conexión de creación de usuario */
	private NXTCreateUserConnection createUserConn;

	/**
	 * Constructor
	 * 
	 * @param fragment fragment, usado para obtener el contexto
	 * @param ui UI que mostrará lo que le digamos que muestra
	 */
	NXTCreateUserController(final Fragment fragment, final UI ui) {
		super(fragment);
		this.ui = ui;
	}
	//// OVERRIDES
	@Override
	public void onConnectionStart(final ConnectionResponse connectionStarted) {
		super.onConnectionStart(connectionStarted);
		//indicamos que estamos haciendo cosas
		ui.loading();
	}

	@Override
	public void onNextinitConnectionError(final NextinitConnectionException exception) {
        // The server error code is compared against the result of errorMessageFromException, so
        // the navigation only changes when that returned text equals the raw code.
        String errorText = NextinitResponseError.errorMessageFromException(getContext(), exception);
        CreatingUserNavigation nav = CreatingUserNavigation.stayInCurrentFragment;
        if ("dup_identity".equals(errorText)) {
            nav = CreatingUserNavigation.goToRootFragment;
        } else if ("pwd_not_secure".equals(errorText)) {
            nav = CreatingUserNavigation.goToPreviousFragnent;
        }
		// The message is resolved a second time here instead of reusing errorText; both calls get
		// the same context and exception.
		ui.onCreateUserError(NextinitResponseError.errorMessageFromException(getContext(), exception), nav);
	}

	@Override
	public void onConnectionComplete(final ConnectionResponse connectionComplete) {
		///Todo ha ido OK conn a nexinit
		super.onConnectionComplete(connectionComplete);
		//comprobamos como ha ido la cosa
		if (connectionComplete.getData() != null && connectionComplete.getData() instanceof LoginResponse) {
			final LoginResponse response = (LoginResponse) connectionComplete.getData();
			if (response.isSuccess()) {
				//login OK, actualizamos nuevas cookies en las peticiones
				String cookie = connectionComplete.getRemoteConnection().getConnection().getHeaderField("Set-Cookie");
				// Only the JSESSIONID value is kept from the Set-Cookie header and persisted, so
				// later requests carry the new session.
				cookie = BaseConnection.getCookie(cookie, "JSESSIONID");
				SharedPreferencesManager.putCookieJSessionId(cookie);
				ui.onCreateUserOK();
			} else {
				//mostramos error en UI
				String errorText = response.getError();
				// A missing error code falls back to the generic login error title.
				if (errorText == null) {
					errorText = getContext().getString(R.string._error_login_title);
				} else {
					// Server codes use hyphens but resource names cannot, so "pwd-not-secure"
					// becomes the resource name "pwd_not_secure".
					errorText = Functions.getStringResourceByName(errorText.replaceAll("-", "_"), getContext());
				}
		        CreatingUserNavigation nav = CreatingUserNavigation.stayInCurrentFragment;
		        // Navigation is chosen from the raw server code, not the translated text, so
		        // "dup_identity" sends the user back to the root and "pwd_not_secure" sends them
		        // back one step.
		        if ("dup_identity".equals(response.getError())) {
		            nav = CreatingUserNavigation.goToRootFragment;
		        } else if ("pwd_not_secure".equals(response.getError())) {
		            nav = CreatingUserNavigation.goToPreviousFragnent;
		        }
	            ui.onCreateUserError(errorText, nav);
			}
		} else {
			// Any response whose data is not a LoginResponse is reported as a connection error
			// with a null exception.
			onNextinitConnectionError(null);
		}
	}

	//// LOGICA DE PRESENTACION
	/**
	 * Genera la llamada de creacion de usuario a la WS
	 * 
	 * @param user usuario
	 * @param pwd password
	 * @param first nombre
	 * @param last apellidos
	 * @param photo foto en Base64, opcional
	 */
	void createUser(final String user, final String pwd, final String first, final String last, final String photo) {
		//si habia una conn, se cancela
		if (createUserConn != null) {
			// Cancelling the earlier request keeps only the latest call reporting back, so
			// repeated taps do not produce duplicate results.
			createUserConn.cancel();
		}
		//generamos una nueva conexion
		createUserConn = new NXTCreateUserConnection(getContext(), this);
		createUserConn.addParameterPost("email", user);
		createUserConn.addParameterPost("pwd", pwd);
		createUserConn.addParameterPost("first", first);
		createUserConn.addParameterPost("last", last);
		// The photo is sent only when present; an empty string is treated as no photo.
		if (!TextUtils.isEmpty(photo)) {
			createUserConn.addParameterPost("photo", photo);
		}
		createUserConn.request();
	}
}
