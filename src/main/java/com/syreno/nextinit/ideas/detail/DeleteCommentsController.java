package com.syreno.nextinit.ideas.detail;

import com.framework.library.model.ConnectionResponse;
import com.syreno.nextinit.R;
import com.syreno.nextinit.connection.CommentDeleteConnection;
import com.syreno.nextinit.connection.NextinitConnectionException;
import com.syreno.nextinit.controller.NextinitController;
import com.syreno.nextinit.model.NextinitResponseError;

/**
 * Deletes the comments
 *
 */
public class DeleteCommentsController extends NextinitController{

    /**
     * deletingComment fires on start. If deleteCommentComplete throws, deleteCommentError is also
     * called.
     */
    public interface UIDeleteComment{
        void deletingComment();
        void deleteCommentError(String errorMessage);
        void deleteCommentComplete();
    }

    private UIDeleteComment ui;

    private CommentDeleteConnection connection;

    public DeleteCommentsController(IdeaDetailFragmentController uicontroller) {
        super(uicontroller.getActivity());
        this.ui = uicontroller;
    }

    private String commentId;

    //send teh request to teh server
    public void deleteComment(String ideaId, String commentId){
        // Only the latest request is kept, and getCommentId returns the id from the most recent
        // call.
        if (connection != null){
            //if alreaady working then cancele the connection
            connection.cancel();
        }

        connection = new CommentDeleteConnection(ideaId, commentId, getContext(), this);
        this.commentId = commentId;
        connection.configureCredentials();
        connection.setUiActivity(getActivity());
        connection.request();
    }

    //gets called when the connection oppens
    @Override
    public void onConnectionStart(ConnectionResponse connection) {
        super.onConnectionStart(connection);
        ui.deletingComment();
    }

    //gets called when there is a connection error
    @Override
    public void onNextinitConnectionError(NextinitConnectionException ex) {
        String error = NextinitResponseError.errorMessageFromException(getContext(), ex);
        ui.deleteCommentError(error);
    }

    //gets called when the comment has been succesfully deleted
    @Override
    public void onConnectionComplete(ConnectionResponse response) {
        try{
            super.onConnectionComplete(response);

            // Completion is reported without checking the response data.
            ui.deleteCommentComplete();
        }catch(Exception e){
            e.printStackTrace();
            ui.deleteCommentError(getContext().getString(R.string.info_error));
        }
    }

    //get the id of the comment
    public String getCommentId() {
        return commentId;
    }
}
