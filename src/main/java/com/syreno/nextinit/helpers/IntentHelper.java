/*
 * Builds and starts intents for the app's screens: idea and challenge detail from a bare id,
 * challenge proposal, user profile, and the main and legal entry screens. Detail launches wrap the
 * id in a one-item model list at position 0, so the detail screen receives a list plus a position.
 * Transition launches build scene-transition options from one view or from several shared
 * elements, then pass them to one private method that picks a start with or without a result by
 * request code. The legal flow reads an acceptance flag from SharedPreferencesManager and opens
 * the main screen when the flag is set, otherwise the legal screen.
 */
package com.syreno.nextinit.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;

import com.syreno.nextinit.MainActivity;
import com.syreno.nextinit.challenges.detail.ChallengeDetailActivity;
import com.syreno.nextinit.challenges.propose.ChallengeProposeActivity;
import com.syreno.nextinit.domain.DomainController;
import com.syreno.nextinit.ideas.detail.IdeaDetailActivity;
import com.syreno.nextinit.legal.LegalActivity;
import com.syreno.nextinit.model.ApiObjectModel;
import com.syreno.nextinit.model.ChallengeDetail;
import com.syreno.nextinit.model.Idea;
import com.syreno.nextinit.model.Ideas;
import com.syreno.nextinit.profile.ProfileActivity;

import java.util.Arrays;
import java.util.HashMap;

public class IntentHelper {
	
	public final static void launchIdeaActivityWithIdeaId(String ideaId, Context c) {
		launchIdeaActivityWithIdeaId(ideaId, c, 0);
	}
	
	public final static void launchIdeaActivityWithIdeaId(String ideaId, Context c, int notifType) {
		// A null or empty id launches nothing. Otherwise the idea carries only its id, and
		// notifType goes in as an extra; the two-argument overload passes 0.
		if (ideaId!=null&&ideaId.length()!=0) {
			Intent intentDetail = new Intent(c, IdeaDetailActivity.class);
			// Only the id is set on the idea; the position extra 0 selects it as the single list
			// entry.
			com.syreno.nextinit.model.Idea idea = new Idea();
			idea.setId(ideaId);
			Idea[] ideas = new Idea[] { idea };
			Bundle args = new Bundle();
			args.putBoolean("extra_show_detail", false);
			args.putSerializable("extra_ideas", new Ideas(ideas));
			args.putInt("extra_item_position", 0);
			args.putInt("NXT_EXTRA_NOTIFICATION_TYPE", notifType);
			intentDetail.putExtras(args);
			c.startActivity(intentDetail);
		}
	}
	
	public final static void launchChallengeDetailWithChallengeId(String challengeId, Context c) {
		// Follows the idea launch: a null or empty id does nothing, otherwise a single
		// ChallengeDetail with only its ident set is sent at position 0.
		if (challengeId!=null&&challengeId.length()!=0) {
			Intent intentDetail = new Intent(c, ChallengeDetailActivity.class);
			ApiObjectModel<ChallengeDetail> challenges = new ApiObjectModel<>();
			ChallengeDetail challengeDetail = new ChallengeDetail();
			challengeDetail.setIdent(challengeId);
			ChallengeDetail[] detailsArr = new ChallengeDetail[] { challengeDetail };
			challenges.setItems(Arrays.asList(detailsArr));
			intentDetail.putExtra("extra_challenges", challenges);
			intentDetail.putExtra("extra_item_position", 0);
			c.startActivity(intentDetail);
		}
	}
	
	public final static void launchProposeChallengeActivity(Activity c) {
		Intent intentDetail = new Intent(c, ChallengeProposeActivity.class);
		// Uses request code 0, so the result is delivered to the calling activity's
		// onActivityResult.
		c.startActivityForResult(intentDetail, 0);
	}
	
	public final static void launchUserProfileActivity(Activity c, String userEmail) {
		Intent intent = getIntentForLaunchUserProfileActivity(c, userEmail, null, null, -1);
		if (intent!=null) {
			c.startActivity(intent);
		}
	}
	
	/**
	 * Returns null when the activity is null or the email is empty, so callers must check, as
	 * launchUserProfileActivity does. The map holds the image URL under key 0 and the user name
	 * under key 1, each only when non-empty. launchUserProfileActivity passes no URL or name and
	 * index -1, so its map is empty.
	 */
	public final static Intent getIntentForLaunchUserProfileActivity(Activity c, String userEmail, String imgURL, String userName, int index) {
		Intent intent = null;
		if (c!=null&&!TextUtils.isEmpty(userEmail)) {
			Bundle extra = new Bundle();
			extra.putString("e", userEmail);
			@SuppressWarnings("rawtypes")
			HashMap<Number,Object> transitionHash = new HashMap<>();
			
			extra.putInt("NXT_extra_transition_index", index);
			
			if (!TextUtils.isEmpty(imgURL)) {
				transitionHash.put(0, imgURL);
			}
			if (!TextUtils.isEmpty(userName)) {
				transitionHash.put(1, userName);
			}
			
			extra.putSerializable("NXT_EXTRA_TRANSITION_HASHMAP", transitionHash);
			intent = new Intent(c, ProfileActivity.class);
			intent.putExtras(extra);
		}
		return intent;
	}

