/*
 * Drives the documents section of an idea screen by finding its views, switching between a spinner
 * and the list, and showing or hiding the whole section from the document count and the add
 * permission. The nested ViewHolder caches one row's views and builds a file-type icon: a font
 * glyph is drawn into a bitmap, then stacked as a gray base with a corporate-colored copy that is
 * clipped from the bottom. The static helper sets a ListView's height to the total of its measured
 * rows and dividers. setNumDocuments and setCanAddDocuments both write the root's visibility, so
 * whichever runs last wins.
 */
package com.syreno.nextinit.ideas.detail.Documents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.framework.library.view.ButtonStates;
import com.framework.library.view.NXTClippedManagedImageView;
import com.shifz.fontawesomeiconview.FAIcon;
import com.syreno.nextinit.R;
import com.syreno.nextinit.util.layout.ColorManager;

public class NXTIdeaDocumentsView {

    private final View root;
    private final ListView list;
    private final TextView listTitle;
    private final ButtonStates addDocumentBtn;
    private final TextView  documentMaxSize;
    private final ProgressBar progressBar;

    /**
     * Uses the documents container as the root when the given view holds one, else the given view
     * itself; every later lookup searches under that root. The layout must contain a progressBar,
     * since its drawable is tinted right away and a missing view throws NullPointerException here.
     */
    public NXTIdeaDocumentsView(View root) {
        View cont = root.findViewById(R.id.idea_documents_container);
        if(cont != null) {
            this.root = cont;
        } else {
            this.root = root;
        }

        list = (ListView) this.root.findViewById(R.id.document_list_view);
        listTitle = (TextView) this.root.findViewById(R.id.document_list_view_title);
        addDocumentBtn = (ButtonStates) this.root.findViewById(R.id.document_add_btn);
        documentMaxSize = (TextView) this.root.findViewById(R.id.document_max_size);
        progressBar = (ProgressBar) this.root.findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable()
                .setColorFilter(ColorManager.getCorporateColor(root.getContext()), PorterDuff.Mode.SRC_IN);
    }

	public void setListViewAdapter(BaseAdapter adapter){
		list.setAdapter(adapter);
	}

    public ListView getList(){
        return list;
    }

    /**
     * The cast requires the list's adapter to be a BaseAdapter. If header or footer views were
     * added, ListView returns a wrapping adapter and the cast fails.
     */
    public BaseAdapter getListAdapter(){
        return (BaseAdapter)list.getAdapter();
    }

    public TextView getListTitle(){
        return listTitle;
    }

    public ButtonStates getAddDocumentBtn(){
        return addDocumentBtn;
    }

    public TextView getDocumentMaxSizeTextView(){
        return documentMaxSize;
    }

    /**
     * Only the spinner, list and title are switched; the add button and max-size text keep their
     * visibility.
     */
    public void showLoading(){
        progressBar.setVisibility(View.VISIBLE);
        list.setVisibility(View.GONE);
        listTitle.setVisibility(View.GONE);
        progressBar.animate();
    }

    public void hideLoading(){
        progressBar.setVisibility(View.GONE);
        list.setVisibility(View.VISIBLE);
        listTitle.setVisibility(View.VISIBLE);
    }

    /**
     * Only zero hides the whole section; any other count, negatives included, shows it.
     */
    public void setNumDocuments(int numDocuments){
        boolean hasDocuments = numDocuments == 0 ? false : true;
        root.setVisibility(hasDocuments ? View.VISIBLE : View.GONE);
    }

    /**
     * The max-size text copies the button's visibility. This method can make the root visible but
     * never hides it, so with zero documents and adding allowed, the section shows only if this
     * runs after setNumDocuments.
     */
    public void setCanAddDocuments(boolean canAddDocuments){
        addDocumentBtn.setVisibility(canAddDocuments ? View.VISIBLE : View.GONE);
        documentMaxSize.setVisibility(addDocumentBtn.getVisibility());

        if(canAddDocuments)
            root.setVisibility(View.VISIBLE);
    }

