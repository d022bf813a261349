/*
 * Loads the full detail of one idea and coordinates the comment, invite and report actions on it,
 * forwarding their outcomes to a UI callback fixed at construction. downloadFullIdea chooses
 * between a lookup by URL and a detail request by id; a lookup reply copies the id into the idea
 * and calls downloadFullIdea again, so the second reply delivers the FullIdea. Each action lazily
 * creates its own sub-controller, which calls back into the matching methods here. Replies under a
 * parent comment are cached per parent id, so a change to a cached reply is handled through that
 * cache or by fetching the parent's replies again, while anything else reloads the whole idea and
 * sets the redraw flag.
 */
package com.syreno.nextinit.ideas.detail;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.framework.library.helper.LOG;
import com.framework.library.model.ConnectionResponse;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.syreno.nextinit.R;
import com.syreno.nextinit.connection.BaseConnection;
import com.syreno.nextinit.connection.DetailIdeaConnection;
import com.syreno.nextinit.connection.IdeaFromUrlConnection;
import com.syreno.nextinit.connection.NextinitConnectionException;
import com.syreno.nextinit.controller.NextinitController;
import com.syreno.nextinit.createIdea.CreateIdeaFormController;
import com.syreno.nextinit.model.Comment;
import com.syreno.nextinit.model.CommentsDetail;
import com.syreno.nextinit.model.FullIdea;
import com.syreno.nextinit.model.Idea;
import com.syreno.nextinit.model.NextinitResponseError;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Registered as the listener of every sub-controller it creates, so their callbacks arrive in the
 * methods below and are mostly passed straight on to ui.
 */
