/*
 * Requests ideas from the server and reports the outcome to a UI callback, namely the activity or
 * fragment that created the controller. downloadIdeas sends one page per call, built from the
 * status filter, offset, a limit of 10 and optional organization ids, and records a search or
 * paginate tracking event first. onConnectionComplete appends each returned page after the pages
 * already held and flattens them into the ideas array. It then advances offset so the next call
 * asks for the following page. Changing the filter, resetOffset or a forced download drops the
 * held pages, and downloadMyIdeas fetches the user's own ideas without pagination.
 */
package com.syreno.nextinit.ideas;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.framework.library.model.ConnectionResponse;
import com.syreno.nextinit.R;
import com.syreno.nextinit.connection.IdeasConnection;
import com.syreno.nextinit.connection.MyIdeasConnection;
import com.syreno.nextinit.connection.NextinitConnectionException;
import com.syreno.nextinit.controller.NextinitController;
import com.syreno.nextinit.helpers.EventTrackingHelper;
import com.syreno.nextinit.managers.TrackingManager;
import com.syreno.nextinit.model.ApiObjectModel;
import com.syreno.nextinit.model.Idea;
import com.syreno.nextinit.model.Ideas;
import com.syreno.nextinit.model.IdeasContainer;
import com.syreno.nextinit.model.NextinitResponseError;

import java.util.List;

/**
 * Controller for managing ideas connections (get ideas and get my ideas)
 */
public class IdeasController extends NextinitController {

    /**
     * Holds every page received since the last reset. Null means the next response starts a new
     * list, and canQueryMore decides whether another page may be requested.
     */
    @SuppressWarnings("unused")
    private ApiObjectModel<?> modelObject;

    /**
     * Rebuilt on each paginated response from all pages held so far, not only the newest one.
     */
    private Idea ideas[]; // List of ideas
    private Ideas myIdeas; // My ideas
    /**
     * Cleared at the start of every completion and set again only from a paginated response. It
     * stays false after errors and after non-paginated responses.
     */
    private boolean hasMoreIdeasToDownload;

    /**
     * UI interaction
     */
    private UI ui;

    /**
     * onConnectionStart calls loading, while connection errors, null data and exceptions during
     * completion call downloadIdeasError. Any non-null response data leads to
     * downloadIdeasComplete.
     */
    public interface UI {
        public void loading();
        public void downloadIdeasComplete();
        public void downloadIdeasError(String text);
    }

    /**
     * Sent as the limit and used as the divisor for the tracking value.
     */
    private static final int batchSize = 10;
    private int offset = 0;

    private MyIdeasConnection connectionMyIdeas; // Get my ideas
    private IdeasConnection connectionIdeas; // Get ideas
    private String searchString;
    private String filter;

    /**
     * Reads the fields as they are when the event is tracked. For example, filter "SUPPORTED" with
     * search "solar" gives the label "SUPPORTED|solar", and offset 20 gives the value 20 / 10 = 2.
     */
    private EventTrackingHelper.NXTEventTrackerConfiguratorProtocol eventConfigurator = new EventTrackingHelper.NXTEventTrackerConfiguratorProtocol() {
        @Override
        public TrackingManager.NXTTrackerEventConfiguration getEventConfigurationTrackerEventForEventType(EventTrackingHelper.EventType eventType) {
            return new TrackingManager.NXTTrackerEventConfigurationBuilder()
                    .setCategory(eventType.getCategory())
                    .setAction(eventType.getAction())
                    .setLabel(TextUtils.isEmpty(searchString) ? filter : filter + "|" + searchString)
                    .setValue(offset / batchSize).build();
        }
    };

    /**
     * The activity must implement UI, or the cast throws ClassCastException.
     */
    public IdeasController(Activity activity) {
        super(activity);
        ui = (UI)activity;
    }

    public IdeasController(Fragment fragment) {
        super(fragment);
        ui = (UI)fragment;
    }

    public boolean downloadIdeas(String word, String organizationsIDs) {
        return downloadIdeas(word, organizationsIDs, false);
    }

    /**
     * A request goes out for the first page, while no pages are held, when the last page allows
     * more, or when forced. For example, after a page with canQueryMore false at offset 10, the
     * call returns false unless forceDownload is set.
     */
    public boolean downloadIdeas(String word, String organizationsIDs, boolean forceDownload) {
        boolean downloaded = false;
        if (offset == 0 || this.modelObject == null || this.modelObject.canQueryMore() || forceDownload) {
            if (forceDownload) {
                this.modelObject = null;
                this.offset = 0;
            }

            // Cancels any request still running, so that its response cannot merge into the list
            // after the new one.
            if (connectionIdeas != null)
                connectionIdeas.cancel();

            boolean performingSearch = !TextUtils.isEmpty(word);

            connectionIdeas = new IdeasConnection(getContext(), this, performingSearch, word);
            connectionIdeas.configureCredentials();

            // Stored before trackEvent, because the tracking label reads it.
            searchString = word;
            if (!TextUtils.isEmpty(filter))
                connectionIdeas.addParameterGet("status", filter);
            connectionIdeas.addParameterGet("offset", String.valueOf(offset));
            connectionIdeas.addParameterGet("limit", String.valueOf(batchSize));

            if (organizationsIDs != null && !TextUtils.isEmpty(organizationsIDs))
                connectionIdeas.addParameterGet("organizations", organizationsIDs);

            EventTrackingHelper.trackEvent(performingSearch ?
                    EventTrackingHelper.EventType.EventTrackingTypeIdeaSearch :
                    EventTrackingHelper.EventType.EventTrackingTypeIdeaPaginate, eventConfigurator);
            connectionIdeas.request();
            downloaded = true;
        }

        return downloaded;
    }

