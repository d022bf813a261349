/*
 * Shows the user's own ideas in a grid under a challenge banner that holds a search box.
 * `IdeasController` downloads the data and calls back `downloadIdeasComplete` or
 * `downloadIdeasError`. Each successful download builds a fresh adapter, reapplies any typed
 * search text and installs scroll handling. A tap on a cell opens the idea detail screen with the
 * currently visible ideas and a shared image transition, and `intentDetail` stays set until the
 * next `onResume` to block repeat launches.
 */
package com.syreno.nextinit.ideas;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;

import com.valrodex.bitmap.util.Utils;
import com.framework.library.util.Functions;
import com.framework.library.view.ButtonStates;
import com.framework.library.view.NXTGridView;
import com.syreno.nextinit.NXTPullToRefreshFragment;
import com.syreno.nextinit.R;
import com.syreno.nextinit.challenges.banner.NXTChallengeBannerContainer;
import com.syreno.nextinit.helpers.IntentHelper;
import com.syreno.nextinit.helpers.NXTTransitionHelper;
import com.syreno.nextinit.ideas.detail.IdeaDetailActivity;
import com.syreno.nextinit.managers.TrackingManager;
import com.syreno.nextinit.model.Idea;
import com.syreno.nextinit.model.Ideas;
import com.syreno.nextinit.util.footer.CreateIdeaListener;

import java.util.List;

public class MyIdeasFragment extends NXTPullToRefreshFragment implements SwipeRefreshLayout.OnRefreshListener, IdeasController.UI{
	
