/*
 * Parses a URL's query string into key/value pairs held in the actions map. It then turns the
 * "action" entry into an ActionType and opens the matching idea or challenge screen once the "ns"
 * entry passes the namespace check. handleIntent or handleUrlString must run before handleAction,
 * and handleAction empties the map afterwards so that each parsed URL is acted on once.
 */
package com.syreno.nextinit.URLSchemeAction;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.framework.library.helper.LOG;
import com.syreno.nextinit.NextinitBaseFragment;
import com.syreno.nextinit.R;
import com.syreno.nextinit.helpers.IntentHelper;
import com.syreno.nextinit.helpers.NXTFragmentHelper;
import com.syreno.nextinit.login.NewLoginOrCreateFragment;
import com.syreno.nextinit.util.Constants;

import java.util.HashMap;

public class QueryStringUrlSchemeActionHandler extends BaseUrlSchemeActionHandler {
	/**
	 * Holds the pairs from the last parsed query string; handleUrlString replaces it wholesale,
	 * and it is emptied after an action runs.
	 */
	HashMap<String, String> actions = new HashMap<String, String>();

	/**
	 * Handles the current action by not notifying the interface of what to do.
	 */
	public void handleAction(Context context) {
		if (hasActionToProcess()) {
			ActionType type = getActionType();
			
			switch (type) {
			case NONE:
				break;
			case SHOW_IDEA:
				handleShowIdea(context);
				break;
			case SHOW_CHALLENGE:
				handleShowChallenge(context);
				break;
			case LOGIN_MAIL:
				handleLoginMail(context);
				break;
			}
			
			// Clearing makes hasActionToProcess return false until another URL is parsed, so a
			// repeated call does nothing.
			actions.clear();
		}
	}

	/**
	 * Handles the current intent.
	 */
	public void handleIntent(Intent intent) {
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			Uri intentUri = intent.getData();
			// getQuery returns the decoded query part, for example
			// "action=go_to_idea&ns=abc&ideaK=42".
			String queryString = intentUri.getQuery();
			handleUrlString(queryString);
		}
	}
	
	/**
	 * Handles the current Urlstring.
	 */
	public void handleUrlString(String urlString) {
		actions.clear();
		actions.putAll(getParamsForQueryString(urlString));
	}
	
	protected ActionType getActionType() {
		ActionType type;
		
		String actionType = actions.get("action");
		
		if ("go_to_idea".equals(actionType)) {
			type = ActionType.SHOW_IDEA;
		} else if ("go_to_challenge".equals(actionType)) {
			type = ActionType.SHOW_CHALLENGE;
		} else {
			type = ActionType.NONE;
		}
		
		return type;
	}
	
	private void handleShowIdea(Context context) {
		if(isNamespaceCorrect(context, actions.get("ns"))) {
			// If the query had no "ideaK" key, this is null and is passed on unchanged.
			String ideaID = actions.get("ideaK");
			IntentHelper.launchIdeaActivityWithIdeaId(ideaID, context);
		}
	}
	
	private void handleShowChallenge(Context context) {
		if(isNamespaceCorrect(context, actions.get("ns"))) {
			String challengeID = actions.get("challengeK");
			IntentHelper.launchChallengeDetailWithChallengeId(challengeID, context);
		}
	}
	
	/**
	 * Acts only when the context is a FragmentActivity, since the login fragment is pushed onto
	 * that activity's fragment stack; any other context is ignored.
	 */
	private void handleLoginMail(Context context) {
		if (context instanceof FragmentActivity) {
			Bundle loginBundle = new Bundle();
			NextinitBaseFragment fragment = null;
			
			fragment = new NewLoginOrCreateFragment();
			loginBundle.putString("extra_param_title", context.getResources().getString(R.string._login_label));
			loginBundle.putSerializable("extra_param_type", Constants.LOGIN_TYPE.LOGIN);

			if (fragment != null) {
				fragment.setArguments(loginBundle);
				NXTFragmentHelper.pushFragment(fragment, (FragmentActivity)context, null);
			}
		}
	}
	
	/**
	 * Splits on "&" and then on "="; a pair without exactly one "=" is dropped, so "a=1&b&c=2=3"
	 * gives only {a=1}. A repeated key keeps its last value.
	 */
	private static HashMap<String, String> getParamsForQueryString(String queryString) {
		LOG.d("query string:" + queryString);

		HashMap<String, String>  newParams = new HashMap<String, String>();
		String[] params = queryString.split("&");

		for (String param:params) {
			String[] values = param.split("=");
			if (values.length == 2) {
				newParams.put(values[0],values[1]);
			}
		}

		return(newParams);
	}
}
