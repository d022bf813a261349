/*
 * Page of the proposal flow where the user adds images, picks a cover and deletes elements in a
 * grid. Picking goes through PhotoHandlerController, whose result is sent to the CropImage
 * activity, and on resume a non-empty image path from SharedPreferencesManager is added to the
 * grid. The adapter edits the handler's own element list, and after each add, delete or cover
 * change updateHandlerFromAdapter passes that list and the cover index to the handler, which
 * notifies its listener.
 */
package com.syreno.nextinit.challenges.propose.pages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.syreno.nextinit.R;
import com.syreno.nextinit.camera.process.PhotoHandlerController;
import com.syreno.nextinit.challenges.propose.ChallengeProposeHandler;
import com.syreno.nextinit.helpers.AlertHelper;
import com.syreno.nextinit.helpers.IntentHelper;
import com.syreno.nextinit.helpers.SharedPreferencesManager;
import com.syreno.nextinit.util.Constants;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;

public class ImageVideoChallengeProposePageFragment extends ChallengeProposePageBaseFragment {

    public static final String CHALL_PROPOSE_CHALLENGE_HANDLER = "CHALL_PROPOSE_CHALLENGE_HANDLER";

    private ChallengeProposeAddImageVideoAdapter adapter;
    private PhotoHandlerController photoController;
    private GridView gridView;
    private View emptyView;

    /**
     * Lets the adapter be built before the view exists; onCreateView then keeps it instead of
     * making a new one.
     */
    public void setHandlerAndCreateAdapter(LayoutInflater inflater, ChallengeProposeHandler handler) {
        adapter = new ChallengeProposeAddImageVideoAdapter(inflater, handler.getImageVideoElems());
    }

    @Override
    public String getPageTitle(Context c) {
        return c.getString(R.string._challenge_propose_image_video_add_title);
    }

    @Override
    public String getPageDetail(Context c) {
        return c.getString(R.string._challenge_propose_image_video_add_subtitle);
    }

    @Override
    public void updateFields() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.fragment_propose_challenge_page_layout_add_image_video, container, false);

        // Added elements
        gridView = (GridView) v.findViewById(R.id.grid);
        emptyView = v.findViewById(android.R.id.empty);

        if (adapter == null) {
            // Built on the handler's own list, so adapter and handler share the elements.
            adapter = new ChallengeProposeAddImageVideoAdapter(inflater, getChallengeHandler().getImageVideoElems());
        }
        adapter.setAddImageClickListener(this.addImageClickListener);
        adapter.setSelectCoverClickListener(this.setCoverClickListener);
        adapter.setDeleteElemClickListener(this.deleteElementClickListener);
        // Remove the empty view if we have elements already on the adapter
        if (adapter.getCount() != 0) {
            emptyView.setVisibility(View.GONE);
        }

        photoController = new PhotoHandlerController(this, getPhotoUIListener());
        View addPhotoEmptyView = emptyView.findViewById(R.id.add_photo);
        addPhotoEmptyView.setOnClickListener(addImageClickListener);
        gridView.setAdapter(adapter);
        // The grid shows the empty view by itself whenever the adapter count is zero.
        gridView.setEmptyView(emptyView);
        gridView.setOnItemClickListener(selectImageClickListener);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        Activity activity = getActivity();
        // The photo receiver is registered here and unregistered in onPause, so it only listens
        // while the page is resumed.
        activity.registerReceiver(photoController.getDefaultReceiver(), photoController.getIntentFilter(), IntentHelper.getIntentReceiverValue(activity), null);

        String path = SharedPreferencesManager.getImagePath();
        // The path is cleared after use so the same image isn't added again on the next resume.
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            Uri uri = Uri.fromFile(file);
            adapter.addImage(uri);
            gridView.invalidateViews();
            updateHandlerFromAdapter();
            SharedPreferencesManager.setImagePath("");
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        Activity activity = getActivity();
        activity.unregisterReceiver(photoController.getDefaultReceiver());
    }

    /*******************
     Listeners
     *******************/

    // Photo controller
    private PhotoHandlerController.UIPhoto getPhotoUIListener() {
        return new PhotoHandlerController.UIPhoto() {
            @Override
            public void imageUri(Uri uri) {
                startCropImage(uri.getPath());
            }

            @Override
            public void imageFailed() {
                if (getActivity() != null) {
                    AlertHelper.showAlert(getActivity(), R.string._image_set_error);
                }
            }

            @Override
            public void imageCancelled() {

            }
        };
    }

    private void startCropImage(String imagePath) {
        Intent intent = new Intent(getActivity(), CropImage.class);
        intent.putExtra("image-path", imagePath);
        intent.putExtra("aspectX", 100);
        // Crops to a 100:62 aspect with a 500 by 310 output, which is the same ratio scaled by 5.
        intent.putExtra("aspectY", 62);
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 310);
        startActivityForResult(intent, Constants.REQUEST_CODE_CROP_IMAGE);
    }

    private void updateHandlerFromAdapter() {
        if (getChallengeHandler() != null) {
            // The adapter's cover index becomes the handler's main image index.
            getChallengeHandler().setImageVideoElems(adapter.getItems(), adapter.getCoverView());
        }
    }

    // Add photo
    private View.OnClickListener addImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Pick an image
            photoController.launchPickImage();
        }
    };

    // Set image as cover
    private View.OnClickListener setCoverClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            adapter.setCoverCurrentSelected();
            // Setting the cover doesn't notify the adapter, so the cells are redrawn to move the
            // cover marker and close the buttons.
            gridView.invalidateViews();
            updateHandlerFromAdapter();
        }
    };

    private View.OnClickListener deleteElementClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The adapter refreshes itself after a delete, so only the handler needs updating
            // here.
            adapter.deleteCurrentSelected();
            updateHandlerFromAdapter();
        }
    };

    private AdapterView.OnItemClickListener selectImageClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Selecting doesn't notify the adapter, so the grid is redrawn to show the chosen
            // cell's buttons.
            adapter.selectView(position);
            gridView.invalidateViews();
        }
    };
}