	/**
	 * Holds one row's views, found once per row view; a field is null when the row layout lacks
	 * that id.
	 */
	public static class ViewHolder {

        public final TextView name;
        public final TextView date;
        public final TextView size;
        public final ImageView delete;
        public final NXTClippedManagedImageView docType;
        public final TextView downloadPercent;

        public ViewHolder(View v) {
            name = (TextView) v.findViewById(R.id.doc_name);
            date = (TextView) v.findViewById(R.id.doc_date);
            size = (TextView) v.findViewById(R.id.doc_size);
            delete = (ImageView) v.findViewById(R.id.doc_delete);
            docType = (NXTClippedManagedImageView) v.findViewById(R.id.doc_type);
            downloadPercent = (TextView) v.findViewById(R.id.doc_download_percent);
        }

        /**
         * Matches case-insensitively, first match wins. "IMAGE/PNG" becomes "image/png" and yields
         * the image icon. Order matters: "text/markdown" is caught by the "text/" test before the
         * suffix tests.
         */
        public FAIcon FAIconForFiletype(String fileType){
            if (!TextUtils.isEmpty(fileType)) {
                String type = fileType.toLowerCase();

                //Images
                if (type.startsWith("image/"))
                    return FAIcon.FA_FILE_IMAGE_O;

                //Audio
                if (type.startsWith("audio/"))
                    return FAIcon.FA_FILE_AUDIO_O;

               //Video
                if (type.startsWith("video/"))
                    return FAIcon.FA_FILE_VIDEO_O;

               //PDF
                if (type.equals("application/pdf"))
                    return FAIcon.FA_FILE_PDF_O;

                //2003 or older Word
                if (type.equals("application/msword"))
                    return FAIcon.FA_FILE_WORD_O;

                //Excel
                if (type.startsWith("application/vnd.ms-excel"))
                    return FAIcon.FA_FILE_EXCEL_O;

                // The prefix covers every spreadsheetml subtype, such as the sheet and template
                // types.
                if (type.startsWith("application/vnd.openxmlformats-officedocument.spreadsheetml"))
                    return FAIcon.FA_FILE_EXCEL_O;

                //Powerpoint
                if (type.startsWith("application/vnd.ms-powerpoint"))
                    return FAIcon.FA_FILE_POWERPOINT_O;

                if (type.startsWith("application/vnd.openxmlformats-officedocument.presentationml"))
                    return FAIcon.FA_FILE_POWERPOINT_O;

                //Word
	            if (type.startsWith("application/msword"))
		            return FAIcon.FA_FILE_WORD_O;

                // Reached only for types not already matched above, since the exact msword test
                // returns first.
                if (type.startsWith("application/vnd.ms-word"))
                    return FAIcon.FA_FILE_WORD_O;

                if (type.startsWith("application/vnd.openxmlformats-officedocument.wordprocessingml"))
                    return FAIcon.FA_FILE_WORD_O;

                //Zip
                if (type.equals("application/x-7z-compressed"))
                    return FAIcon.FA_FILE_ZIP_O;
                // Archive types are compared exactly, so a parameter such as "; charset" after the
                // type falls through to the generic icon.
                if (type.equals("application/x-rar-compressed"))
                    return FAIcon.FA_FILE_ZIP_O;
                if (type.equals("application/x-gtar"))
                    return FAIcon.FA_FILE_ZIP_O;
                if (type.equals("application/zip"))
                    return FAIcon.FA_FILE_ZIP_O;

                //Plain text
                if (type.startsWith("text/"))
                    return FAIcon.FA_FILE_TEXT;
                // Suffix tests look at the whole string, so any type ending in these letters, e.g.
                // "application/x-markdown", gets the text icon.
                if (type.endsWith("markdown"))
                    return FAIcon.FA_FILE_TEXT;
                if (type.endsWith("md"))
                    return FAIcon.FA_FILE_TEXT;
                if (type.endsWith("asc"))
                    return FAIcon.FA_FILE_TEXT;
            }

            // Null, empty or unmatched types get the generic file icon.
            return FAIcon.FA_FILE_O;
        }

