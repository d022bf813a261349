/*
 * Supplies analytics event settings for the idea detail screen. For each event type it builds a
 * tracker configuration whose category and action come from the type and whose label is the stored
 * challenge name. `setChallengeName` must run before events are tracked, or the label is null.
 * Connection errors are ignored.
 */
package com.syreno.nextinit.ideas.detail;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.syreno.nextinit.connection.NextinitConnectionException;
import com.syreno.nextinit.controller.NextinitController;
import com.syreno.nextinit.helpers.EventTrackingHelper;
import com.syreno.nextinit.managers.TrackingManager;

public class IdeaDetailEventTrackFragmentController extends NextinitController
        implements EventTrackingHelper.NXTEventTrackerConfiguratorProtocol {

    //region Attributes

    private String challengeName;

    //endregion

    //region Constructors


    public IdeaDetailEventTrackFragmentController(Activity activity) {
        super(activity);
    }

    public IdeaDetailEventTrackFragmentController(Context context) {
        super(context);
    }

    public IdeaDetailEventTrackFragmentController(Fragment fragment) {
        super(fragment);
    }

    //endregion

    //region NXTEventTrackerConfiguratorProtocol methods

    @Override
    public TrackingManager.NXTTrackerEventConfiguration getEventConfigurationTrackerEventForEventType(EventTrackingHelper.EventType type) {
        // The label is read when each event is configured, so a later `setChallengeName` affects
        // only events built after it.
        return new TrackingManager.NXTTrackerEventConfigurationBuilder()
                .setCategory(type.getCategory())
                .setAction(type.getAction())
                .setLabel(challengeName)
                .build();
    }

    //endregion

    //region Public

    public void setChallengeName(String challengeName) {
        this.challengeName = challengeName;
    }

    public String getChallengeName() {
        return challengeName;
    }

    //endregion

    //region NextinitController Methods

    @Override
    public void onNextinitConnectionError(NextinitConnectionException ex) {
    }

    //endregion

}
