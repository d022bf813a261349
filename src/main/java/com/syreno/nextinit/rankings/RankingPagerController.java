/*
 * Downloads ranking batches from the server and keeps the accumulated list for each ranking type.
 * One Rankings object per type is stored in index order. Each request asks for the batch after the
 * items already stored. On completion the new batch is joined behind the stored items and saved
 * back under the type of the last request. Results and failures reach the screen through the UI
 * callbacks.
 */
package com.syreno.nextinit.rankings;

import android.support.v4.app.Fragment;

import com.framework.library.model.ConnectionResponse;
import com.syreno.nextinit.R;
import com.syreno.nextinit.connection.NextinitConnectionException;
import com.syreno.nextinit.connection.RankingConnection;
import com.syreno.nextinit.controller.NextinitController;
import com.syreno.nextinit.helpers.SharedPreferencesManager;
import com.syreno.nextinit.model.NextinitResponseError;
import com.syreno.nextinit.model.Rankings;
import com.syreno.nextinit.util.Constants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

class RankingPagerController extends NextinitController {

    public interface UI {
        void loading();
        void downloadRankingComplete();
        void downloadRankingError(String error);
    }

    private UI ui;
    private RankingConnection connection;
    /**
     * Filled for every index in internalInit, in index order, so its values line up with the pager
     * pages.
     */
    private LinkedHashMap<Rankings.type,Rankings> rankings;

    /**
     * Type of the latest request; onConnectionComplete files the response under it.
     */
    private Rankings.type currentType;

    RankingPagerController(Fragment fragment, UI ui) {
        super(fragment);
        this.ui = ui;
        internalInit();
    }

    void downloadRankings(Rankings.type type) {
        // A pending request is cancelled before a new one starts and before currentType is
        // overwritten below.
        if(this.connection != null) this.connection.cancel();

        Rankings ranking = this.rankings.get(type);
        int pageOffset = 0;
        int limit = Constants.RANKING_BATCH_SIZE;
        if(ranking != null) {
            // The next page follows the stored items: with a limit of 20, start 0 and size 20 give
            // page 1, which is sent below as offset 20.
            pageOffset = (ranking.getBatchStartOffset() + ranking.getBatchSize())/limit;
        }

        this.currentType = type;
        this.connection = new RankingConnection(getContext(), this);
        this.connection.addCookie("JSESSIONID", SharedPreferencesManager.getCookieJSessionId());
        connection.addParameterGet( "type", type.name());
        connection.addParameterGet( "o", String.valueOf(pageOffset*limit));
        connection.addParameterGet( "l", String.valueOf(limit));
        connection.request();
    }

    void onRankingTypeShown(Rankings.type index, boolean forceReload) {
        if(forceReload) {
            // A fresh empty Rankings drops the earlier items, so the request starts from the first
            // page and nothing is put in front of it.
            this.rankings.put(index, new Rankings());
        }
        // Without a forced reload, a page is downloaded only when its items were never loaded.
        if(forceReload || this.rankings.get(index).getItems() == null) {
            downloadRankings(index);
        }
    }

    @Override
    public void onConnectionStart(ConnectionResponse response) {
        super.onConnectionStart(response);
        ui.loading();
    }

    @Override
    public void onNextinitConnectionError(NextinitConnectionException exception) {
        String error = NextinitResponseError.errorMessageFromException(getContext(), exception);
        ui.downloadRankingError(error);
    }

    @Override
    public void onConnectionComplete(ConnectionResponse response) {
        try {
            super.onConnectionComplete(response);

            if (response.getData() != null) {
                if(response.getData() instanceof Rankings) {
                    Rankings ranking = (Rankings) response.getData();
                    // Computed on the new batch alone, before the earlier items are put in front
                    // of it.
                    ranking.calculateCanQueryMore();
                    Rankings prevRanking = getRankings(currentType);
                    if (prevRanking != null) {
                        // Earlier items go before the new batch, so the stored Rankings holds the
                        // whole list seen so far.
                        ranking.prependModelObject(prevRanking);
                    }
                    setRankings(currentType, ranking);
                }
                // Also reached when the data is not a Rankings, so the screen refreshes without
                // new items.
                ui.downloadRankingComplete();
            } else {
                ui.downloadRankingError(getContext().getString(R.string.info_error));
            }
        } catch(Exception ex) {
            // Any failure while handling the response, including one from the superclass, is
            // reported as the generic error.
            ex.printStackTrace();
            ui.downloadRankingError(getContext().getString(R.string.info_error));
        }
    }

    List<Integer> getRankingListTitle() {
        // Tab titles in page order; the index of each matches Rankings.TypeForIndex and the
        // adapter's title switch.
        return new ArrayList<Integer>() {{
            add(R.string.top_ranked_investors);
            add(R.string.top_users_by_ideas_posted);
            add(R.string.potential_investors_by_liquidity);
            add(R.string.top_ranked_ideas);
            add(R.string.top_ideas_for_investors);
        }};
    }

    Rankings getRankings(Rankings.type type) {
        return rankings.get(type);
    }

    private void setRankings(Rankings.type type, Rankings rankings) {
        this.rankings.put(type, rankings);
    }

    private void internalInit() {
        this.rankings = new LinkedHashMap<>();
        // Each index gets an empty Rankings up front, so getRankings finds an entry for any type
        // reached through TypeForIndex.
        for(int i=0; i<Rankings.type.values().length; i++) {
            rankings.put(Rankings.TypeForIndex(i), new Rankings());
        }
    }

    Collection<Rankings> getRankingsAsList() {
        return rankings.values();
    }
}
