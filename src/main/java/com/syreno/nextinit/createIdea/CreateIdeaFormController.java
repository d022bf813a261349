/*
 * Drives the create and edit flows of the idea form by owning one sub-controller per server call
 * and chaining their callbacks, forwarding progress and errors to a fragment that implements
 * UICommitIdea. Publishing runs URL-availability check for the title, then draft creation, then,
 * only with a bitmap, upload-URL fetch and image upload, ending in draftCreatedComplete. Updating
 * optionally deletes the first stored image, then updates the idea and uploads as before. The
 * fields fullIdea, bitmap and ideaId carry state between these asynchronous steps, so a new
 * publishIdea or updateIdea call overwrites the state of one still running. Goal, challenge and
 * full-detail downloads are thin pass-throughs whose results are read back through getters.
 */
package com.syreno.nextinit.createIdea;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;

import com.framework.library.controller.Controller;
import com.syreno.nextinit.R;
import com.syreno.nextinit.createIdea.controllers.CreateIdeaDraftController;
import com.syreno.nextinit.createIdea.controllers.DeleteImageController;
import com.syreno.nextinit.createIdea.controllers.GetActiveChallangesController;
import com.syreno.nextinit.createIdea.controllers.GetActiveGoalsController;
import com.syreno.nextinit.createIdea.controllers.GetUploadUrlGcsController;
import com.syreno.nextinit.createIdea.controllers.UpdateIdeaDraftController;
import com.syreno.nextinit.createIdea.controllers.UploadImageController;
import com.syreno.nextinit.createIdea.controllers.UrlAvailableController;
import com.syreno.nextinit.ideas.detail.IdeaDetailFragmentController;
import com.syreno.nextinit.model.ChallengeDetail;
import com.syreno.nextinit.model.FullIdea;
import com.syreno.nextinit.model.GoalDetail;
import com.syreno.nextinit.model.Idea;

import java.util.ArrayList;
import java.util.List;

