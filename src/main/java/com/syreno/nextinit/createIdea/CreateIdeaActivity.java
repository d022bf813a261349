/*
 * Hosts the create-idea form and relays picked or cropped images back to the code waiting for
 * them. On first creation it sets the action-bar title and places a CreateIdeaFormFragment over
 * the content view. That fragment gets the launching intent's extras as its arguments and is
 * registered as the error fragment. Results for request codes 1000, 1001 and 1002 are rebroadcast
 * with the returned URI and both codes. A crop result instead stores the image path in shared
 * preferences.
 */
package com.syreno.nextinit.createIdea;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.syreno.nextinit.NextinitActivity;
import com.syreno.nextinit.NextinitBaseFragment;
import com.syreno.nextinit.R;
import com.syreno.nextinit.helpers.IntentHelper;
import com.syreno.nextinit.helpers.SharedPreferencesManager;
import com.syreno.nextinit.util.Constants;

public class CreateIdeaActivity extends NextinitActivity{

    private CharSequence mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity is recreated, the fragment manager restores the form fragment itself,
        // so adding it again here would stack a second copy.
        if (savedInstanceState == null) {
            setTitle(getString(R.string._create_idea_title));

            // Whatever extras launched the activity, possibly null, become the form fragment's
            // arguments unchanged.
            Bundle bundle = getIntent().getExtras();
            NextinitBaseFragment fragment = new CreateIdeaFormFragment();
            fragment.setArguments(bundle);

            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // The fragment is tagged with its class name so it can later be looked up by tag.
            ft.replace(android.R.id.content, fragment,
                    CreateIdeaFormFragment.class.getName());
            ft.commit();

            setErrorFragment(fragment);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Intent intent;

        if (requestCode == 1000) {

            intent = new Intent("com.butterfly.library.INTENT_GALLERY");
            // data is null when the started activity returns no intent, for example on cancel; the
            // broadcast still goes out with a null URI so receivers can read RESULT_CODE.
            intent.putExtra("extra_uri", data != null ? data.getData() : null);
            intent.putExtra("REQUEST_CODE", requestCode);
            intent.putExtra("RESULT_CODE", resultCode);
            // The second argument is a receiver permission: only receivers holding the permission
            // named by IntentHelper.getIntentReceiverValue get the broadcast.
            sendBroadcast(intent, IntentHelper.getIntentReceiverValue(this));

        } else if (requestCode == 1001) {

            intent = new Intent("com.butterfly.library.INTENT_CAMERA");
            intent.putExtra("extra_uri", data != null ? data.getData() : null);
            intent.putExtra("REQUEST_CODE", requestCode);
            intent.putExtra("RESULT_CODE", resultCode);
            sendBroadcast(intent, IntentHelper.getIntentReceiverValue(this));

        } else if (requestCode == 1002) {

            intent = new Intent("com.butterfly.library.INTENT_PICK_IMAGE");
            intent.putExtra("extra_uri", data != null ? data.getData() : null);
            intent.putExtra("REQUEST_CODE", requestCode);
            intent.putExtra("RESULT_CODE", resultCode);
            sendBroadcast(intent, IntentHelper.getIntentReceiverValue(this));

        } else if ((requestCode == Constants.REQUEST_CODE_CROP_IMAGE
                || requestCode == 66546) && data != null) {

            // store the path of the picked image
            String path = data.getStringExtra("image-path");
            // The path is null if the result carries no "image-path" extra, and it is stored as
            // is.
            SharedPreferencesManager.setImagePath(path);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // The title is kept in mTitle and pushed straight to the support action bar, so setTitle
        // must only run once the activity has an action bar.
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);
    }


}
