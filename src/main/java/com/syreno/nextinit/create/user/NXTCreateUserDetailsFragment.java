/*
 * Collects a first name, surname and password for a new account whose e-mail comes in the fragment
 * arguments, and hands them to a NXTCreateUserDetailsController for checking. The next button
 * copies the three fields into instance fields before calling the controller, which answers
 * synchronously through the UI listener. An error is shown in the password label and cleared later
 * by a Handler post, which onStop cancels. On success the argument Bundle is filled with email,
 * first, last and pwd and passed on to a new NXTCreateUserImageFragment.
 */
package com.syreno.nextinit.create.user;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.framework.library.util.Functions;
import com.iangclifton.android.floatlabel.FloatLabel;
import com.syreno.nextinit.NextinitBaseFragment;
import com.syreno.nextinit.R;
import com.syreno.nextinit.helpers.NXTFragmentHelper;
import com.syreno.nextinit.managers.TrackingManager;
import com.syreno.nextinit.util.Utils;

public class NXTCreateUserDetailsFragment extends NextinitBaseFragment {

	private FloatLabel nameFL;
	private FloatLabel surnameFL;
	private FloatLabel pwdFL;
	private TextView pwdErrorView;
	
	/**
	 * Created lazily by showError; delayedRunnable is non-null only while a clearing post may
	 * still be pending, because the clearing call showError(null) sets it back to null.
	 */
	private Handler handler;
	private Runnable delayedRunnable;
	
	/** E-mail del usuario para crear su cuenta */
	private String userEmail;
	/** Nombre de usuario */
	private String name;
	/** Apellidos del usuario */
	private String surname;
	/** Password de usuario a crear */
	private String pwd;
	
	/** Controller de logica para esta fase */
	private NXTCreateUserDetailsController mvvmController;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment expects to be created with arguments, since getArguments() is used without
		// a null check; this e-mail is forwarded to the next step.
		this.userEmail = getArguments().getString("email");
		this.mvvmController = new NXTCreateUserDetailsController(this, getUIListener());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.fragment_user_creation_details, container, false);
		
		nameFL = (FloatLabel) v.findViewById(R.id.name_edit_text);
		pwdFL = (FloatLabel) v.findViewById(R.id.pwd_edit_text);
		surnameFL = (FloatLabel) v.findViewById(R.id.surname_edit_text);

		pwdErrorView = (TextView) v.findViewById(R.id.pwd_label);

		Utils.addTiledBlurBackgroundToView(v, getActivity());

		nameFL.setLabel(getResources().getString(R.string._create_nextinit_create_user_name_floating_label_text));
		surnameFL.setLabel(getResources().getString(R.string._create_nextinit_create_user_surname_floating_label_text));
		
		// The field uses the visible-password input type, but the characters are still masked by
		// the transformation method set below, and the typeface is then reset to the default.
		pwdFL.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		pwdFL.setLabel(getResources().getString(R.string._create_nextinit_create_user_password_floating_label_text));
		pwdFL.getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
		pwdFL.getEditText().setTypeface(Typeface.DEFAULT);
		pwdFL.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
		
		v.findViewById(R.id.next_btn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onNext();
			}
		});
		return v;
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Cancelling here stops a pending clear from touching the views after the fragment stops;
		// nulling both lets the next showError start from scratch.
		if (handler != null && delayedRunnable != null) {
			handler.removeCallbacks(delayedRunnable);
			delayedRunnable = null;
			handler = null;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		//tracking
		TrackingManager.trackView("CreateNextinitCreateMailUser", getActivity());
	}

	/**
	 * loading is left empty because validation here is local and finishes within nextStep.
	 */
	private NXTCreateUserDetailsController.UI getUIListener() {
		return new NXTCreateUserDetailsController.UI() {
			@Override			
			public void onError(String errorMessage) {
				//mostramos mensaje de error
				showError(errorMessage);
			}

			@Override
			public void loading() {
			}

			@Override
			public void onAllowedToGoNext() {
				//Se lanza la siguiente pantalla, guardando los datos previos en memoria
				Fragment nextFragment = new NXTCreateUserImageFragment();
				
				// This fragment's own Bundle object is passed on rather than a new one, so any
				// "photo" entry that NXTCreateUserImageFragment stored in this fragment's
				// arguments travels with it.
				Bundle nexArgs = getArguments();
				if (nexArgs == null) {
					nexArgs = new Bundle();
				}
				nexArgs.putString("email", userEmail);
				nexArgs.putString("first", name);
				nexArgs.putString("last", surname);
				nexArgs.putString("pwd", pwd);
				
				nextFragment.setArguments(nexArgs);				
				NXTFragmentHelper.pushFragment(nextFragment, getActivity(), null);
			}
		};
	}
	
	/**
	 * Muestra un mensaje de error / advertencia
	 * 
	 * @param message mensaje a mostrar o null para el original
	 */
	private void showError(String message) {

		Functions.hideKeyboard(context, getView());

		//Se descarta la referencia al runnable anterior
		if (handler != null && delayedRunnable != null) {
			handler.removeCallbacks(delayedRunnable);
		}
		delayedRunnable = null;
		//obtenemos el mensaje
		boolean emptyText = TextUtils.isEmpty(message);
		// An empty message is a reset, not a blank: the label takes the first colour and shows the
		// default password error text, while a real message uses the second colour and schedules
		// its own reset.
		pwdErrorView.setTextColor(emptyText ? 0xFFD4D4D4 : 0xFFF44336);
		message = emptyText ? getString(R.string._create_nextinit_create_user_password_error) : message;
		//informamos de mensaje
		pwdErrorView.setText(message);
		//si hay mensaje, disparamos retardado su borrado
		if (!emptyText) {
			if (handler == null) {
				handler = new Handler();
			}
			// Any earlier post was removed above, so the text clears five seconds after the
			// latest error.
			if (delayedRunnable == null) {
				delayedRunnable = new Runnable() {

					@Override
					public void run() {
						showError(null);
					}
				};
			}

			handler.postDelayed(delayedRunnable, 5 * 1000);
		}
	}
	
	/**
	 * Evento boton aceptar
	 */
	private void onNext() {
		// Kept in fields because onAllowedToGoNext, called back from inside nextStep, reads them
		// to build the next fragment's arguments.
		name = nameFL.getEditText().getText().toString();
		surname = surnameFL.getEditText().getText().toString();
		pwd = pwdFL.getEditText().getText().toString();
		mvvmController.nextStep(name, surname, pwd);
	}
}