	private NXTChallengeBannerContainer challengeContainer;
	private IdeasController controller;
	private MyIdeasAdapter mAdapter;
	private NXTGridView gridView;
	private EditText searchBox;
	private boolean myIdeas = false;
	private int mRowSize;
	private Intent intentDetail;
	private String filter;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pixel height of a grid row, also used as the cell width when computing the column count.
		mRowSize = getResources().getDimensionPixelSize(R.dimen.ideas_gridview_row_height);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_ideas, null);
		
		loadErrorView(rootView);
		loadLoader(rootView);
		
		challengeContainer = new NXTChallengeBannerContainer(getChildFragmentManager());
		challengeContainer.loadFromId(context, R.layout.layout_challenge_banner);
		
		gridView = (NXTGridView) rootView.findViewById(R.id.listview);
		// The banner, with its search box, scrolls as the grid's header.
		gridView.addHeaderView(challengeContainer.getRootView());
		gridView.setOnItemClickListener(itemClickListener);
		loadPullToRefreshLayoutFromRootView(rootView);
		this.setRefreshViewOffset(inflater.getContext().getResources().getDimensionPixelSize(R.dimen.pull_to_refresh_separation_start_end));
		
		// The search box lives inside the header view, not in the fragment layout.
		searchBox = (EditText) challengeContainer.getRootView().findViewById(R.id.search_box);
		searchBox.addTextChangedListener(new OnSearchFilterListener());
				
		// Iniciar el controlador
		controller = new IdeasController(this);
		controller.setFilter(filter);
		ButtonStates newIDea = (ButtonStates) rootView.findViewById(R.id.footer_button);
		newIDea.setOnClickListener(new CreateIdeaListener());
		
		return rootView;
	}
	
	/**
	 * Iniciar el fragment
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		TrackingManager.trackView("MyIdeas", getActivity().getApplicationContext());
		
		// The first load shows the full loading view; later resumes refresh through the
		// pull-to-refresh path instead.
		if (!controller.hasMyIdeas()) {
			super.showLoading();
			controller.downloadMyIdeas();
		} else {
			onRefresh();
		}
		
		// Clears the guard set by a cell tap, so taps work again after returning from the detail
		// screen.
		intentDetail = null;
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

	}
	
	@Override
	public void onRefresh() {
		// Starts the download before the base class updates its refresh state.
		controller.downloadMyIdeas();
		super.onRefresh();
	}

	/**
	 * Cargando datos del servicio
	 */
	@Override
	public void loading() {
		hideErrorView();
	}
	
	/**
	 * Descarga completa sin errores, cargar datos
	 */
	@Override
	public void downloadIdeasComplete() {
		// `getActivity` is null once the fragment is detached, so late callbacks are ignored.
		if (getActivity() != null) {
			hideLoading();
			hideErrorView();
			setHidesDefaultLoading(true);
			
			Idea[] ideas = controller.getMyIdeas().getMines();
				
			// A new adapter is built on every download; any filter text that is already typed
			// is applied to it again once it is set.
			mAdapter = new MyIdeasAdapter(getActivity().getLayoutInflater(), ideas, searchBox, getActivity());
			// The column count needs the grid's measured width, which exists only after layout.
			gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				
				@SuppressWarnings("deprecation")
				@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
				public void onGlobalLayout() {
					if (mAdapter != null && mAdapter.getNumColumns() == 0) {
						// Example: width 1080 and row size 350 give 3 columns; a width of 0 before
						// layout gives 0, so the listener stays registered and tries again.
						final int numCols = (int) Math.floor(gridView.getWidth() / mRowSize);
						if (numCols > 0) {
							mAdapter.setNumColumns(numCols);
							mAdapter.setItemHeight(mRowSize);
							
							// `removeOnGlobalLayoutListener` exists from Jelly Bean on; older
							// versions need the deprecated name.
							if (Utils.hasJellyBean()) {
								gridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							} else {
								gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							}
						}
					}
				}
			});
			
			gridView.setAdapter(mAdapter);
			// Text typed before this download finished is applied to the new adapter.
			if (searchBox.getText().length() > 0) {
				mAdapter.getFilter().filter(searchBox.getText().toString());
			}
			gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
				
				public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Any drag or fling hides the soft keyboard that the search box may have
                    // opened.
                    if (scrollState != SCROLL_STATE_IDLE) {
                        Functions.hideKeyboard(view.getContext(), view);
                    }
                    if (mAdapter != null) {
                    	mAdapter.setScrolling(scrollState != SCROLL_STATE_IDLE);
                    }
				}
				
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// While the header is at the top, the refresh indicator is placed below the
					// search box; once it scrolls away, the indicator returns to offset 0.
					if (firstVisibleItem == 0) {
						setRefreshViewOffset(searchBox.getBottom());
					} else {
						setRefreshViewOffset(0);
					}
				}
			});
		}
	}

	/**
	 * Error al cargar datos del servicio
	 */
	@Override
	public void downloadIdeasError(String mensaje) {
		if (getActivity() != null) {
			hideLoading();
			showErrorView(mensaje);
		}
	}
	
	// -------------------------------------------------- Listener acciones ------------------------------------------------------
	
	/**
	 * Listener para el click de uno de los elementos proyecto
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	
			// A non-null `intentDetail` means a launch is already in progress, so further taps are
			// dropped.
			if (intentDetail == null && mAdapter != null) {
				List<Idea> listIdeas = mAdapter.getDataVisible();
				Idea[] ideas = listIdeas.toArray(new Idea[listIdeas.size()]);
				// Converts the grid position into an index into the visible list by removing the
				// leading header cells.
				final int i = position - gridView.getNumColumns(); 
				intentDetail = new Intent(getActivity(), IdeaDetailActivity.class);
				// The detail screen receives the filtered list, not the full download, so the
				// index matches what was shown.
				intentDetail.putExtra("extra_ideas", new Ideas(ideas));
				intentDetail.putExtra("extra_item_position", i);
				intentDetail.putExtra("extra_show_detail", true);
				
				View imgView = view.findViewById(R.id.idea_image);
				View[] views = new View[] { imgView };
				
				// Builds the shared-element pair for the tapped image from the same transition
				// type that the adapter applies to each row image.
				Pair<View, String>[] pair = NXTTransitionHelper.getViewsTransitionName(getActivity(),
						NXTTransitionHelper.NXTTransition.IDEA_LIST_TO_DETAIL_IMAGE, i, views, null);
				
				IntentHelper.launchActivityFromViewWithTransition(getActivity(), pair, intentDetail);
			}
		}
	};
	
	/**
	 * Filtrar lista de proyectos según el texto introducido en la caja de texto
	 */
	public class OnSearchFilterListener implements TextWatcher {
		 
	    public void afterTextChanged(Editable arg0) {}
	 
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	 
	    /**
	     * Every text change refilters the current adapter; before the first download the adapter
	     * is null and the text is applied later in `downloadIdeasComplete`.
	     */
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	    	if (myIdeas) {
				if (mAdapter != null) {
					
					mAdapter.getFilter().filter(s.toString());
				}
			} else {
				if (mAdapter != null) {
					mAdapter.getFilter().filter(s.toString()); 
				}
			}
	    }
	}
}
