/*
 * Keeps the vote ids and comments for one item as arrays and edits them by building a new array on
 * each change, so an array obtained earlier from a getter keeps its old contents. Adding skips an
 * existing value and returns false, and removing returns whether a match was found. Deleting a
 * comment also removes a vote equal to the comment's id.
 */
package com.syreno.nextinit.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CommentsDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("votes")
	private long[] votes;
	
	@SerializedName("comments")
	private Comment[] comments;

    public Comment[] getComments() {
		return comments;
	}

	public void setComments(Comment[] comments) {
    this.comments = comments;
	}

	public long[] getVotes() {
		return votes;
	}

	public void setVotes(long[] votes) {
		this.votes = votes;
	}
	
	
	// ------------------------------------------------------------------------
	// Returns false if the vote already exists
	// ------------------------------------------------------------------------
	public boolean addVoteIfNeccessary(long v) {
		
		if (votes!=null) {
			boolean isNew = true;
			// Scans from the end; any match stops the search and leaves the array unchanged.
			for (int i=votes.length-1; i>=0; --i)
				if (votes[i]==v ) {
					isNew = false;
					break;
				}

			if (!isNew) return false;
			// Grows by one and appends at the end: [3, 5] plus 7 becomes [3, 5, 7].
			long newVotes[] = new long[votes.length+1];
			System.arraycopy(votes, 0, newVotes, 0, votes.length);
			newVotes[votes.length] = v;
			setVotes(newVotes);

		} else {
			long newVotes[] = new long[1];
			newVotes[0] = v;
			setVotes(newVotes);
		}
		return true;

	}
	
	// ------------------------------------------------------------------------
	// Returns false if the vote had not existed
	// ------------------------------------------------------------------------
	public boolean removeVote(long v) {
		
		if (votes!=null) {
			// Only the first match found from the end is removed, and a null array returns false.
			for (int i=votes.length-1; i>=0; --i)
				if (votes[i]==v ) {
					if (votes.length==1) 
						setVotes( new long[0]);
					else {
						long newVotes[] = new long[votes.length-1];
						if (i!=0) System.arraycopy(votes, 0, newVotes, 0, i);
						// Copies the tail after index i down one place: removing 5 from [3, 5, 7]
						// at i = 1 copies [3] and then [7], giving [3, 7].
						if (i!=votes.length) System.arraycopy(votes, i+1, newVotes, i, newVotes.length-i);
						setVotes(newVotes);
					}
					return true;
				}
		}
		return false;
	}
	
	
	// ------------------------------------------------------------------------
	// Returns true if the comment did not exist
	// ------------------------------------------------------------------------
	public boolean addComment(Comment comment) {
		
		if (comments!=null) {
			boolean isNew = true;
			for (int i=comments.length-1; i>=0; --i)
				if (comments[i].getId()==comment.getId() ) {
					isNew = false;
					break;
				}

			if (!isNew) return false;
			Comment newComments[] = new Comment[comments.length+1];
			System.arraycopy(comments, 0, newComments, 0, comments.length);
			newComments[comments.length] = comment;
			setComments(newComments);

		} else {
            Comment newComments[] = new Comment[1];
			newComments[0] = comment;
			setComments(newComments);
		}
		return true;

	}

	public boolean deleteComment(String commentId) {
		// Long.parseLong throws NumberFormatException for text that is not a decimal long.
		long commId = Long.parseLong(commentId);
        return deleteComment(commId);
    }

	public boolean deleteComment(long commId) {

        boolean isDeleted = false;
        // Unlike addComment, this reads comments.length without a null check, so the array must
        // already exist.
        for (int i=comments.length-1; i>=0; --i)
        if (comments[i].getId()==commId) {
            // Removes a vote whose value equals the comment id; if there is none, the votes stay
            // as they are.
            removeVote(commId);
            if (comments.length==1) 
                setComments( new Comment[0]);
            else {
                Comment newComments[] = new Comment[comments.length-1];
                if (i!=0) System.arraycopy(comments, 0, newComments, 0, i);
                if (i!=comments.length) System.arraycopy(comments, i+1, newComments, i, newComments.length-i);
                setComments(newComments);
            }
            isDeleted = true;
            break;
        }

		return isDeleted;
	}
	
}