	public final static String getIntentReceiverValue(Activity a) {
		return "com.nextinit.zuidwester.INTENT_RECEIVER";
	}

	/**
	 * Overloads without a request code pass -1, so the activity starts without expecting a result.
	 */
	public static final void launchActivityFromViewWithTransition(Activity currentActivity, View v, String transitionName, Intent intent) {
		launchActivityFromViewWithTransition(currentActivity, v, transitionName, intent, -1);
	}

	public static final void launchActivityFromViewWithTransition(Activity currentActivity, Pair<View,String>[] sharedElements, Intent intent) {
		launchActivityFromViewWithTransition(currentActivity, sharedElements, intent, -1);
	}

	public static final void launchActivityFromViewWithTransition(Activity currentActivity, Pair<View,String>[] sharedElements, Intent intent, int requestCode) {
		ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(currentActivity, sharedElements);
		launchActivityFromViewWithTransition(currentActivity, intent, options, requestCode);
	}

	public static final void launchActivityFromViewWithTransition(Activity currentActivity, View v, String transitionName, Intent intent, int requestCode) {
		ActivityOptionsCompat options =
				ActivityOptionsCompat.makeSceneTransitionAnimation(currentActivity, v, transitionName);
		launchActivityFromViewWithTransition(currentActivity, intent, options, requestCode);
	}

	// A request code of -1 starts the activity without expecting a result
	private static void launchActivityFromViewWithTransition(Activity currentActivity, Intent intent, ActivityOptionsCompat options, int requestCode) {
		if (requestCode!=-1) {
			ActivityCompat.startActivityForResult(currentActivity, intent, requestCode, options.toBundle());
		}
		else {
			ActivityCompat.startActivity(currentActivity, intent, options.toBundle());
		}
	}

	public static void launchMainActivity(Activity fromActivity, boolean finishFromActivity) {
		if (fromActivity!=null) {
			Intent intent = new Intent(fromActivity, MainActivity.class);
			// CLEAR_TASK only acts together with NEW_TASK: the main screen starts alone on its
			// task, with no earlier screen left below it.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK |
							Intent.FLAG_ACTIVITY_CLEAR_TASK);
			fromActivity.startActivity(intent);

			if (finishFromActivity) {
				fromActivity.finish();	
			}
		}
	}

	public static void launchLegalActivity(final Activity fromActivity, final boolean finishFromActivity) {
		if (fromActivity!=null) {
			// The acceptance flag defaults to false, so a user with no stored value is sent to the
			// legal screen. Once the flag is set, this method hands off to launchMainActivity,
			// which applies its own flags and finishing.
			Boolean isAccepted = SharedPreferencesManager.getBoolean("nxt_user_accept_legal", false);
			if (isAccepted) {
				launchMainActivity(fromActivity, finishFromActivity);
			}
			else{
				Intent intent = new Intent(fromActivity, LegalActivity.class);
				// Unlike launchMainActivity, this omits REORDER_TO_FRONT; NEW_TASK with CLEAR_TASK
				// still starts the legal screen alone on a fresh task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				fromActivity.startActivity(intent);

				if (finishFromActivity) {
					fromActivity.finish();
				}
			}
		}
	}

	public static void launchLegalActivityAfterDownloadDomain(final Activity fromActivity, final boolean finishFromActivity) {
		// Runs the same accept-or-legal branching as launchLegalActivity, but only after
		// DomainController reports the download complete. On a domain error nothing is launched
		// and fromActivity is not finished.
		DomainController domainController = new DomainController(fromActivity);
		domainController.downloadInfo(new DomainController.UI() {
			@Override
			public void onDownloadComplete() {
				if (fromActivity!=null) {
					Boolean isAccepted = SharedPreferencesManager.getBoolean("nxt_user_accept_legal", false);
					if (isAccepted) {
						launchMainActivity(fromActivity, finishFromActivity);
					}
					else{
						Intent intent = new Intent(fromActivity, LegalActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						fromActivity.startActivity(intent);

						if (finishFromActivity) {
							fromActivity.finish();
						}
					}
				}
			}

			@Override
			public void onDomainError() {

			}
		});

	}

}
