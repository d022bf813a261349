/*
 * Turns a Rankings list into rows for one ranking page and asks for more data when the user
 * scrolls near its end. Rows reuse their child views through a holder stored in the view tag. Each
 * render sets the 1-based rank, the name, the icon, and an amount chosen by the page index held in
 * title. Paging works through the inherited model and the endless scroll listener: setRanking
 * replaces the model and resets the listener when the data starts at offset zero. The listener
 * publishes an event on the bus, and RankingPagerFragment answers it by downloading the next
 * batch.
 */
package com.syreno.nextinit.rankings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.library.view.ManagedImageView;
import com.syreno.nextinit.NXTPaginatedAdapter;
import com.syreno.nextinit.R;
import com.syreno.nextinit.helpers.NXTTransitionHelper;
import com.syreno.nextinit.managers.NXTBusManager;
import com.syreno.nextinit.model.RankingData;
import com.syreno.nextinit.model.Rankings;
import com.syreno.nextinit.util.NXTEndlessScrollListener;
import com.syreno.nextinit.util.Utils;
import com.syreno.nextinit.util.layout.ColorManager;

class RankingFragmentAdapter extends NXTPaginatedAdapter<RankingData> {

    private static final int RankingResourceViewId = R.layout.layout_ranking_list_item;
    /**
     * Loaded once from resources and indexed by title, so it needs an entry for every page index.
     */
    private String[] rankingDescriptions;
    Context context;
    private int title;

    RankingFragmentAdapter(LayoutInflater inflaterInstance, Rankings data, int title, Context context) {
        this.title =title;
        this.context=context;
        this.rankingDescriptions =inflaterInstance.getContext().getResources().getStringArray(R.array.sections_ranking_array_description);
        // scrollListener is set by a field initializer, and those run before this constructor
        // body, so it is ready when setRanking resets it.
        setRanking(data);
    }

    public void setRanking(Rankings ranking) {
        this.setModel(ranking);
        // An offset of zero means a first page replaced the list, so the listener's page and item
        // counts start again from nothing.
        if(ranking.getBatchStartOffset() == 0)
            this.scrollListener.reset(0,0);
    }

    @Override
    public View getDataRow(int position, View convertView, ViewGroup viewGroup)
    {
        // Only a new row inflates and looks up its child views; a recycled row reuses the holder
        // kept in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(RankingResourceViewId, viewGroup, false);
            RankingViewHolder holder = new RankingViewHolder(convertView);
            convertView.setTag(holder);
        }
        RankingViewHolder holder = (RankingViewHolder) convertView.getTag();
        holder.render(viewGroup.getContext(), (RankingData)getItem(position), position);

        return convertView;
    }

    private class RankingViewHolder {
        ManagedImageView rankingOwnerIcon, rankingOwnerBgIcon;
        TextView rankingPosition, rankingName, rankingAmount, rankingAmountDescripcion, negative;
        ImageView profile_coin_nextInit;
        RankingViewHolder(View convertView) {
            rankingOwnerIcon = (ManagedImageView) convertView.findViewById(R.id.ranking_owner_icon);
            rankingOwnerBgIcon = (ManagedImageView) convertView.findViewById(R.id.ranking_owner_icon_bg);
            rankingPosition = (TextView) convertView.findViewById(R.id.ranking_position);
            rankingName = (TextView) convertView.findViewById(R.id.ranking_name);
            rankingAmount = (TextView) convertView.findViewById(R.id.ranking_ammount);
            rankingAmountDescripcion = (TextView) convertView.findViewById(R.id.ranking_ammount_description);
            profile_coin_nextInit = (ImageView) convertView.findViewById(R.id.profile_con_nextinit);
            negative = (TextView) convertView.findViewById(R.id.ranking_ammount_negative);
        }
        void render(Context c, RankingData rankingData, int position) {
                // Indexes 0 and 1 name the icon and the name view for this position, matching the
                // order RankingFragment passes them when it starts the profile transition.
                NXTTransitionHelper.configureViewTransition(c,rankingOwnerIcon, NXTTransitionHelper.NXTTransition.RANKING_TO_USER_PROFILE, position, 0);
                NXTTransitionHelper.configureViewTransition(c,rankingName, NXTTransitionHelper.NXTTransition.RANKING_TO_USER_PROFILE, position, 1);

            // The rank is the 1-based position, so row 0 shows 1.
            rankingPosition.setText(String.format(String.valueOf(position + 1), c.getResources().getString(R.string.ranking_position_cardinal)));

                rankingName.setText(rankingData.getRankingName());
                int corpColor = ColorManager.getCorporateColor(c);
                rankingAmount.setTextColor(corpColor);
                String currency;
                // title follows the tab order in RankingPagerController.getRankingListTitle. Pages
                // 0 and 3 show a formatted amount with a coin, pages 1 and 4 a count of ideas, and
                // page 2 a formatted balance; any other index leaves the amount text as it was.
                switch (title){
                    case 0:
                    case 3:
                        currency = Utils.currencyFormat(rankingData.getRankingAmmount());
                        Utils.addCoin(context, rankingAmount, 1.2f, corpColor, currency);
                        break;
                    case 1:
                    case 4:
                        rankingAmount.setText(rankingData.getRankingIdeas());
                        break;
                    case 2:
                        currency = Utils.currencyFormat(rankingData.getRankingBalance());
                        Utils.addCoin(context, rankingAmount, 1.2f, corpColor, currency);
                        break;
                    default:
                        break;
                }

                rankingAmountDescripcion.setTextColor(corpColor);
                rankingAmountDescripcion.setText(rankingDescriptions[title]);
                ColorManager.setImageTintDrawable(rankingOwnerBgIcon, rankingOwnerIcon, context, ColorManager.TintedImage.USER_GENERICO);
                rankingOwnerIcon.setNeedImageSquared(true);
                rankingOwnerIcon.download(rankingData.getRankingIcon());
                rankingOwnerIcon.setTintedBackground(rankingOwnerBgIcon);
        }
    }

    private NXTEndlessScrollListener scrollListener = new NXTEndlessScrollListener(){
        @Override
        public void onLoadMore(int page, int totalItemsCount) {
            // While it is registered on the bus, RankingPagerFragment downloads the next batch for
            // its current page if that ranking says more can be queried.
            NXTBusManager.publishEvent(new NXTWantsRankingUpdateEvent());
        }

        @Override
        public void onScrollNotif(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) { }
    };

    /**
     * RankingFragment installs this on its ListView so scroll positions reach the listener.
     */
    NXTEndlessScrollListener getScrollListener() {return scrollListener;};
}
