package com.syreno.nextinit.ideas.detail;

import android.text.TextUtils;

import com.framework.library.model.ConnectionResponse;
import com.syreno.nextinit.R;
import com.syreno.nextinit.connection.CommentCreateConnection;
import com.syreno.nextinit.connection.NextinitConnectionException;
import com.syreno.nextinit.controller.NextinitController;
import com.syreno.nextinit.model.Comment;
import com.syreno.nextinit.model.NextinitResponseError;

/**
 * Controller to create comments
 *
 */
public class CreateCommentsController extends NextinitController{

    /**
     * creatingComment fires when the request starts. If createCommentComplete throws,
     * createCommentError is also called.
     */
    public interface UICreateComment{
        void creatingComment();
        void createCommentError(String errorMessage);
        void createCommentComplete();
    }

    private UICreateComment ui;

    private CommentCreateConnection connection;

    public CreateCommentsController(IdeaDetailFragmentController uicontroller) {
        super(uicontroller.getActivity());
        this.ui = uicontroller;
    }

    private boolean commentReply;
    private String parentComment;

    //sends the request to the server
    public void createComment(String ideaId, String parent, String comment){
        // A new call cancels any request still running. commentReply and parentComment always
        // describe the latest call.
        if (connection != null){
            //if already working clear the connection
            connection.cancel();
        }
        // An empty parent is reported as not a reply, yet it is still posted, because only null is
        // skipped below.
        commentReply = !TextUtils.isEmpty(parent);
        connection = new CommentCreateConnection(ideaId, getContext(), this);

        connection.addParameterPost("text", comment);
        if (parent!=null)//if we are replying to a comment we add the parent to the call
            connection.addParameterPost("parent", parent);
        this.parentComment = parent;
        connection.configureCredentials();

        connection.request();
    }

    //gets called when the connection oppens on the server
    @Override
    public void onConnectionStart(ConnectionResponse connection) {
        super.onConnectionStart(connection);
        ui.creatingComment();
    }

    //gets called when there is a server error while connecting
    @Override
    public void onNextinitConnectionError(NextinitConnectionException ex) {
        String error = NextinitResponseError.errorMessageFromException(getContext(), ex);//parse the exception
        ui.createCommentError(error);
    }

    //gets called when the comment has been succesfully created
    @Override
    public void onConnectionComplete(ConnectionResponse response) {
        try{
            super.onConnectionComplete(response);

            // If the data is not a Comment, the previous result stays and completion is still
            // reported.
            if(response.getData() instanceof Comment){
                result = (Comment)response.getData();
            }

            ui.createCommentComplete(); //tell the ui to process the results
        }catch(Exception e){
            e.printStackTrace();
            ui.createCommentError(getContext().getString(R.string.info_error));
        }
    }

    //get the new comment data
    private Comment result;
    public Comment getResult() {
        return result;
    }

    public void setResult(Comment result) {
        this.result = result;
    }

    //test if this was a reply to an existing comment
    public boolean isCommentReply() {
        return commentReply;
    }

    //get the parent of teh comment replied
    public String getParentComment() {
        return parentComment;
    }
}
