/*
 * Shows an investment screen for one idea, where the amount is picked with a seek bar or typed
 * into an edit field and a button sends it through the controller, which calls back into loading,
 * investComplete or investError. onCreate must run before onCreateView, because it builds the
 * controller from the fragment arguments that drawBasicData then reads. investAmountValue,
 * maxInvest and investStep are shared by the seek bar listener, the text watcher and the keyboard
 * handler, and each of them can rewrite the others' view. On success the serialized full idea's
 * cap is lowered by the invested amount and the activity finishes.
 */
package com.syreno.nextinit.ideas.detail.invest;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valrodex.bitmap.util.ImageCache;
import com.valrodex.bitmap.util.ImageFetcher;
import com.valrodex.bitmap.util.ImageFetcherCrop;
import com.framework.library.view.ManagedImageView;
import com.framework.library.view.TwoSizedSpannableTextView;
import com.syreno.nextinit.NextinitApplication;
import com.syreno.nextinit.NextinitBaseFragment;
import com.syreno.nextinit.R;
import com.syreno.nextinit.helpers.EventTrackingHelper;
import com.syreno.nextinit.helpers.InvestHelper;
import com.syreno.nextinit.helpers.SharedPreferencesManager;
import com.syreno.nextinit.model.FullIdea;
import com.syreno.nextinit.model.Idea;
import com.syreno.nextinit.util.NFunctions;
import com.syreno.nextinit.util.Utils;
import com.syreno.nextinit.util.layout.ColorManager;

public class IdeaDetailInvestFragment extends NextinitBaseFragment implements IdeaDetailInvestFragmentController.UI{

	private ImageFetcher mImageFetcher;
	private int mImageThumbSize;
	private View loader;
	private ScrollView scroll;

	private int investAmountValue;
	private EditText investEdit;
	private int maxInvest;
	private int investStep;
	private SeekBar seekBarAmount;
	private IdeaDetailInvestFragmentController controller;

	/**
	 * Optional; when present its idea wins over "extra_idea", and investComplete lowers its max
	 * invest after a successful investment.
	 */
	private FullIdea fullIdea;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
		controller = new IdeaDetailInvestFragmentController(this);
		// A missing "extra_max_invest" gives 0, which later makes maxInvest at most 0 in
		// drawBasicData.
		controller.setMaxInvest(bundle.getInt("extra_max_invest"));
		controller.setChallengeName(bundle.getString("extra_challenge"));

		fullIdea = (FullIdea) bundle.getSerializable("extra_full_idea");
		if(fullIdea != null)
			controller.setIdea(fullIdea.getIdea());

		// Falls back to the plain idea only when no full idea supplied one; the idea can still be
		// null here, which drawBasicData checks before using it.
		if (controller.getIdea() == null)
			controller.setIdea((Idea) bundle.getSerializable("extra_idea"));

		mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.user_icon_width);

		mImageFetcher = new ImageFetcherCrop(getActivity(), mImageThumbSize);
		mImageFetcher.clearCache();

		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), "thumbs");
		// Gives the in-memory part of the "thumbs" cache a quarter of the app's available memory.
		cacheParams.setMemCacheSizePercent(0.25f);
		mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(), cacheParams);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_idea_detail_invest, container, false);
		this.scroll = (ScrollView) rootView.findViewById(R.id.invest_idea_scroll);
		this.loader = rootView.findViewById(R.id.container_loader);
		this.investEdit = (EditText) rootView.findViewById(R.id.invest_amount_textview);

		drawBasicData(rootView);

		investEdit.addTextChangedListener(investTextWatcher);
		investEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false below lets the EditText still take focus and place the cursor;
				// the setText here also passes through investTextWatcher, so the unformatted value
				// is clamped there.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// On touch, strip the currency format from the text
					Number number = Utils.currencyParse(investEdit.getText().toString());
					if (number != null) {
						investEdit.setText(number.toString());
					}
				}
				return false;
			}
		});
		investEdit.setOnEditorActionListener(keyboardListener);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Undoes the early exit set in onPause so image loading resumes when the screen is visible
		// again.
		mImageFetcher.setExitTasksEarly(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unpauses any paused work before telling tasks to exit early, so pending loads can end,
		// then writes cached images out.
		mImageFetcher.setPauseWork(false);
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mImageFetcher.closeCache();
	}

	@Override
	public void loading() {
		loader.setVisibility(View.VISIBLE);
		Utils.setEnable(scroll, false);
	}

	@Override
	public void investComplete() {
		// The connection can answer after the fragment is detached; with no activity there are no
		// views to update and nothing to finish.
		if (getActivity() == null) {
			return;
		}
		NextinitApplication.updateDomainInfo(null);

		if(this.fullIdea != null)
			this.fullIdea.setMaxInvest(this.maxInvest - this.investAmountValue);

		EventTrackingHelper.trackEvent(EventTrackingHelper.EventType.EventTrackingTypeInvest, this.controller);

		loader.setVisibility(View.GONE);
		Utils.setEnable(scroll, true);

		Toast.makeText(getActivity(), R.string.info_success, Toast.LENGTH_SHORT).show();

		getActivity().finish();
	}

	@Override
	public void investError(String errorString) {
		if (getActivity() == null) {
			return;
		}
		loader.setVisibility(View.GONE);
		Utils.setEnable(scroll, true);

		// The controller passes null for empty, mismatched or failing responses, so those show the
		// generic error text.
		String error = errorString == null ? getString(R.string.info_error) : errorString;
		Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
	}

	private void drawBasicData(View rootView) {
		final Idea i = controller.getIdea();

		// imagen de la idea
		if (i != null && i.getImages() != null && !i.getImages().isEmpty()) {
			String image = i.getImages().get(0).getUrl();
			if (!TextUtils.isEmpty(image)) {
				ManagedImageView iv = (ManagedImageView) rootView.findViewById(R.id.idea_image);
				iv.download(NFunctions.getUrl(image, (int) getResources().getDimension(R.dimen.ideas_detail_width)), getActivity().getResources().getDrawable(R.drawable.bg_idea_list));
			}
		}

		TextView investAmount = this.investEdit;
		String measure = investAmount.getText().toString();

		Utils.addCoin(getActivity(), investAmount, 0.9f, ColorManager.getCorporateColor(context), measure);

		// The usable cap is the smaller of the user's balance and the controller's limit, floored,
		// e.g. balance 120.75 and limit 500 give 120.
		this.maxInvest = (int) Math.floor(Math.min(SharedPreferencesManager.getUserBalance(), controller.getMaxInvest()));

		seekBarAmount = (SeekBar) rootView.findViewById(R.id.seekbar_amount);
		// The step returned here is used by every later conversion between seek bar position and
		// amount.
		investStep = InvestHelper.configureInvestSteps(seekBarAmount, maxInvest);
		// investTextWatcher is only attached after drawBasicData returns, so this first text write
		// is not parsed back and clamped.
		InvestHelper.updateTextValue(seekBarAmount, investAmount, getActivity(), true, maxInvest, investStep);
		investAmountValue = InvestHelper.getInvestValueFromSeekBar(seekBarAmount, true, maxInvest, investStep);

		// Set after the initial value is read so the setup itself raises no change callbacks
		// through this listener.
		seekBarAmount.setOnSeekBarChangeListener(seekBarChangeListener);

		View button = rootView.findViewById(R.id.button_invest_idea);
		button.setOnClickListener(investIdeaClickListener);

		TextView tvTitle = (TextView) rootView.findViewById(R.id.idea_title);
		if (i != null)
			tvTitle.setText(i.getTitle());

		TwoSizedSpannableTextView tv = (TwoSizedSpannableTextView) rootView.findViewById(R.id.invest_max_allowed_label);

		TwoSizedSpannableTextView.Configuration config1 = new TwoSizedSpannableTextView.Configuration();
		TwoSizedSpannableTextView.Configuration config2 = new TwoSizedSpannableTextView.Configuration();

		config1.text = context.getString(R.string._investment_max_allowed);
		config1.fontColor = Color.BLACK;

		config2.text = Utils.currencyFormat(maxInvest);
		config2.fontColor = ColorManager.getCorporateColor(context);

		SpannableStringBuilder spanStrBuilder = Utils.addCoin(context, config1, config2, .7f, config2.fontColor, true);
		tv.setText(spanStrBuilder);
	}

	/*
	 * LISTENERS
	 */

	private View.OnClickListener investIdeaClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Sends whatever investAmountValue last held, whether the seek bar, the typed text or
			// the keyboard action set it.
			controller.investIdea(investAmountValue);
		}
	};

	private TextWatcher investTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Text that cannot be parsed leaves investAmountValue as it was.
			Number number = Utils.currencyParse(investEdit.getText().toString());
			if (number != null) {
				investAmountValue = number.intValue();
				int min = (int) SharedPreferencesManager.getDomainConfMinimunInvest();
				// Out-of-range input is pulled into [min, maxInvest]: with min 10 and maxInvest
				// 300, typing 450 rewrites the text to 300 and typing 5 rewrites it to 10; that
				// setText re-enters this watcher, which then finds the value in range and moves
				// the seek bar.
				if (investAmountValue > maxInvest || investAmountValue < min) {
					int clamped = Math.max(min, Math.min(maxInvest, investAmountValue));
					if (clamped != investAmountValue) {
						investAmountValue = clamped;
						investEdit.setText(String.valueOf(investAmountValue));
					}
				} else {
					// Only an in-range value moves the seek bar.
					InvestHelper.updateSeekBarValue(seekBarAmount, investAmountValue, maxInvest, true, getActivity(), investStep, seekBarChangeListener);
				}
			}
		}
	};

	/**
	 * Handles the keyboard's done action: drops focus, hides the keyboard and reformats the typed
	 * amount; the watcher is still attached, so the rewritten text is clamped again in
	 * afterTextChanged.
	 */
	public void onKeyboardOK() {
		this.getActivity().getWindow().getDecorView().clearFocus();
		Utils.hideKeyboard(this.getActivity());
		Number number = Utils.currencyParse(this.investEdit.getText().toString());
		if (number != null) {
			investAmountValue = number.intValue();
			InvestHelper.updateTextValue(this.investEdit, investAmountValue, this.getActivity());
		}
	}

	/*
	 * BARRA DE CANTIDAD
	 */

	private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Every seek bar callback reads the amount from the bar and rewrites the text with the
			// watcher detached, so the formatted text isn't parsed back and pushed to the seek bar
			// again.
			investAmountValue = InvestHelper.getInvestValueFromSeekBar(seekBarAmount, true, maxInvest, investStep);
			investEdit.removeTextChangedListener(investTextWatcher);
			InvestHelper.updateTextValue(investEdit, investAmountValue, getActivity());
			investEdit.addTextChangedListener(investTextWatcher);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			investAmountValue = InvestHelper.getInvestValueFromSeekBar(seekBarAmount, true, maxInvest, investStep);
			investEdit.removeTextChangedListener(investTextWatcher);
			InvestHelper.updateTextValue(investEdit, investAmountValue, getActivity());
			investEdit.addTextChangedListener(investTextWatcher);
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			investEdit.removeTextChangedListener(investTextWatcher);
			investAmountValue = InvestHelper.getInvestValueFromSeekBar(seekBarAmount, true, maxInvest, investStep);
			InvestHelper.updateTextValue(investEdit, investAmountValue, getActivity());
			investEdit.addTextChangedListener(investTextWatcher);
		}

	};
	
	private TextView.OnEditorActionListener keyboardListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (v.equals(IdeaDetailInvestFragment.this.investEdit)) {
				// A bitwise test, so any action id sharing a bit with IME_ACTION_DONE also calls
				// onKeyboardOK.
				if ((actionId & EditorInfo.IME_ACTION_DONE) != 0) {
					onKeyboardOK();
				}
			}
			// Returning false leaves the editor action to the default handling as well.
			return false;
		}
	};
}
