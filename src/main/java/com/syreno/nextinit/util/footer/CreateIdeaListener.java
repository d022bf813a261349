/*
 * Click handler that opens the idea-creation screen from the activity hosting the clicked view.
 */
package com.syreno.nextinit.util.footer;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.syreno.nextinit.createIdea.CreateIdeaActivity;

public class CreateIdeaListener implements View.OnClickListener {

    /**
     * Built on the first click and reused on later clicks.
     */
    private Intent intentDetail;

    public void onClick(View view) {
    	// The view's context must be an Activity, or this cast throws.
    	Activity act =(Activity) view.getContext();
        if(intentDetail ==null){
            intentDetail = new Intent(act, CreateIdeaActivity.class);
        }
        act.startActivity(intentDetail);
    }
}
