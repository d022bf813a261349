/*
 * Uploads the draft's image and video elements to the server one at a time, then tells the server
 * which uploaded file is the main image. The first FileInfo of each upload reply, when there is
 * one, is stored against its element. After the last upload, setMainImage looks up the FileInfo of
 * the handler's main element and sends its name. Both kinds of request report back through
 * onConnectionComplete, which tells them apart by which connection field is non-null; progress,
 * errors and completion go to the UI interface.
 */
package com.syreno.nextinit.challenges.propose;

import android.support.v4.app.Fragment;

import com.framework.library.connection.upload.NXTUploadFileBase;
import com.framework.library.model.ConnectionResponse;
import com.syreno.nextinit.R;
import com.syreno.nextinit.challenges.propose.pages.ImageVideoElement;
import com.syreno.nextinit.connection.BaseConnection;
import com.syreno.nextinit.connection.ChallengeProposeDraftSetMainImageConnection;
import com.syreno.nextinit.connection.NextinitConnectionException;
import com.syreno.nextinit.connection.UploadImageConnection;
import com.syreno.nextinit.controller.NextinitController;
import com.syreno.nextinit.model.ApiObjectModel;
import com.syreno.nextinit.model.FileInfo;
import com.syreno.nextinit.model.NextinitResponseError;

import java.util.HashMap;
import java.util.List;

/**
 * Controller needed to upload images and set main image for the challenge being draft
 */
class ChallengeProposeUploadElemsController extends NextinitController {

    private ChallengeProposeUploadElemsUI ui;

    interface ChallengeProposeUploadElemsUI {
        void uploadImageloading(String loadingText);
        void uploadImageonError(String error);
        void uploadImageonComplete();
    }

    // Image upload
    private HashMap<ImageVideoElement, FileInfo> uploadedImages = new HashMap<>();
    /**
     * Non-null only during the upload phase; onConnectionComplete relies on this to know that a
     * reply belongs to an upload.
     */
    private UploadImageConnection uploadConn;
    /**
     * Position in the handler's element list of the upload in progress.
     */
    private int uploadIndex;
    private ChallengeProposeHandler handler;
    private String challengeId;
    private ChallengeProposeDraftSetMainImageConnection setMainImageConn;

    ChallengeProposeUploadElemsController(Fragment fragment, ChallengeProposeUploadElemsUI ui) {
        super(fragment);
        this.ui = ui;
    }

    /**
     * Does nothing, with no UI callback, if the id or handler is missing or there is nothing to
     * upload; otherwise starts again from the first element.
     */
    void uploadElems(ChallengeProposeHandler handler, String challengeId) {
        if (challengeId == null ||
                handler == null ||
                handler.getImageVideoElems() == null ||
                handler.getImageVideoElems().size() == 0) {
            return;
        }
        uploadIndex = 0;
        this.challengeId = challengeId;
        this.handler = handler;
        uploadNext();
    }

    private void uploadNext() {
        int numElems = handler.getImageVideoElems().size();
        String strFormat = (String) getContext().getText(R.string._challenge_propose_uploading_image_video_element);
        // The progress text shows a 1-based position, so the third of five elements is formatted
        // with 3 and 5.
        ui.uploadImageloading(String.format(strFormat, uploadIndex + 1, numElems));

        // A request still running is cancelled so only one upload is in flight.
        if (uploadConn != null) {
            uploadConn.cancel();
        }
        // Generate new connection
        ImageVideoElement fi = handler.getImageVideoElems().get(uploadIndex);
        uploadConn = new UploadImageConnection(getContext(), this, BaseConnection.URL_SERVICES_CHALLENGE_DRAFT_ADD_IMAGE, true);
        uploadConn.configureCredentials();
        uploadConn.addParameterPost("id", challengeId);
        NXTUploadFileBase nxtUpload = new NXTUploadFileBase();
        nxtUpload.file = fi.uri;
        nxtUpload.uploadType = NXTUploadFileBase.UploadType.BASE64;
        // The file at the element's path is sent base64-encoded as the image parameter.
        String base64EncodedString = NXTUploadFileBase.base64String(nxtUpload.file);
        uploadConn.addParameterPost("image", base64EncodedString);
        uploadConn.addParameterPost("mode", "info");
        uploadConn.request();
    }

    private void setMainImage() {
        ui.uploadImageloading(getContext().getText(R.string._challenge_propose_set_main_image).toString());
        if (setMainImageConn != null) {
            setMainImageConn.cancel();
        }
        setMainImageConn = new ChallengeProposeDraftSetMainImageConnection(getContext(), this);
        setMainImageConn.configureCredentials();
        setMainImageConn.addParameterPost("id", challengeId);

        ImageVideoElement elem = handler.getMainImageElement();
        // No FileInfo means the main element was never recorded, for example because its reply had
        // no items; this is reported as an error with a null exception.
        FileInfo info = ElementFileInfoForImageVideoElem(elem);
        if (info == null) {
            setMainImageConn = null;
            onNextinitConnectionError(null);
            return;
        }
        setMainImageConn.addParameterPost("name", info.getName());

        setMainImageConn.request();
    }

    private FileInfo ElementFileInfoForImageVideoElem(ImageVideoElement elem) {
        return uploadedImages.get(elem);
    }

    //////////////////////
    // ControllerListener
    //////////////////////

    @Override
    public void onNextinitConnectionError(NextinitConnectionException exception) {
        String errorMessage = NextinitResponseError.errorMessageFromException(getContext(), exception);
        ui.uploadImageonError(errorMessage);
    }

    @Override
    public void onConnectionComplete(ConnectionResponse connectionResponse) {
        super.onConnectionComplete(connectionResponse);

        if (uploadConn != null) {
            if (connectionResponse.getData() instanceof ApiObjectModel) {
                ApiObjectModel<FileInfo> apiObj = (ApiObjectModel<FileInfo>) connectionResponse.getData();
                List<FileInfo> infoList = apiObj.getItems();
                // An empty reply stores nothing for this element; the sequence continues anyway.
                if (infoList.size() > 0) {
                    uploadedImages.put(handler.getImageVideoElems().get(uploadIndex), infoList.get(0));
                }
            }

            // Once every element is uploaded, set the main image
            if (++uploadIndex >= handler.getImageVideoElems().size()) {
                uploadConn = null;
                setMainImage();
            } else {
                uploadNext();
            }
        } else if (setMainImageConn != null) {
            ui.uploadImageonComplete();
            setMainImageConn = null;
        }
    }
}
