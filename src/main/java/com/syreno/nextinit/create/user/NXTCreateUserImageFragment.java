/*
 * Final account-creation step: lets the user attach an optional profile photo, kept as a URL-safe
 * Base64 PNG string, then sends e-mail, password, names and photo from the arguments to
 * NXTCreateUserController. Picking goes through PhotoHandlerController, whose receiver is
 * registered only between onResume and onPause, and then to a crop activity. An image path stored
 * in SharedPreferencesManager is consumed on the next onResume, encoded on a worker thread, and
 * shown via the Handler on the main thread. On pause the photo is written into the details
 * fragment's arguments so it survives going back. A create result either pushes
 * NextinitCreateFragment or shows an alert and navigates as the controller's
 * CreatingUserNavigation says.
 */
package com.syreno.nextinit.create.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.framework.library.view.ManagedImageView;
import com.syreno.nextinit.NextinitBaseFragment;
import com.syreno.nextinit.R;
import com.syreno.nextinit.camera.process.PhotoHandlerController;
import com.syreno.nextinit.create.NextinitCreateFragment;
import com.syreno.nextinit.helpers.AlertHelper;
import com.syreno.nextinit.helpers.IntentHelper;
import com.syreno.nextinit.helpers.NXTFragmentHelper;
import com.syreno.nextinit.helpers.SharedPreferencesManager;
import com.syreno.nextinit.login.LoginActivity;
import com.syreno.nextinit.managers.TrackingManager;
import com.syreno.nextinit.util.Constants;
import com.syreno.nextinit.util.Utils;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.ByteArrayOutputStream;

public class NXTCreateUserImageFragment extends NextinitBaseFragment {

	private ManagedImageView imgView;
	private Button nextBtn;
	
	/** Controlador de preview foto */
	private PhotoHandlerController photoController;
	
	private NXTCreateUserController createUserController;
	
    private String photo;
    