public class IdeaDetailFragmentController extends NextinitController implements InviteUserController.UIInviteUser,
		VoteCommentsController.UIVoteComment, DeleteCommentsController.UIDeleteComment, CreateCommentsController.UICreateComment,
		IdeaReportInnappropiateController.UIIdeaMarkInnapropiate,DetailCommentsController.UIDetailComments{

	/**
	 * The constructors cast their host to this type, so a host that does not implement it fails
	 * with a ClassCastException when the controller is built.
	 */
	public interface UIDownloadIdeaDetails {
		void downloadIdeaComplete(FullIdea ideaDetail);

		void loading();

		void loadingFull();

		void downloadIdeaError(String error);

		void inviteUserLoading();

		void inviteUserComplete();

		void inviteUserError(String error);

		void createCommentComplete();

		void creatingComment();

		void createCommentError(String error);

		void deleteCommentComplete();

		void deletingComment();

		void deleteCommentError(String error);

		void voteCommentComplete(String subcomment);

		void votingComment();

		void voteCommentError(String error);

		void detailCommentComplete();
		void detailCommentError(String error);
		
		void reportInnapropiateOK();

		void reportInnapropiateError(String error);
	}

	/**
	 * Set to true after a FullIdea arrives and whenever a comment action falls back to a full
	 * reload; this class never sets it back to false, so callers polling needs2RedrawFully see
	 * true from then on.
	 */
	private boolean needs2RedrawFully = false;

	/**
	 * Kept so that a repeated downloadFullIdea cancels the earlier detail request before starting
	 * another; only this connection is cancelled there.
	 */
	private DetailIdeaConnection connection;
	/**
	 * Non-null once a URL lookup has started; onConnectionComplete compares its underlying
	 * connection with the response's to tell a lookup reply from a detail reply.
	 */
	private IdeaFromUrlConnection ideaFromUrlConnection;
	private FullIdea fullIdea;
	/**
	 * Must be set through setIdea before downloadFullIdea, which reads its id and URL without a
	 * null check.
	 */
	private Idea idea;
	private Context context;

	private InviteUserController inviteUserController;
	private CreateCommentsController createCommentsController;
	private DeleteCommentsController deleteCommentsController;
	private DetailCommentsController detailCommentsController;
	private VoteCommentsController voteCommentsController;
	private IdeaReportInnappropiateController reportInnapropiateController;

	private UIDownloadIdeaDetails ui;
	
	/**
	 * Reply pages keyed by parent comment id, filled only in detailCommentComplete; the helpers
	 * below search and change these pages in place.
	 */
	private Map<String, CommentsDetail> subcomments = new HashMap<String, CommentsDetail>();


	public IdeaDetailFragmentController(Activity context) {
		super(context);
		this.context = context;
		ui = (UIDownloadIdeaDetails) context;
	}

	/**
	 * The context is taken from the fragment's activity, so the fragment must already be attached.
	 */
	public IdeaDetailFragmentController(Fragment fragment) {
		super(fragment);
		this.context = fragment.getActivity();
		ui = (UIDownloadIdeaDetails) fragment;
	}

	public IdeaDetailFragmentController(CreateIdeaFormController controller, Context context) {
		super(context);
		this.context = context;
		ui = controller;
	}
	
	private boolean checkCommentIdIsParent(String id_comment){
		boolean ret = subcomments.containsKey(id_comment);
		
		return ret;
	}
	
	/**
	 * Scans each cached page from its last reply to its first, comparing the decimal text of each
	 * reply id with id_comment; returns the first match or null.
	 */
	private Comment getSubcommentGivenId(String id_comment){
		Set<String> commet_keys = subcomments.keySet();
		for(String parent_id : commet_keys){
			CommentsDetail parent_comments = subcomments.get(parent_id);
		
			Comment[] sub_comments = parent_comments.getComments();
			if(sub_comments != null){
				for(int i = sub_comments.length -1; i >= 0; --i){
					if(id_comment.equals(String.valueOf(sub_comments[i].getId()))){
						return sub_comments[i];
					}					
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Same search as above but parses the id first and compares numerically, so a non-numeric id
	 * throws NumberFormatException. On a match the parent page records the vote and the parent id
	 * is returned. Example: "42" found among the replies cached under "7" returns "7"; an id in no
	 * cached page returns null, which makes the caller reload everything.
	 */
	private String voteSubcomment(String id_subcomment){
		Set<String> commet_keys = subcomments.keySet();
		
		long idToFind = Long.parseLong(id_subcomment);
		for(String parent_id : commet_keys){
			CommentsDetail parent_comments = subcomments.get(parent_id);
		
			Comment[] sub_comments = parent_comments.getComments();
			if(sub_comments != null){
				for(int i = sub_comments.length -1; i >= 0; --i){
					if(idToFind == sub_comments[i].getId()){
						parent_comments.addVoteIfNeccessary(idToFind);
						return parent_id;
					}					
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Returns false when parent_id has no cached page, and the caller then reloads the whole idea
	 * instead.
	 */
	private boolean createSubcomment(String parent_id, Comment comment){
		boolean ret = false;
		
		CommentsDetail parent_comments = subcomments.get(parent_id);
		if(parent_comments != null){
			parent_comments.addComment(comment);
			ret = true;
		}
		
		return ret;
	}

	/**
	 * Returns the id of the first cached parent whose page reports removing the reply, or null
	 * when none does; a non-numeric id throws NumberFormatException.
	 */
	private String deleteSubcomment(String id_subcomment){
		String ret = null;
		
		//Buscamos si el subcomment indicado existe y en caso positivo obtenemos el padre y eliminamos el subcomment
		Set<String> commet_keys = subcomments.keySet();
		long idToFind = Long.parseLong(id_subcomment);
		for(String parent_id : commet_keys){
			CommentsDetail parent_comments = subcomments.get(parent_id);
		
			if(parent_comments.deleteComment(idToFind)){
				ret = parent_id;
				break;
			}
		}
		
		return ret;
	}
	
	@Override
	public void onContainerDestroyed() {
		super.onContainerDestroyed();
	}

	/**
	 * An idea with a null or empty id and a non-null URL is first looked up by URL; every other
	 * case requests the detail by id. Example: id "" with a URL set starts the lookup, whose reply
	 * fills the id and runs this again down the detail branch.
	 */
	public void downloadFullIdea() {
		BaseConnection conn = null;
		if (connection != null) {
			connection.cancel();
		}
		String url_idea = idea.getUrl();
		if ( (idea.getId() == null || idea.getId().length() == 0) && url_idea != null) {
			ideaFromUrlConnection = new IdeaFromUrlConnection(idea.getUrl(),
					context, this);
			conn = ideaFromUrlConnection;
		} else {
			connection = new DetailIdeaConnection(idea.getId(), context, this);
			conn = connection;
		}
		
		conn.configureCredentials();
		conn.request();
	}

	@Override
	public void onConnectionStart(ConnectionResponse response) {
		super.onConnectionStart(response);
		ui.loading();
	}

	/**
	 * Failures of the lookup or detail request arrive here and are all reported as download
	 * errors.
	 */
	@Override
	public void onNextinitConnectionError(NextinitConnectionException exception) {
		String error = NextinitResponseError.errorMessageFromException(
				getContext(), exception);
		ui.downloadIdeaError(error);
	}

	@Override
	public void onConnectionComplete(ConnectionResponse response) {
		try {
			super.onConnectionComplete(response);
			// The lookup reply is recognised by the identity of the underlying remote connection;
			// its data is parsed as JSON text and idea.id is read from it. A reply without that id
			// reports nothing further, while a reply lacking the idea object throws and ends in
			// the catch below.
			if (ideaFromUrlConnection != null
					&& response.getRemoteConnection() == ideaFromUrlConnection
							.getConnection()) {
				JsonParser parser = new JsonParser();
				JsonElement element;
				element = parser.parse(response.getData().toString());
				JsonElement ideaIdElement = element.getAsJsonObject()
						.getAsJsonObject("idea").get("id");
				if (ideaIdElement != null) {
					LOG.d("ideaID " + ideaIdElement);
					idea.setId(ideaIdElement.getAsString());
					downloadFullIdea();
				}

			} else {
				if (response.getData() != null) {
					// Data of any other type is ignored without telling the UI; only null data
					// reports the generic error.
					if (response.getData() instanceof FullIdea) {
						fullIdea = (FullIdea) response.getData();
						ui.downloadIdeaComplete(fullIdea);
						needs2RedrawFully = true;

					}
				} else {
					ui.downloadIdeaError(getContext().getString(
							R.string.info_error));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ui.downloadIdeaError(getContext().getString(R.string.info_error));
		}
	}

	public FullIdea getFullIdea() {
		return fullIdea;
	}

	public void setFullIdea(FullIdea fullIdea) {
		this.fullIdea = fullIdea;
	}

	public Idea getIdea() {
		return idea;
	}

	public void setIdea(Idea idea) {
		this.idea = idea;
	}
	
	

	public CreateCommentsController getCommentsController() {
		return createCommentsController;
	}

	/**
	 * Requires a loaded FullIdea, since the invite uses its idea id rather than the id of the
	 * field idea.
	 */
	public void inviteUser(String email) {
		if (inviteUserController == null)
			inviteUserController = new InviteUserController(this);
		inviteUserController
				.inviteUser(fullIdea.getIdea().getId(), email);
	}

	@Override
	public void loadingIniteUser() {
		ui.inviteUserLoading();
	}

	@Override
	public void inviteUserComplete() {
		ui.inviteUserComplete();
	}

	@Override
	public void inviteUserError(String error) {
		ui.inviteUserError(error);
	}

	/**
	 * The same sub-controller is reused, and createCommentComplete reads its last parent id and
	 * result.
	 */
	public void createComment(String ideaId, String parentId, String content) {
		if (createCommentsController == null)
			createCommentsController = new CreateCommentsController(this);
		createCommentsController.createComment(ideaId, parentId, content);
	}

	@Override
	public void creatingComment() {
		ui.creatingComment();
	}

	/**
	 * A top-level comment, or a reply whose parent has no cached page, reloads the whole idea; a
	 * reply under a cached parent is added to that page and the parent's replies are requested
	 * again. The UI is told of completion in both cases.
	 */
	@Override
	public void createCommentComplete() {
		//Comprobamos si se trata de un subcomment
		if(TextUtils.isEmpty(createCommentsController.getParentComment()) || !createSubcomment(createCommentsController.getParentComment(), createCommentsController.getResult())){
			//Como el nuevo comentario no se agrega al primer nivel tenemos que solicitar los detalles de la idea
			needs2RedrawFully = true;
			downloadFullIdea();
		}
		else
			getSubComments(createCommentsController.getParentComment());
		
		ui.createCommentComplete();
	}

	@Override
	public void createCommentError(String error) {
		ui.createCommentError(error);
	}

	public void deleteComment(String idIdea, String idComent) {
		if (deleteCommentsController == null)
			deleteCommentsController = new DeleteCommentsController(this);
		deleteCommentsController.deleteComment(idIdea, idComent);
	}

	@Override
	public void deletingComment() {
		ui.deletingComment();
	}

	/**
	 * When the deleted reply was cached, the page is already updated, so the detail sub-controller
	 * is primed with that parent and page and detailCommentComplete redraws without a request. The
	 * sub-controller exists in that case, because only its callback fills the cache.
	 */
	@Override
	public void deleteCommentComplete() {
		String parent_id_comment = deleteSubcomment(deleteCommentsController.getCommentId());
		if(parent_id_comment != null){
			detailCommentsController.setParent(parent_id_comment);
			detailCommentsController.setResult(subcomments.get(parent_id_comment));
			detailCommentComplete();
			
		}
		else{
			needs2RedrawFully = true;
			downloadFullIdea();
		}
		
		ui.deleteCommentComplete();
	}

	@Override
	public void deleteCommentError(String error) {
		ui.deleteCommentError(error);
	}

	

	/**
	 * Takes the comment id first and the idea id second.
	 */
	public void voteComment(String idComment, String idIdea) {
		if(voteCommentsController == null)
			voteCommentsController = new VoteCommentsController(this);
		
		voteCommentsController.vote(idComment, idIdea);
	}

	@Override
	public void votingComment() {
		ui.votingComment();

	}

	@Override
	public void voteCommentComplete(String idComment) {
		// A cached sub-comment has its parent's replies asked for again, so it shows the server's
		// count, and anything else triggers a full reload.
		String parent_id_comment = voteSubcomment(idComment);
		if(parent_id_comment != null){
			getSubComments(parent_id_comment);
			
		}
		else{
			needs2RedrawFully = true;
			downloadFullIdea();
		}
		
		ui.voteCommentComplete(idComment);
	}

	@Override
	public void voteCommentError(String error) {
		ui.voteCommentError(error);
	}

	/**
	 * The detail sub-controller is bound to the loaded FullIdea's id when first created and reused
	 * with that id afterwards; a FullIdea must be loaded before the first call.
	 */
	public void getSubComments(String parent_comment_id) {
		if(detailCommentsController == null)
			detailCommentsController = new DetailCommentsController(this, fullIdea.getIdea().getId());
		
		detailCommentsController.getDetails(parent_comment_id);		
	}

	@Override
	public void gettingComment() {

	}

	/**
	 * Stores or replaces the page of the given parent; a null parent skips the cache but still
	 * notifies the UI.
	 */
	@Override
	public void detailCommentComplete() {
		String pareng_comment = detailCommentsController.getParent();
		if(pareng_comment != null){
			CommentsDetail comment_detail = detailCommentsController.getResult();
			subcomments.put(pareng_comment, comment_detail);
		}
		
		ui.detailCommentComplete();
	}

	@Override
	public void detailCommentError(String error) {
		ui.detailCommentError(error);
		
	}

	/**
	 * setUi is repeated on each call so the reused report controller always answers this class;
	 * its loading state maps to ui.loadingFull rather than ui.loading.
	 */
	public void reportInnapropiateIdea(String ideaId) {
		if (reportInnapropiateController == null){
			reportInnapropiateController = new IdeaReportInnappropiateController(this.getFragment());
		}
		reportInnapropiateController.setUi(this);
		reportInnapropiateController.reportInnapropiate(ideaId);
	}

	@Override
	public void onReportIdeaInnapropriateLoading() {
		ui.loadingFull();
	}

	@Override
	public void onReportIdeaInnapropiateOk() {
		ui.reportInnapropiateOK();
	}

	@Override
	public void onReportIdeaInnapropiateError(String reason) {
		ui.reportInnapropiateError(reason);
	}

	public InviteUserController getInviteUserController() {
		return inviteUserController;
	}

	public CreateCommentsController getCreateCommentsController() {
		return createCommentsController;
	}

	public DeleteCommentsController getDeleteCommentsController() {
		return deleteCommentsController;
	}

	public DetailCommentsController getDetailCommentsController() {
		return detailCommentsController;
	}
    
    public boolean needs2RedrawFully(){
    	return needs2RedrawFully;
    }
}
