package com.syreno.nextinit.ideas.detail;

import com.framework.library.model.ConnectionResponse;
import com.syreno.nextinit.R;
import com.syreno.nextinit.connection.CommentDetailsConnection;
import com.syreno.nextinit.connection.NextinitConnectionException;
import com.syreno.nextinit.controller.NextinitController;
import com.syreno.nextinit.model.CommentsDetail;
import com.syreno.nextinit.model.NextinitResponseError;

import java.util.ArrayList;

/**
 * Controller to get the details fo a comment
 *
 */
public class DetailCommentsController extends NextinitController {

    public interface UIDetailComments {
        void gettingComment();

        void detailCommentError(String errorMessage);

        void detailCommentComplete();
    }

    private UIDetailComments ui;

    private CommentDetailsConnection connection;

    /**
     * FIFO list of parent ids that arrive while a request is in flight. Duplicates are kept and
     * each one is fetched.
     */
    private ArrayList<String> parentsLeft;

    private String ideaId;

    public DetailCommentsController(IdeaDetailFragmentController uicontroller, String ideaId) {
        super(uicontroller.getActivity());
        this.ui = uicontroller;
        this.ideaId = ideaId;
        //list of comments that have been added to the quee while this controller was busy
        parentsLeft = new ArrayList<>();
    }

    private String parent; //the parent's id

    //get teh details of the comment
    public void getDetails(String parent) {
        // A non-null connection means a request is in flight. Only donwloadNextComment clears it.
        if (connection != null) {
            //if controller busy then add the comment to the quee
            parentsLeft.add(parent);
        } else {
            // Records which parent the in-flight request is for, so getParent matches getResult
            // during detailCommentComplete.
            this.parent = parent;
            connection = new CommentDetailsConnection(ideaId, getContext(), this);

            connection.addParameterGet("all", "true");
            connection.addParameterGet("parent", parent);
            connection.configureCredentials();
            connection.setUiActivity(getActivity());
            connection.request();
        }
    }

    //gets called when connection starts
    @Override
    public void onConnectionStart(ConnectionResponse connection) {
        super.onConnectionStart(connection);
        ui.gettingComment();
    }

    //gets called when error when connecting
    @Override
    public void onNextinitConnectionError(NextinitConnectionException ex) {
        // This path also clears connection and takes the next queued parent.
        String error = NextinitResponseError.errorMessageFromException(getContext(), ex);
        ui.detailCommentError(error);
        donwloadNextComment();
    }

    //gets called when the comment is received
    @Override
    public void onConnectionComplete(ConnectionResponse response) {
        try {
            super.onConnectionComplete(response);

            if (response.getData() instanceof CommentsDetail) {
                result = (CommentsDetail) response.getData();
                // Runs before the next queued request starts, so getResult and getParent still
                // describe this reply.
                ui.detailCommentComplete();
            } else {
                ui.detailCommentError(getContext().getString(R.string.info_error));
            }

        } catch (Exception e) {
            e.printStackTrace();
            ui.detailCommentError(getContext().getString(R.string.info_error));
        }
        // Runs after both a parsed result and a parse failure.
        donwloadNextComment();
    }

    private CommentsDetail result;

    public CommentsDetail getResult() {
        return result;
    }

    public void setResult(CommentsDetail result) {
        this.result = result;
    }

    public String getIdeaId() {
        return ideaId;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    //cancel and clear the current connection
    private void deleteConnection(){
        // Requires a non-null connection. It is only called after a response has arrived.
        connection.cancel();
        connection = null;
    }

    //download the details of the next comment in the lsit
    private void donwloadNextComment(){
        // Takes the oldest queued parent. The connection is cleared first so getDetails starts a
        // request instead of queueing the id again.
        if(parentsLeft.size() != 0) {
            String parent = parentsLeft.get(0);
            parentsLeft.remove(0);
            deleteConnection();
            getDetails(parent);
        }
        else{
            deleteConnection();
        }
    }
}