    private Handler handler;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.fragment_user_creation_photo, container, false);

		imgView = (ManagedImageView) v.findViewById(R.id.image_view);

		imgView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onPhotoClick();
			}
		});
		
		nextBtn = (Button) v.findViewById(R.id.next_btn);
		nextBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onNext();
			}
		});

        Utils.addTiledBlurBackgroundToView(v, getActivity());
		
		loadLoader(v);
		loadErrorView(v);
		
		loadPhoto();
		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			photo = getArguments().getString("photo");
		}
		
		//creamos obejtos de logica 		
		photoController = new PhotoHandlerController(this, getUIPhotoListener());
		createUserController = new NXTCreateUserController(this, getCreateUserListener());
		// Built in onCreate, on the main thread, so posts from the decode thread run loadPhoto
		// back on that thread.
		handler = new Handler();
	}

	@Override
	public void onResume() {
		super.onResume();
		//se vincula el receiver
		getActivity().registerReceiver(photoController.getDefaultReceiver(), photoController.getIntentFilter(),  IntentHelper.getIntentReceiverValue(getActivity()), null);
		// si libreria cropImage dejo el path asignamos
		final String path = SharedPreferencesManager.getImagePath();
		if (!TextUtils.isEmpty(path)) {
			setPhotoPathAndLoad(path);
			// The path is cleared once used so later resumes do not decode the same file again.
			SharedPreferencesManager.setImagePath("");
		}
		TrackingManager.trackView("CreateNextinitCreateMailUserPhoto", getActivity());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		//se desvincula del gestor de intents
		getActivity().unregisterReceiver(photoController.getDefaultReceiver());
        //Guardamos la foto en el Fragment anterior
        assignPhotoAsArgumentToPreviousFragment();
	}

    private void setPhotoPathAndLoad(final String path) {
    	showLoading();
        // Decoding and PNG compression run off the main thread; if the file can't be decoded,
        // photo keeps its earlier value and loadPhoto shows that one again.
        new Thread(new Runnable() {
            public void run() {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                if (bitmap != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] bytes = baos.toByteArray();
                    photo = Base64.encodeToString(bytes, Base64.URL_SAFE);
                }
                handler.post(new Runnable() {

					@Override
					public void run() {
						loadPhoto();
					}
				});
            }
        }).start();
    }

	
	private void loadPhoto() {
		if (getActivity() != null) {
			//se mira si el fragment fue 'closed' durante la conn -> no tocar UI
			hideLoading();
			imgView.setImageResource(R.drawable.user_unknown);

			Bitmap decodedByte = null;
			if (!TextUtils.isEmpty(photo)) {
	            // Must use the same URL_SAFE flag as the encoding in setPhotoPathAndLoad, or the
	            // bytes won't decode.
	            byte[] decodedString = Base64.decode(photo, Base64.URL_SAFE);
	            decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
			}
			
			if (decodedByte == null) {
				imgView.setIdDrawable(R.drawable.user_unknown);
			} else {
				imgView.setImageDownloaded(decodedByte);
			}
			// The photo is optional: with no decodable image the button reads skip, and createUser
			// then omits the photo parameter because the string is empty.
			nextBtn.setText(getString((decodedByte != null) ? R.string._next_button_title : R.string._skip_button_title));
		}
	}
	
	private void showCreateNextinitFragment() {
		// Pushes only when no fragment tagged with NextinitCreateFragment's class name is already
		// present, so a repeated success callback doesn't stack a second one.
		if (getActivity() != null && getActivity().getSupportFragmentManager().findFragmentByTag(NextinitCreateFragment.class.getName()) == null) {
	    	final Fragment fragment = new NextinitCreateFragment();
			Bundle args = getArguments();
			if (args == null) {
				args = new Bundle();
			}
			// The new fragment receives the whole argument Bundle, including the password and
			// names, plus the MAIL creation type.
			args.putSerializable("extra_param_create_type", NextinitCreateFragment.NextinitCreateType.MAIL);
			fragment.setArguments(args);
	    	NXTFragmentHelper.pushFragment(fragment, getActivity(), null);
		}
	}
	
    private void assignPhotoAsArgumentToPreviousFragment() {
    	// The details fragment reads its arguments in onCreate without a null check, so a found
    	// fragment is expected to have a Bundle to write into.
    	Fragment previousFragment = getActivity().getSupportFragmentManager().findFragmentByTag(NXTCreateUserDetailsFragment.class.getName());
    	if (previousFragment != null) {
    		Bundle args = previousFragment.getArguments();
    		args.putString("photo", photo);
    	}
    }
    
	private NXTCreateUserController.UI getCreateUserListener() {
		return new NXTCreateUserController.UI() {
			@Override
			public void onCreateUserOK() {
				hideLoading();
				showCreateNextinitFragment();
			}

			@Override
			public void onCreateUserError(String errorMessage, NXTCreateUserController.CreatingUserNavigation nav) {
				hideLoading();
				AlertHelper.showAlert(context, errorMessage);
				// The controller picks goToPreviousFragnent for a "pwd_not_secure" error, going
				// back one step to re-enter the password, and goToRootFragment for "dup_identity",
				// popping every back stack entry; other errors stay here.
				switch(nav) {
					case goToPreviousFragnent: getActivity().onBackPressed(); break;
					case goToRootFragment: getActivity().getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE); break;
					default:break;
				}
			}

			@Override
			public void loading() {
				showLoading();
			}
		};
	}

	private PhotoHandlerController.UIPhoto getUIPhotoListener() {
		return new PhotoHandlerController.UIPhoto() {

			@Override
			public void imageUri(Uri uri) {
				//tenemos una imagen ok, lanzamos su recorte
				startCropImage(uri.getPath());
			}
			
			@Override
			public void imageFailed() {
				//error -> avisamos al usuario
				if (getActivity() != null) {
					AlertHelper.showAlert(getActivity(), R.string._image_set_error);
				}
			}
			
			@Override
			public void imageCancelled() {
			}
		};
	}

	private void startCropImage(final String pathToCrop) {
		if (getActivity() instanceof LoginActivity) {
			((LoginActivity) getActivity()).setWantsToSaveStatus(true);
		}
        final Intent intent = new Intent(getActivity(), CropImage.class);
        intent.putExtra("image-path", pathToCrop);
        intent.putExtra("scale", true);

        // Requests a square 1:1 crop scaled to 100 by 100 pixels, so the Base64 string sent to the
        // server stays small.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 100);
        intent.putExtra("outputY", 100);

        startActivityForResult(intent, Constants.REQUEST_CODE_CROP_IMAGE);
    }

	//// CALLS CALLS CALLS ////
	/**
	 * 'next' sobre la conf de next  
	 */
	private void onNext() {
		// They stay null when there are no arguments, and createUser is still called with those
		// nulls.
		String user = null;
		String pwd = null;
		String name = null;
		String surname = null;
		
		Bundle args = getArguments();
		if (args != null) {
			user = args.getString("email");
			pwd = args.getString("pwd");
			name = args.getString("first");
			surname = args.getString("last");
		}
		createUserController.createUser(user, pwd, name, surname, photo);
	}
	
	/**
	 * Evento click en foto 
	 */
	private void onPhotoClick() {
		//se preapra para recibir foto de cualquier origen
		
		if (getActivity() instanceof LoginActivity) {
			((LoginActivity) getActivity()).setWantsToSaveStatus(true);
		}
		photoController.launchPickImage();
	}
}
