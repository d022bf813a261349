/*
 * Maps action strings from deep-link URLs to an ActionType and sets the call order that subclasses
 * follow: a URL is fed in through handleIntent or handleUrlString, then handleAction dispatches on
 * getActionType. The namespace check compares a given namespace with the stored domain namespace
 * and shows a toast when they differ.
 */
package com.syreno.nextinit.URLSchemeAction;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.syreno.nextinit.R;
import com.syreno.nextinit.helpers.SharedPreferencesManager;

public abstract class BaseUrlSchemeActionHandler {
	public enum ActionType {
		SHOW_IDEA,
		SHOW_CHALLENGE,
		LOGIN_MAIL,
		NONE
	}
	
	/**
	 * Only "go_to_idea" and "go_to_challenge" are recognised; any other string, including null,
	 * yields NONE.
	 */
	public static ActionType ActionTypeForString(String stringValue) {
		ActionType type;
		
		if ("go_to_idea".equals(stringValue)) {
			type = ActionType.SHOW_IDEA;
		} else if ("go_to_challenge".equals(stringValue)) {
			type = ActionType.SHOW_CHALLENGE;
		} else {
			type = ActionType.NONE;
		}
		
		return type;
	}
	
	protected boolean isNamespaceCorrect(Context context, String namespace) {
		boolean namespaceCorrect = true;
		
		String domainDetails = SharedPreferencesManager.getDomainDetailsNS();

		// Fails when either value is null or empty; the comparison ignores case, so "ABC" matches
		// "abc".
		if(TextUtils.isEmpty(domainDetails) 
				|| TextUtils.isEmpty(namespace) 
				|| !domainDetails.equalsIgnoreCase(namespace)) {
			String message = String.format(context.getString(R.string.mail_action_namespace_diferent), namespace);
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			namespaceCorrect = false;
		}
		
		return namespaceCorrect;
	}
	
	abstract public void handleIntent(Intent intent);
	abstract public void handleUrlString(String string);
	abstract public void handleAction(Context context);
	abstract protected ActionType getActionType();
	
	public boolean hasActionToProcess() {
		return getActionType() != ActionType.NONE;
	}
	
	/**
	 * Handles the current action only if is of the specific actionType.
	 */
	public void handleAction(Context context, ActionType actionToHandleOnly) {
		if (hasActionToProcess() && getActionType() == actionToHandleOnly) {
			handleAction(context);
		}
	}
}