        /**
         * The text size is the smaller side, e.g. 48x64 gives 48 px. Width and height must be
         * positive, or Bitmap.createBitmap throws. The typeface is loaded from assets on every
         * call.
         */
        public void assignFAIconToClipperImageView(NXTClippedManagedImageView img, String filetype, int width, int height){
            FAIcon icon = FAIconForFiletype(filetype);
            Context context = img.getContext();
            //Create bitmap
            Typeface fa = Typeface.createFromAsset(context.getAssets(), "fa.ttf");
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setTextSize(Math.min(width, height));
            paint.setTypeface(fa);
            paint.setTextAlign(Paint.Align.LEFT);
            float text_x = 0;
            // FontMetrics.top is negative (above the baseline), so negating it puts the glyph's
            // top at the bitmap's top edge.
            float text_y = -paint.getFontMetrics().top;
            // cheatCode is a resource id whose text is the glyph drawn with the icon font.
            CharSequence text = context.getText(icon.cheatCode);
            canvas.drawText(text, 0, text.length(), text_x, text_y, paint);
            Drawable drawable  = new BitmapDrawable(context.getResources(), bitmap);

           createImageClip(img, drawable);
        }

        /**
         * R.drawable.clip_drawable must be a LayerDrawable with the clip_drawable_bg and
         * clip_drawable_top layer ids, or the cast or layer replacement fails.
         */
        public void createImageClip(NXTClippedManagedImageView img, Drawable bmp){
            Context context = img.getContext();

            //Here we obtain base layer
            LayerDrawable drawable = (LayerDrawable) context.getResources().getDrawable(R.drawable.clip_drawable);

            //Set defaultImage in Base Layer
            bmp.setColorFilter(new PorterDuffColorFilter(context.getResources().getColor(R.color.chall_light_gray), PorterDuff.Mode.SRC_ATOP));
            drawable.setDrawableByLayerId(R.id.clip_drawable_bg, bmp);

            //Set this image as the clip layer with some attributes
            Drawable cmpImage = bmp.getConstantState().newDrawable().mutate();
            // The copy is mutated before filtering so this corporate tint does not spread to the
            // gray base, which shares the same constant state.
            cmpImage.setColorFilter(new PorterDuffColorFilter(ColorManager.getCorporateColor(context), PorterDuff.Mode.SRC_ATOP));

            // A ClipDrawable starts at level 0 and shows nothing. At level 5000 of 10000 the
            // bottom half of the tinted copy covers the gray base, so the level acts as a fill
            // gauge.
            ClipDrawable cDrawable = new ClipDrawable(cmpImage, Gravity.BOTTOM, ClipDrawable.VERTICAL);
            drawable.setDrawableByLayerId(R.id.clip_drawable_top, cDrawable);

            img.setImageDrawable(drawable);
        }
    }

    /**
     * Returns false and leaves the height unchanged when there is no adapter. Three rows of 60 px
     * with a 2 px divider give 180 + 2*2 = 184.
     */
    public static boolean setListViewHeightBasedOnItems(ListView listView) {

        boolean result = false;

        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            int numberOfItems = listAdapter.getCount();

            // Get total height of all items.
            int totalItemsHeight = 0;
            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                // A null convertView makes the adapter build a fresh view for every item, so each
                // row is measured without reuse.
                View item = listAdapter.getView(itemPos, null, listView);
                // Zero specs mean UNSPECIFIED with size 0, so each row reports its preferred
                // height regardless of the list's width.
                item.measure(0, 0);
                totalItemsHeight += item.getMeasuredHeight();
            }

            // Get total height of all item dividers.
            int totalDividersHeight = listView.getDividerHeight() *
                    (numberOfItems - 1);

            // Set list height.
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalItemsHeight + totalDividersHeight;
            listView.setLayoutParams(params);
            // Setting the params on their own does not trigger a new layout pass, so one is
            // requested explicitly.
            listView.requestLayout();

            result = true;
        }

        return result;
    }
}
