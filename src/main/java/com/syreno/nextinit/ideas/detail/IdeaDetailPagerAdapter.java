package com.syreno.nextinit.ideas.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.syreno.nextinit.managers.TrackingManager;
import com.syreno.nextinit.managers.UserEventNotifierManager;
import com.syreno.nextinit.model.Idea;

/**
 * Adaptador para pasar entre las distintas ideas en el detalle de idea
 */
class IdeaDetailPagerAdapter extends FragmentPagerAdapter {

    private Idea[] data;

    private Idea lastIdea;

    private boolean show_page;
    
    private final int notifType;

    /**
     * type is forwarded to fragments only when the adapter holds a single idea.
     */
    IdeaDetailPagerAdapter(FragmentManager fm, Idea[] data, boolean show_page, int type) {
        super(fm);
        this.data = data;
        this.show_page = show_page;
        notifType = type;
        lastIdea = null;
    }

    @Override
    public android.support.v4.app.Fragment getItem(int position) {
        IdeaDetailFragment retVal = new IdeaDetailFragment();
        Bundle args = new Bundle();
        Idea dataIdea = data[position];
        args.putSerializable("extra_idea", dataIdea);
        args.putBoolean("extra_show_detail", show_page);
        // We keep the index to use the transition to other screen (for back transition)
        args.putInt("NXT_extra_transition_index", position);
        // The notification type is passed only when exactly one idea is paged.
        if (data.length == 1) {
            args.putInt("NXT_EXTRA_NOTIFICATION_TYPE", notifType);
        }
        retVal.setArguments(args);
        return retVal;
    }

    @Override
    public int getCount() {
        return data.length;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object fragment) {
        // so this is how we could control the UPDATE event to send a tracking, event or update something....
        Idea currentIdea = null;
        // isAssignableFrom matches an IdeaDetailFragment instance but not instances of its
        // subclasses.
        if (fragment != null && fragment.getClass().isAssignableFrom(IdeaDetailFragment.class)) {
            currentIdea = ((IdeaDetailFragment) fragment).getIdea();
        }
        // setPrimaryItem runs repeatedly for the same page. Comparing against lastIdea with equals
        // makes the result, tracking and visit notification fire once per change of idea.
        if (currentIdea != null && !currentIdea.equals(lastIdea)) {
            Context c = ((Fragment) fragment).getActivity().getApplicationContext();
            // at this moment it is also a good moment to modifies the position back-transition
            Intent intent = new Intent();
            intent.putExtra("NXT_extra_transition_index", position);
            ((Fragment) fragment).getActivity().setResult(Activity.RESULT_OK, intent);
            
            ((IdeaDetailFragment)fragment).onBecomingVisibleToUser();
            // Drafts are neither tracked nor reported as visited. A null status counts as not a
            // draft, and the check ignores case.
            if(currentIdea.getStatus() == null || currentIdea.getStatus().compareToIgnoreCase("DRAFT") != 0){
	            TrackingManager.trackView("IdeaInfo", c);
	            UserEventNotifierManager.notifyIdeaVisited(c, currentIdea);
            }
        }
        lastIdea = currentIdea;
        super.setPrimaryItem(container, position, fragment);

    }

}