public class CreateIdeaFormController extends Controller implements GetActiveChallangesController.UIChallanges, GetActiveGoalsController.UIGoals,
        CreateIdeaDraftController.UIIdeaDratf,
        GetUploadUrlGcsController.UIGetUploadUrl,
        UrlAvailableController.UIUrlAvailable,
        IdeaDetailFragmentController.UIDownloadIdeaDetails,
        UploadImageController.UIUploadFile,
        UpdateIdeaDraftController.UIUpdateIdea,
        DeleteImageController.UIDeleteImage {


    /**
     * Each sub-controller is built with this object as its listener, so every asynchronous result
     * comes back through the callback methods below.
     */
    private GetActiveGoalsController getActiveGolasController;
    private GetActiveChallangesController getChallangesController;
    private CreateIdeaDraftController draftIeaController;
    private IdeaDetailFragmentController detailIdeaController;
    private GetUploadUrlGcsController getUploadUrlController;
    private UrlAvailableController urlAvailableController;
    private UploadImageController uploadImageController;
    private UpdateIdeaDraftController updateIdeaDraftController;
    private DeleteImageController deleteImageController;
    private UICommitIdea ui;
    private FullIdea fullIdea;
    /**
     * Image chosen in the form; null means no upload step, which decides the branch taken after
     * the draft is created or updated.
     */
    Bitmap bitmap;
    String imageUrl;

    public CreateIdeaFormController(Fragment fragment, Context context) {
        super(fragment);
        // The fragment must implement UICommitIdea, otherwise this cast throws ClassCastException
        // at construction.
        this.ui = (UICommitIdea) fragment;
        init(context);
    }
    /**
     * Id of the idea being edited or just created; set by createIdeaDraftComplete, updateIdea and
     * uploadFileComplete, and readable by the form through getIdeaId.
     */
    String ideaId;

    private void init(Context context) {
        this.updateIdeaDraftController = new UpdateIdeaDraftController(this, context);
        this.detailIdeaController = new IdeaDetailFragmentController(this, context);
        this.getChallangesController = new GetActiveChallangesController(this, context);
        this.draftIeaController = new CreateIdeaDraftController(this, context);
        this.getActiveGolasController = new GetActiveGoalsController(this, context);
        this.urlAvailableController = new UrlAvailableController(this, context);
        this.getUploadUrlController = new GetUploadUrlGcsController(this, context);
        this.uploadImageController = new UploadImageController(this, context);
        this.deleteImageController = new DeleteImageController(this, context);
    }

    public void downloadAtiveGoals() {
        this.getActiveGolasController.downloadAtiveGoals();
    }

    @Override
    public void loadingGoals() {
        this.ui.loadingGoals();
    }


    @Override
    public void downloadGoalsError(String message) {
        // The error message is dropped; the UI only learns that the download failed.
        this.ui.downloadGoalsError();
    }

    @Override
    public void downloadGoalsComplete() {
        ui.downloadGoalsComplete();
    }

    public void downloadAtiveChallanges() {
        this.getChallangesController.downloadAtiveChallanges();
    }
    @Override
    public void loadingChallanges() {
        this.ui.loadingChallanges();
    }


    @Override
    public void downloadChallengeError(String message) {
        this.ui.downloadChallengeError();
    }

    @Override
    public void downloadChallangeComplete() {
        this.ui.downloadChallangeComplete();
    }

    /**
     * Stores the idea and image for the later steps, then starts the chain with the availability
     * check, which is keyed on the idea title.
     */
    public void publishIdea(FullIdea fullIdea, String imageUrl, Bitmap bitmap) {
        this.fullIdea = fullIdea;
        this.imageUrl = imageUrl;
        this.bitmap = bitmap;
        String title = fullIdea.getIdea().getTitle();
        urlAvailableController.setTitle(title);
        urlAvailableController.isUrlAvailable();

    }


    @Override
    public void loadingUrlAvailable() { }

    @Override
    public void urlAvailableError(String errorMessage) {
        this.ui.urlAvailableError(errorMessage);
    }

    @Override
    public void urlAvailableComplete() {
        // The checked URL is handed to the draft controller before the draft is created; a taken
        // title stops the flow with the duplicate-title message.
        if (urlAvailableController.getUrlAvailable().isAvailable()) {
            this.draftIeaController.setUrl(urlAvailableController.getUrlAvailable().getUrl());
            this.draftIeaController.createDraftIdea(fullIdea);
        } else {
            this.ui.urlAvailableError(getContext().getString(R.string._create_idea_error_duplicate_title));
        }
    }


    @Override
    public void loadingIdeaDraft() {
        this.ui.loadingIdeaDraft();
    }

    @Override
    public void createIdeaDraftError(String errorMessage) {
        this.ui.createIdeaDraftError(errorMessage);
    }

    @Override
    public void createIdeaDraftComplete(Idea ideaDraftResult) {
        this.ui.onCreateDraft();
        // The server's draft replaces the local idea so later steps, such as uploadFileComplete,
        // see its id.
        this.fullIdea.setIdea(ideaDraftResult);
        this.ideaId = draftIeaController.getResult().getId();
        // Without a bitmap the flow ends here; with one it continues to fetch a signed upload URL.
        if (bitmap != null) {
            getUploadUrlController.loadUrl();
        } else {
            ui.draftCreatedComplete(this.draftIeaController.getResult());
        }
    }

    @Override
    public void loadingUploadUrl() {

    }

    @Override
    public void getUploadUrlError(String errorMessage) {
        this.ui.getUploadUrlError(errorMessage);
    }

    @Override
    public void getUploadUrlComplete() {
        try {
            // A null bitmap skips the upload and finishes directly, recording whatever file info
            // the upload controller holds.
            if (bitmap == null) {
                uploadFileComplete();
            } else {
                uploadImageController.uploadImage(bitmap, getUploadUrlController.getUrl(), ideaId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.ui.getUploadUrlError(getContext().getString(R.string.info_error));
        }
    }


    @Override
    public void loadingUploateFile() {

    }

    @Override
    public void uploadFileError(String ex) {
        this.ui.uploadFileError(ex);

    }

    @Override
    public void uploadFileComplete() {
        // Any earlier image list is replaced by a single entry holding the info of the file just
        // uploaded.
        fullIdea.getIdea().setImages(new ArrayList<>());
        fullIdea.getIdea().getImages().add(uploadImageController.getFileInfo());

        // An id already on the idea, as in the update flow, wins; otherwise the id comes from the
        // draft creation result.
        if (fullIdea != null && fullIdea.getIdea() != null && fullIdea.getIdea().getId() != null && fullIdea.getIdea().getId().length() > 0) {
            ideaId = fullIdea.getIdea().getId();
        } else {
            ideaId = draftIeaController.getResult().getId();
        }
        ui.draftCreatedComplete(fullIdea.getIdea());
    }


    public GoalDetail[] getActiveGoals() {
        return this.getActiveGolasController.getGoals();
    }

    /**
     * The challenges are kept as a list and copied into an array sized to it, so the form gets
     * exactly one slot per challenge.
     */
    public ChallengeDetail[] getActiveChallanges() {
        List<ChallengeDetail> chalDetail = this.getChallangesController.getChallanges();
        return chalDetail.toArray(new ChallengeDetail[chalDetail.size()]);
    }

    @Override
    public void loading() {

    }

    /**
     * Contract the hosting fragment implements; this controller calls it to report loading,
     * completion and errors of each step.
     */
    public interface UICommitIdea {
        void onCreateDraft();
        void downloadGoalsComplete();
        void loadingGoals();
        void downloadGoalsError();
        void loadingChallanges();
        void downloadChallangeComplete();
        void getUploadUrlError(String errorMessage);
        void downloadChallengeError();
        void loadingIdeaDraft();
        void loadingFullIdea();
        void downloadFullIdeaComplete();
        void createIdeaDraftError(String errorMessage);
        void uploadFileError(String ex);
        void downloadFullIdeaError(String errorMessage);
        void draftCreatedComplete(Idea idea);
        void draftCreatedError(String ex);
        void urlAvailableError(String ex);
    }


    @Override
    public void loadingFull() {

    }

    /**
     * Starts the full-detail download for the given idea; the result is not passed to the UI but
     * read afterwards through getDownloadedFullIdea.
     */
    public void getFullDetail(Idea idea) {
        this.detailIdeaController.setIdea(idea);
        this.detailIdeaController.downloadFullIdea();
    }

    @Override
    public void reportInnapropiateError(String errorMessage) {

    }

    @Override
    public void downloadIdeaError(String errorMessage) {
        this.ui.downloadFullIdeaError(errorMessage);
    }

    @Override
    public void downloadIdeaComplete(FullIdea fullIdea) {
        // The FullIdea argument is ignored here; the UI fetches it through getDownloadedFullIdea
        // once notified.
        this.ui.downloadFullIdeaComplete();
    }

    @Override
    public void reportInnapropiateOK() {

    }

    public FullIdea getDownloadedFullIdea() {
        return this.detailIdeaController.getFullIdea();
    }

    /**
     * Updating with a new, non-empty bitmap while the idea already has images first deletes the
     * first stored image. The delete callbacks then go on to the update and the upload. Otherwise
     * the idea data is updated directly.
     */
    public void updateIdea(FullIdea fullIdea, Bitmap bitmap) {
        this.fullIdea = fullIdea;
        this.bitmap = bitmap;
        this.ideaId = fullIdea.getIdea().getId();
        // An empty bitmap (zero bytes) is treated like none, so the old image is kept and only the
        // data is updated.
        if (bitmap != null && bitmap.getByteCount()>0 && fullIdea.getIdea().getImages() != null && fullIdea.getIdea().getImages().size() > 0) {
            // Only the first stored image is deleted, identified by its key and the idea id.
            deleteImageController.deleteImage(fullIdea.getIdea().getImages().get(0).getKey(), fullIdea.getIdea().getId());
        } else {
            this.updateIdeaDraftController.updateIdea(fullIdea);
        }

    }

    @Override
    public void loadingUpdateIdea() {

    }

    @Override
    public void updateIdeaComplete() {
        // The upload continues here whenever a bitmap is present; uploadFileComplete makes the
        // image list.
        if (bitmap != null) {
            getUploadUrlController.loadUrl();
        } else {
            ui.draftCreatedComplete(fullIdea.getIdea());
        }
    }

    @Override
    public void updateIdeaError(String errorMessage) {
        // Update failures reach the UI as draftCreatedError, the same callback used for a failed
        // draft.
        this.ui.draftCreatedError(errorMessage);
    }

    @Override
    public void loadingDeleteImage() {

    }

    /**
     * Both the success and the failure of the delete go on to the update, whose completion
     * requests the upload URL, so a failed delete never blocks the edit or the new image.
     */
    @Override
    public void deleteImageComplete() {
        this.updateIdeaDraftController.updateIdea(fullIdea);
    }

    @Override
    public void deleteImageError(String errorMessage) {
        // continue with the update and the upload even if the old image could not be deleted
        this.updateIdeaDraftController.updateIdea(fullIdea);
    }

    /**
     * These invite, vote and comment callbacks are required by the implemented listener interfaces
     * and do nothing in this form.
     */
    @Override
    public void inviteUserLoading() {
    }

    @Override
    public void inviteUserComplete() {
    }

    @Override
    public void inviteUserError(String message) {
    }

    public String getIdeaId() {
        return ideaId;
    }

    public void setIdeaId(String ideaId) {
        this.ideaId = ideaId;
    }

    @Override
    public void votingComment() {

    }

    @Override
    public void voteCommentComplete(String currentVote) {
    }

    @Override
    public void voteCommentError(String message) {

    }

    @Override
    public void creatingComment() {

    }

    @Override
    public void createCommentComplete() {
    }

    @Override
    public void createCommentError(String message) {
    }

    @Override
    public void deletingComment() {

    }

    @Override
    public void deleteCommentComplete() {
    }

    @Override
    public void deleteCommentError(String message) {
    }

    @Override
    public void detailCommentComplete() { }

    @Override
    public void detailCommentError(String message) { }

}
