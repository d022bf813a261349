/*
 * Shows a list of ideas as grid cells with a title, an image and a funding percentage, and filters
 * them by title. The full `data` array is never changed, while `dataVisible` holds the rows
 * actually shown and is rebuilt by the filter. Positions below `mNumColumns` are blank 45dp spacer
 * cells, and every later position maps to `dataVisible` at `position - mNumColumns`.
 * `setScrolling` and `setItemHeight` are fed by the owning view and take effect on the next bind.
 */
package com.syreno.nextinit.ideas;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.framework.library.util.Functions;
import com.framework.library.view.ManagedImageView;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.syreno.nextinit.R;
import com.syreno.nextinit.helpers.NXTTransitionHelper;
import com.syreno.nextinit.model.Idea;
import com.syreno.nextinit.util.NFunctions;
import com.syreno.nextinit.util.layout.ColorManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Adapter para los valores de 'idea list item'
 * 
 */
public class MyIdeasAdapter extends BaseAdapter implements Filterable {
	
    /**
     * Kept to inflate rows and to reach resources in every bind.
     */
    private LayoutInflater inflater;
    /**
     * Unfiltered source that every filter pass starts from, so clearing the search restores all
     * ideas.
     */
    private Idea[]  data;
    /**
     * Mutable list that `publishResults` refills in place, so callers holding the list from
     * `getDataVisible` see each filter result.
     */
    private List<Idea> dataVisible;
    private Context context;
    private Drawable drawableDefault;
	/**
	 * Caches the child views of one inflated row in the row's tag, so a recycled row skips its
	 * `findViewById` lookups.
	 */
	static class ViewHolder {
		TextView title;
		ManagedImageView imageIdea;
		RelativeLayout pieSection;
		TextView percent;
		CircularProgressView pieGraphBig;
		CircularProgressView pieGraphSmall;
		ManagedImageView myidea_pieback;
		ImageView sombra_superior;
		ImageView editar;
	}
	
	 /**
	  * Height passed to `NFunctions.getUrl` when building each image URL; 0 until `setItemHeight`
	  * is called.
	  */
	 private int mItemHeight = 0;
	 private int mNumColumns = 0;
	 private AbsListView.LayoutParams mRowLayoutParams;
	 /**
	  * Forwarded to each row image before its download starts.
	  */
	 private boolean scrolling;
    
    /**
     * Generar un nuevo adapter con los parámetros indicados
     * 
     * @param inflater
     * @param data
     * @param searchBox
     * @param context
     */
    public MyIdeasAdapter(LayoutInflater inflater, Idea[] data, EditText searchBox, Context context) {
    	// `searchBox` is not stored; filtering is driven through `getFilter`.
    	this.inflater = inflater;
    	this.data = data;
    	this.drawableDefault = inflater.getContext().getResources().getDrawable(R.drawable.bg_idea_list);
    	mRowLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
 
    	// A copy, so the filter's clear and add calls never touch `data`.
    	this.dataVisible = new ArrayList<Idea>(Arrays.asList(data));
    	this.context = context;
    }

    /**
     * El número total de registros a mostrar en la lista
     */
    public int getCount() {

    	// Spacer cells are counted on top of the visible ideas.
    	return dataVisible.size() + mNumColumns;
    }
    
    public void setScrolling(boolean scrolling) {
		this.scrolling = scrolling;
	} 

    /**
     * Convertir en un elemento de la listview
     */
    public Object getItem(int position) {	
    	// Spacer positions have no item and return null.
    	return position < mNumColumns ? null : dataVisible.get(position - mNumColumns);        
    }
    
    /**
     * Obtener el identificador para la posición indicada
     */
    public long getItemId(int position) {
    	// Idea ids are their index in `dataVisible`.
    	return position < mNumColumns ? 0 : position - mNumColumns;
    }

    /**
     * Two view types keep spacer views and inflated rows in separate recycle pools, so the row
     * branch never gets a bare `View` without a `ViewHolder` tag.
     */
    public int getViewTypeCount() {
      return 2;
    }

    public int getItemViewType(int position) {
      // Type 1 is a spacer and type 0 is an idea row.
      return (position < mNumColumns) ? 1 : 0;
    }

    public boolean hasStableIds() {
      return true;
    }
      
