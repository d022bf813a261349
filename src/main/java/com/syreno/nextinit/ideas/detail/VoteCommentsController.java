/*
 * Sends a vote for one comment of an idea and reports its start, success or failure to a UI
 * callback. The idea detail controller passed to the constructor is both the source of the
 * activity and the callback target. Only the latest vote request is tracked.
 */
package com.syreno.nextinit.ideas.detail;

import com.framework.library.model.ConnectionResponse;
import com.syreno.nextinit.R;
import com.syreno.nextinit.connection.CommentVoteConnection;
import com.syreno.nextinit.connection.NextinitConnectionException;
import com.syreno.nextinit.controller.NextinitController;
import com.syreno.nextinit.model.NextinitResponseError;

/**
 * Controller for vote a comment
 */
public class VoteCommentsController extends NextinitController
{
    /**
     * Constructor
     * @param controller IdeaDetailFragmentController
     */
    public VoteCommentsController(IdeaDetailFragmentController controller)
    {
        super(controller.getActivity());
        ui = controller;
    }

    public void vote(String commentId, String ideaId)
    {
        // Any earlier vote connection is cancelled before it is replaced, so the comment
        // identifier reported on completion comes from the newest request.
        if(connection!=null)
        {
            connection.cancel();
        }
        connection = new CommentVoteConnection(commentId, getContext(), this);
        // The idea identifier is sent as the POST parameter "idea"; the comment identifier is
        // given to the connection's constructor.
        connection.addParameterPost("idea", ideaId);
        connection.configureCredentials();
        connection.setUiActivity(getActivity());
        connection.request();
    }

    @Override
    public void onConnectionStart(ConnectionResponse response)
    {
        super.onConnectionStart(response);
        ui.votingComment();
    }

    @Override
    public void onNextinitConnectionError(NextinitConnectionException exception)
    {
        String error = NextinitResponseError.errorMessageFromException(getContext(), exception);
        ui.voteCommentError(error);
    }

    @Override
    public void onConnectionComplete(ConnectionResponse response)
    {
        // An exception from the parent's completion handling or from the success callback is
        // logged and turned into the generic error message, instead of propagating out of the
        // callback.
        try
        {
            super.onConnectionComplete(response);

            ui.voteCommentComplete(connection.getCommentId());
        }catch(Exception ex)
        {
            ex.printStackTrace();
            ui.voteCommentError(getContext().getString(R.string.info_error));
        }
    }


    /**
     * Assigned once in the constructor from the idea detail controller.
     */
    private UIVoteComment ui;

    /**
     * Interface implemented by the object that can receive callbacks when votes on comments
     */
    public interface UIVoteComment
    {
        void votingComment();
        void voteCommentComplete(String commentIdentifier);
        void voteCommentError(String error);
    }
    private CommentVoteConnection connection;
}
