package com.syreno.nextinit.URLSchemeAction;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.syreno.nextinit.helpers.UriHelper;
import com.syreno.nextinit.ideas.detail.IdeaDetailActivity;
import com.syreno.nextinit.model.Idea;
import com.syreno.nextinit.model.Ideas;

import java.util.Arrays;
import java.util.List;

/**
 * Reads the action from slash-separated path segments, e.g. "env/ns/go_to_idea/42" gives namespace
 * "ns" and id "42".
 */
public class PathUrlSchemeActionHandler extends BaseUrlSchemeActionHandler {
	
	/**
	 * This enum indicate the positional Parameter passed in the url path
	 */
	public enum ActionParams {
		ENVIRONMENT,     //0
	    NAMESPACE,       //1
	    ACTION_NAME,     //2
	    CUSTOM_PARAM_1,  //3
	    CUSTOM_PARAM_2   //4
	};
	
	private List<String> params = null;

	/**
	 * Returns null when the path has too few segments for that position, rather than throwing.
	 */
	private String paramValueForType(ActionParams type) {
		String returnValue = null;
		
		// if there are less parameters than the wanted one
		if (params.size() <= type.ordinal()) {
			returnValue = null;
		} else {
			// WARNING: I guess this solution is not completely right (if positionals are not good)
			returnValue = params.get(type.ordinal());
		}
		
		return returnValue;
	}

	/**
	 * Only SHOW_IDEA is recognised from a path; it needs at least three segments, with the third
	 * equal to "go_to_idea".
	 */
	protected ActionType getActionType() {
		ActionType type;
		
		if (params != null 
				&& params.size() > ActionParams.ACTION_NAME.ordinal()
				&& params.get(ActionParams.ACTION_NAME.ordinal()).equals("go_to_idea")) {
			type = ActionType.SHOW_IDEA;
		} else {
			type = ActionType.NONE;
		}
		
		return type;
	}
	
	public void handleAction(Context context) {
		ActionType type = getActionType();
		
		switch (type) {
		case NONE:
			break;
		case SHOW_IDEA:
			handleShowIdea(context);
			break;
		default:
			break;
		}

		// Parameters are dropped after every call, even for NONE, so an action runs at most once.
		params = null;
	}

	public void handleIntent(Intent intent) {
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			String scheme = intent.getScheme();
			Uri intentUri = intent.getData();
			
			//Only the 'nextinit' scheme is handled
			if(scheme.equals("nextinit")) {
				String path = UriHelper.getPath(intentUri);
				handleUrlString(path);
			}
		}
	}

	public void handleUrlString(String string) {
		// split drops trailing empty segments, so "a/b/" yields two parameters.
		params = Arrays.asList(string.split("/"));
	}
	
	private void handleShowIdea(Context context) {
		//Get NS and check it is the correct
		String namespace = paramValueForType(ActionParams.NAMESPACE);
		
		if (isNamespaceCorrect(context, namespace)) {
			Intent intentDetail = new Intent(context, IdeaDetailActivity.class);
			
			String value = paramValueForType(ActionParams.CUSTOM_PARAM_1);
			
			// Without an id segment nothing is launched, although the namespace was already
			// checked.
			if (value != null) {
				//Then the intent for the detail is launched
				Idea idea = new Idea();
				idea.setId(value);
				Idea[] ideas = new Idea[1];
				ideas[0] = idea;  
				
				Bundle bundle = new Bundle();
				bundle.putBoolean("extra_show_detail", false);
				bundle.putSerializable("extra_ideas", new Ideas(ideas));
				bundle.putInt("extra_item_position", 0);
				
				intentDetail.putExtras(bundle);

				context.startActivity(intentDetail);
			}
		}
	}

	public List<String> getParams() {
		return params;
	}
}