    /**
     * Obtener la vista asociada a la posición indicada
     */
	public View getView(int position, View convertView, ViewGroup parent) {
		// Spacer branch: a plain empty view 45dp high.
		if (position < mNumColumns) {
			if (convertView == null) {
				convertView = new View(inflater.getContext());
			}
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						Functions.dipToPixels(inflater.getContext(),
						45)));
		} else {
			ViewHolder viewHolder = null;

			// Inflate and cache children only for a new row; recycled rows reuse the `ViewHolder`
			// stored in their tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.layout_my_idea_list_item, parent, false);
				
				convertView.setLayoutParams(mRowLayoutParams);
				viewHolder = new ViewHolder();
				viewHolder.title = (TextView) convertView.findViewById(R.id.idea_title);
				viewHolder.imageIdea = (ManagedImageView) convertView.findViewById(R.id.idea_image);
				viewHolder.pieSection = (RelativeLayout) convertView.findViewById(R.id.myideas_percentsection);
				viewHolder.percent = (TextView) convertView.findViewById(R.id.myideas_percent);
				viewHolder.pieGraphBig = (CircularProgressView) convertView.findViewById(R.id.piegraph_big);
				viewHolder.pieGraphSmall = (CircularProgressView) convertView.findViewById(R.id.piegraph_small);
				viewHolder.myidea_pieback = (ManagedImageView) convertView.findViewById(R.id.myidea_pieback);
				viewHolder.editar = (ImageView) convertView.findViewById(R.id.myidea_image_marco_proyecto);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// `MATCH_PARENT` is -1 and `WRAP_CONTENT` is -2, so this only turns a `WRAP_CONTENT`
			// height (-2 < -1) back into `MATCH_PARENT`.
			if (convertView.getLayoutParams().height < mRowLayoutParams.height) {
				convertView.getLayoutParams().height = mRowLayoutParams.height;
			}
			
			// Tags the image with a transition name derived from the position, so the detail
			// screen can animate from it.
			NXTTransitionHelper.configureViewTransition(inflater.getContext(), viewHolder.imageIdea, NXTTransitionHelper.NXTTransition.IDEA_LIST_TO_DETAIL_IMAGE, position, 0);
			Idea idea = dataVisible.get(position - mNumColumns);
			
			viewHolder.title.setText(idea.getTitle());
			
			// Only the first image is used; with no images the URL stays empty.
			String url = "";
			if (idea.getImages()!= null && !idea.getImages().isEmpty()) {
				url = idea.getImages().get(0).getUrl();
			}
			viewHolder.imageIdea.setScrolling(scrolling);
			viewHolder.imageIdea.download(NFunctions.getUrl(url, mItemHeight), drawableDefault);
			// Drafts hide the funding pie and show the edit frame instead; any other status does
			// the reverse.
			if (idea.getStatus().compareTo("DRAFT") == 0) {
				viewHolder.pieSection.setVisibility(View.GONE);
				viewHolder.editar.setVisibility(View.VISIBLE);
			} else {
				viewHolder.pieSection.setVisibility(View.VISIBLE);
				viewHolder.editar.setVisibility(View.GONE);
			}
			
			//Calcular el porcentaje de recaudación teniendo en cuenta el pledged y el goal
			float pladged = Float.valueOf(idea.getPledged());
			// Example: pledged 150 against goal 100 is clamped to 100 and shows "100%"; pledged
			// 37.5 against goal 100 gives 37.5, truncated to "37%".
			float goal = Float.valueOf(idea.getGoal());

			//Si el pledged > goal utilizar como valor de pledged el goal para poder pintar en la circular progress el total (360º)
			if (pladged > goal ) {
				pladged = goal;
			}
			// With a goal of 0 and a non-negative pledged value, the clamp sets pledged to 0, so
			// 0/0 gives NaN and `intValue` shows "0%".
			float percent = ((pladged / goal) * 100);
			int perc = Float.valueOf(percent).intValue();
			viewHolder.percent.setText(perc + "%");
			// The pie itself is drawn from the idea and the corporate color, not from `perc`.
			NFunctions.updatePieGraph(viewHolder.pieGraphBig, viewHolder.pieGraphSmall, idea, ColorManager.getCorporateColor(inflater.getContext()), -1);
			viewHolder.myidea_pieback.loadResource(R.drawable.plantilla_mask,inflater.getContext());
		}
		return convertView;

	}

	/**
	 * Filtro de la lista de ideas por título
	 */
	@Override
	public Filter getFilter() {
		// `Filter` runs `performFiltering` on a worker thread and `publishResults` on the UI
		// thread, so only `publishResults` touches the list the adapter displays.
		return new Filter() {

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Replacing the contents in place keeps the same list object as the one handed out
				// by `getDataVisible`.
				dataVisible.clear();
                dataVisible.addAll((ArrayList<Idea>) results.values);
                MyIdeasAdapter.this.notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
	            FilterResults oReturn = new FilterResults();

	            // An empty or null constraint restores every idea.
	            if (TextUtils.isEmpty(constraint)) {
	                oReturn.values = new ArrayList<Idea>(Arrays.asList(data));
	                oReturn.count = data.length;
	            } else {
					ArrayList<Idea> newRows = new ArrayList<Idea>();
					for (Idea row : data) {
						// `Pattern.quote` makes the text literal, so "a.b" matches only "a.b".
						// With `CASE_INSENSITIVE` this is a substring match that ignores case,
						// e.g. "sol" matches "Solar Panel".
						if (Pattern.compile(Pattern.quote(constraint.toString()), Pattern.CASE_INSENSITIVE).matcher(row.getTitle()).find()) {
							newRows.add(row);
						}
					}
					oReturn.values = newRows;
					oReturn.count = newRows.size();
	            }
	            
	            return oReturn;
			}
		};

	}
	
	public void setItemHeight(int height) {
		// Redraws only when the height really changes, so repeated layout passes with the same
		// size cause no extra refresh.
		if (height != mItemHeight) {
			mItemHeight = height;
			notifyDataSetChanged();
		}
	}

	public void setNumColumns(int numColumns) {
		// La cabecera de columnas está desactivada: el número de columnas no se aplica
	}

	public int getNumColumns() {
		return mNumColumns;
	}

	public List<Idea> getDataVisible() {
		return dataVisible;
	}
}
