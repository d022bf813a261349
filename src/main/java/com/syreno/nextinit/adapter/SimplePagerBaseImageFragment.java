/*
 * Shows one pager page holding a single downloaded image, reading its URL and an optional
 * transition index from the fragment arguments. onCreate reads the arguments before onCreateView
 * uses them, and the placeholder drawable is passed to the download as its default.
 */
package com.syreno.nextinit.adapter;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.framework.library.view.ManagedImageView;
import com.syreno.nextinit.R;
import com.syreno.nextinit.helpers.NXTTransitionHelper;
import com.syreno.nextinit.helpers.NXTTransitionHelper.NXTTransition;

public class SimplePagerBaseImageFragment extends Fragment {
	
	String imageURL;
	int transitionIndex;
	
	Drawable drawableDefault;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle arguments = getArguments();
		// The URL is stored as a Serializable extra under "extra_image_url", so it is read back
		// with getSerializable and cast.
		imageURL = (String)arguments.getSerializable("extra_image_url");
		// -1 means no index was supplied, and onCreateView then skips the transition setup.
		transitionIndex = arguments.getInt("NXT_extra_transition_index",-1);
		drawableDefault = getResources().getDrawable(R.drawable.bg_idea_list);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View frag = inflater.inflate(R.layout.simple_page_adapter_imageview_fragment, null, false);
		
		ManagedImageView image = (ManagedImageView) frag.findViewById(R.id.image);
		if(transitionIndex != -1)
			NXTTransitionHelper.configureViewTransition(inflater.getContext(),image, NXTTransition.IDEA_LIST_TO_DETAIL_IMAGE, transitionIndex, 0);
		
		image.download(imageURL, drawableDefault);
		
		return frag;
	}

}
