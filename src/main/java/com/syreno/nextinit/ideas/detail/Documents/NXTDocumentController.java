/*
 * Loads the document list of an idea and deletes single documents through two separate server
 * connections, forwarding the results to a UI callback. queryDocumentsForIdea and deleteDocument
 * start the requests. The inherited connection callbacks tell the results apart by comparing each
 * response's remote connection with the stored list connection or delete connection. The UI is
 * taken from the fragment when it implements the callback interface. Otherwise it must be supplied
 * through setUi before any request starts, because every callback calls it without a check.
 */
package com.syreno.nextinit.ideas.detail.Documents;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.framework.library.model.ConnectionResponse;
import com.syreno.nextinit.NextinitActivity;
import com.syreno.nextinit.NextinitBaseFragment;
import com.syreno.nextinit.R;
import com.syreno.nextinit.connection.NXTIdeaDocumentDeleteConnection;
import com.syreno.nextinit.connection.NXTIdeaDocumentsConnection;
import com.syreno.nextinit.connection.NextinitConnectionException;
import com.syreno.nextinit.controller.NextinitController;
import com.syreno.nextinit.model.NXTIdeaDocument;
import com.syreno.nextinit.model.NextinitResponseError;

/**
 * Controller that manages documents
 */
public class NXTDocumentController extends NextinitController
{
    /**
     * loading() comes from the parent interface and is called whenever any connection of this
     * controller starts.
     */
    public interface UI extends NextinitController.UI
    {
        void onDocumentListOk(NXTIdeaDocument.NXTIdeaDocumentList list);
        void onDeleteDocumentOk(NXTIdeaDocument doc);
        void onError(String error);
    }

    public NXTDocumentController(NextinitBaseFragment f)
    {
        super(f);
        if(f instanceof UI)
            ui = (UI)f;
    }

    /**
     * Needed when the fragment given to the constructor does not implement UI.
     */
    public void setUi(UI ui)
    {
        this.ui = ui;
    }

    /**
     * Query documents for an idea. This method can be called several times, with protection against call the same
     * process several times
     * @param ideaIdentificator Idea identificator
     */
    public void queryDocumentsForIdea(String ideaIdentificator)
    {
        // A new request starts unless this identifier was already requested and its connection is
        // still running. A running request for another idea is cancelled first, and because conn
        // is replaced, later responses are matched only against the newest list connection.
        if(ideaIdentificator != this.ideaIdentificator || conn==null || !conn.isActive())
        {
            if(conn!=null && conn.isActive())
                conn.cancel();
            this.ideaIdentificator = ideaIdentificator;

            conn = new NXTIdeaDocumentsConnection(ideaIdentificator, getContext(), this);
            conn.configureCredentials();
            conn.setUiFragment(getFragment());
            conn.request();
        }
    }

    public void deleteDocument(final NXTIdeaDocument doc)
    {
        // While a deletion is running, further delete calls are ignored and no confirmation dialog
        // is shown.
        if(deleteConn==null || !deleteConn.isActive())
        {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Only the positive button creates and starts the delete connection; the
                    // negative button just closes the dialog.
                    dialog.dismiss();
                    switch (which)
                    {
                        case DialogInterface.BUTTON_POSITIVE:
                            deleteConn = new NXTIdeaDocumentDeleteConnection(getContext(), NXTDocumentController.this, doc);
                            deleteConn.configureCredentials();
                            deleteConn.request();
                            break;
                    }
                }
            };
            Context context = getContext();
            // Inside a NextinitActivity, the action bar's themed context styles the dialog like
            // the action bar; other hosts fall back to the plain context.
            if(getActivity() instanceof NextinitActivity)
                context = ((NextinitActivity)getActivity()).getSupportActionBar().getThemedContext();

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.com_syreno_nextinit_nextinit_idea_detail_documents_delete_document_question)
                    .setPositiveButton(R.string.com_syreno_nextinit_nextinit_idea_detail_documents_delete_document_yes, dialogClickListener)
                    .setNegativeButton(R.string.com_syreno_nextinit_nextinit_idea_detail_documents_delete_document_no, dialogClickListener).show();
        }
    }


    @Override
    public void onConnectionStart(ConnectionResponse response)
    {
        super.onConnectionStart(response);
        ui.loading();
    }
    @Override
    public void onNextinitConnectionError(NextinitConnectionException exception)
    {
        String message = NextinitResponseError.errorMessageFromException(getContext(), exception);
        ui.onError(message);
    }

    @Override
    public void onConnectionResponse(ConnectionResponse response)
    {
        super.onConnectionResponse(response);
        // A delete result is reported with the document kept by the delete connection, not with
        // any document held by this controller.
        if(deleteConn!=null && response.getRemoteConnection().equals(deleteConn.getConnection()))
            ui.onDeleteDocumentOk(deleteConn.getDocument());
    }

    @Override
    public void onConnectionComplete(ConnectionResponse response)
    {
        super.onConnectionComplete(response);
        if(conn!=null && response.getRemoteConnection().equals(conn.getConnection()))
        {
            // A list response whose data is not a document list is reported as an error, passing a
            // null exception to onNextinitConnectionError.
            if(response.getData() instanceof NXTIdeaDocument.NXTIdeaDocumentList)
            {
                NXTIdeaDocument.NXTIdeaDocumentList list = (NXTIdeaDocument.NXTIdeaDocumentList) response.getData();
                ui.onDocumentListOk(list);
            }
            else
            {
                onNextinitConnectionError(null);
            }
        }
        else if(deleteConn!=null && response.getRemoteConnection().equals(deleteConn.getConnection()))
            ui.onDeleteDocumentOk(deleteConn.getDocument());
    }

    private UI ui;
    /**
     * conn is the newest document list request and ideaIdentificator is the idea it was started
     * for; deleteConn is the newest delete request.
     */
    private NXTIdeaDocumentsConnection conn;
    private String ideaIdentificator;
    private NXTIdeaDocumentDeleteConnection deleteConn;
}