    public boolean hasMoreIdeasToDownload() {
        return hasMoreIdeasToDownload;
    }

    /**
     * Results arrive as an Ideas object in onConnectionComplete and fill myIdeas.
     */
    public void downloadMyIdeas() {

        if (connectionMyIdeas != null)
            connectionMyIdeas.cancel();

        connectionMyIdeas = new MyIdeasConnection(getContext(), this);
        connectionMyIdeas.configureCredentials();
        connectionMyIdeas.request();
    }


    @Override
    public void onConnectionStart(
            ConnectionResponse response) {
        super.onConnectionStart(response);

        ui.loading();
    }

    @Override
    public void onNextinitConnectionError(NextinitConnectionException exception) {
        String error = NextinitResponseError.errorMessageFromException(this.getContext(), exception);
        ui.downloadIdeasError(error);
    }

    @Override
    public void onConnectionComplete(ConnectionResponse response) {

        hasMoreIdeasToDownload = false;

        try {
            // Exceptions from the base handling or from the casts below are caught and reported as
            // the generic error.
            super.onConnectionComplete(response);

            // Obtenemos la lista de ideas
            if (response.getData()!=null) {
                if (response.getData() instanceof ApiObjectModel) {
                    ApiObjectModel<?> paginatedObject = (ApiObjectModel<?>)response.getData();

                    // Prepending the held pages makes the new object contain the whole list so
                    // far. After a reset modelObject is null, and the response starts a fresh
                    // list.
                    if (this.modelObject!=null) {
                        ((ApiObjectModel) paginatedObject).prependModelObject(this.modelObject);
                    }

                    this.modelObject = paginatedObject;
                    List<?> ideasList = this.modelObject.getItems();
                    this.ideas = ideasList.toArray(new Idea[ideasList.size()]);
                    this.hasMoreIdeasToDownload = this.modelObject.canQueryMore();
                    // Points to the next page. For example, a batch that starts at 10 with 10
                    // items sets offset to 20.
                    this.offset = this.modelObject.getBatchStartOffset() + this.modelObject.getBatchSize();
                } else if (response.getData() instanceof IdeasContainer) {
                    this.modelObject = null;
                    this.ideas = ((IdeasContainer)response.getData()).getAllIdeas();
                } else if (response.getData() instanceof Ideas) {
                    this.modelObject = null;
                    this.myIdeas = (Ideas)response.getData();
                }

                // Hay ideas
                ui.downloadIdeasComplete();
            } else {
                ui.downloadIdeasError(getContext().getString(R.string.info_error));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ui.downloadIdeasError(getContext().getString(R.string.info_error));
        }

    }


    public boolean hasIdeas() {
        return ideas!=null && ideas.length>0;
    }

    public boolean hasMyIdeas() {
        return myIdeas!=null && myIdeas.getMines()!=null && myIdeas.getMines().length>0;
    }

    public boolean isPerformingIdeasRequest() {
        // Only the idea-list request is checked, not the my-ideas request.
        return this.connectionIdeas!=null && this.connectionIdeas.isActive();
    }

    public ApiObjectModel<Idea> getPaginatedObject() {
        return (ApiObjectModel<Idea>)modelObject;
    }

    public Idea[] getIdeas() {
        return ideas;
    }

    public void setIdeas(Idea[] ideas) {
        this.ideas = ideas;
    }

    public Ideas getMyIdeas() {
        return myIdeas;
    }

    public void setMyIdeas(Ideas myIdeas) {
        this.myIdeas = myIdeas;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        // Resets only when the new filter is null or differs ignoring case. For example, switching
        // from "supported" to "SUPPORTED" keeps the offset and the held pages.
        if (filter == null || !filter.equalsIgnoreCase(this.filter)) { resetOffset(); }
        this.filter = filter;
    }

    /**
     * Lets the caller decide whether the held pages and offset are dropped, whatever the filter
     * value.
     */
    public void setFilter(String filter, boolean resetOffset) {
        if (resetOffset) { resetOffset(); }
        this.filter = filter;
    }

    /**
     * The next downloadIdeas starts at offset 0, and its response begins a new list instead of
     * being appended.
     */
    public void resetOffset() {
        modelObject = null;
        offset = 0;
    }

}
