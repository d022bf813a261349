/*
 * Formats money amounts for the locale stored in SharedPreferencesManager and shows them on
 * screen, with helpers for date differences, email checks, view enabling, the soft keyboard and
 * drawables. A locale string picks a tag (getCurrencySymbol), the tag picks a printable symbol or
 * the CURRENCY_TAG_IMG sentinel (getCurrencySymbolSymbol), and getCurrencyFormatForQuantity places
 * the CURRENCY_TAG placeholder around the amount. The addCoin variants then replace that
 * placeholder with the symbol, or with one space carrying an ImageSpan from getCoinDrawable.
 * getCoinDrawable draws on the two MoneyImage enum constants, which keep one colored drawable each
 * across all calls.
 */
package com.syreno.nextinit.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.framework.library.image.ImageUtils;
import com.framework.library.view.ColorFilteredDrawable;
import com.framework.library.view.TwoSizedSpannableTextView;
import com.syreno.nextinit.R;
import com.syreno.nextinit.helpers.SharedPreferencesManager;
import com.syreno.nextinit.util.layout.ColorManager;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

	/**
	 * The String[] is cast to Object[] so each element becomes its own format argument, e.g. "%s
	 * of %s" with {"1","3"} gives "1 of 3".
	 */
	public static String stringWithArguments(String mensage, String[] myArray){
		 
	        return String.format(mensage, (Object[]) myArray);
	}


	/**
	 * Returns -1 when either date is null, so a real difference of exactly -1 day looks the same
	 * as missing input.
	 */
	public static int DaysBeetweenDates(Date dateIni,Date dateFin){

		int dias=-1;
		
		if(dateIni!=null && dateFin!=null){
			// The long millisecond difference is divided as integers before the float conversion,
			// so it truncates toward zero: 36 hours gives 1 and -36 hours gives -1.
			float myTimeDiff=(dateFin.getTime()-dateIni.getTime())	/(1000*60*60*24);	
			dias = Float.valueOf(myTimeDiff).intValue();
		}
		return dias;
	}

	/**
	 * Returns the fraction of the start–end span still left at currentDate, e.g. start 0, end 100,
	 * current 25 gives 75/100 = 0.75. A current date before the start gives a value above 1, and
	 * null start or end gives 0.
	 */
	public static float getNormalizedPercentRemainingBetweenDates(Date startDate, Date endDate, Date currentDate){
		float normalizedPercent = 0;
		if(startDate != null && endDate != null){
			long fullTimeLength = endDate.getTime() - startDate.getTime();
			// Only startDate and endDate are null-checked, so currentDate must be non-null.
			long remainingTimeLength = endDate.getTime() - currentDate.getTime();
			if(remainingTimeLength < 0){
				// Once the current date is past the end, the remaining length is clamped to zero,
				// so the result is 0.
				remainingTimeLength = 0;
			}
			// This is float division, so equal start and end dates give NaN or Infinity rather
			// than an exception.
			normalizedPercent = 1.0f * remainingTimeLength / fullTimeLength;
		}
		return normalizedPercent;
	}
	
	/**
	 * There is no null check, and long division truncates toward zero. The same holds for the
	 * minute and second variants below.
	 */
	public static long HoursBeetweenDates(Date dateIni,Date dateFin){
		return (dateFin.getTime()-dateIni.getTime())/ (1000*60*60);	
	}

	public static long MinutesBeetweenDates(Date dateIni,Date dateFin){
		return (dateFin.getTime()-dateIni.getTime())/ (1000*60);	
	}
	public static long SecondsBeetweenDates(Date dateIni,Date dateFin){
		return (dateFin.getTime()-dateIni.getTime())/ (1000);	
	}

	/*------------------------------------------------------------------------------------------------*/
	
	public static final DecimalFormat getCurrencyFormat(){
		String currencyLocale = SharedPreferencesManager.getDomainConfCurrencyLocale();
		return getCurrencyFormat(currencyLocale);
	}
	
	/**
	 * Zero maximum fraction digits overrides the ".00" in the pattern, so 1234.56 formats as
	 * "1,235". Grouping and decimal symbols come from the default locale, not from currencyLocale.
	 */
	public static final DecimalFormat getCurrencyFormat(final String currencyLocale) {
		DecimalFormat format = new DecimalFormat(getCurrencyFormatString(currencyLocale));
		format.setMaximumFractionDigits(0);
		return format;
	}

	public static final String getCurrencyFormatString(final String currencyLocale) {
		String format_str;
		// String.matches needs the whole string to match, so these \b groups accept exactly the
		// listed codes, case-sensitively. Every branch currently returns the same pattern.
		if (currencyLocale.matches("\\b(es_MX|es_CO|es_CH|en_US|es_CL)\\b")) {
			format_str = "###,###,###,##0.00";
		} else if (currencyLocale.matches("\\b(es_ES)\\b")) {//Espaa
			format_str = "###,###,###,##0.00";
		} else if (currencyLocale.matches(".*(.._NX)")) {
			format_str = "###,###,###,##0.00";
		} else if (currencyLocale.matches("\\b(es_PE)\\b")) {
			format_str = "###,###,###,##0.00";
		}else if (currencyLocale.matches(".*(.._TH)")) {
			format_str = "###,###,###,##0.00";
		} else if (currencyLocale.matches("\\b(en_GB)\\b")) {
			format_str = "###,###,###,##0.00";
		} else {
			format_str = "###,###,###,##0.00";
		}
		return format_str;
	}
	
	public static String getCurrencySymbol(){
		String currencyLocal = SharedPreferencesManager.getDomainConfCurrencyLocale();
		return getCurrencySymbol(currencyLocal);
	}
	
	/**
	 * Turns a locale into a currency tag using the same case-sensitive whole-string matches as
	 * getCurrencyFormatString. Anything unmatched falls back to "NEXTINIT".
	 */
	public static String getCurrencySymbol(final String currencyLocal){
		String coin = "";
		
			if (currencyLocal.matches("\\b(es_ES)\\b")) {//Epaa
				coin = "EURO";
			}
			else if (currencyLocal.matches("\\b(es_MX|es_CO|es_CH|en_US|es_CL)\\b")) {
				coin = "DOL";
			}else if (currencyLocal.matches("\\b(en_GB)\\b")) {//Inglaterra
				coin = "POUND";
			}else if (currencyLocal.matches(".*(.._NX)")) {//Nextinit
				coin = "NEXTINIT";
			}
			else if (currencyLocal.matches("\\b(es_PE)\\b")) {
				coin = "PERV";
			}
			else if (currencyLocal.matches(".*(.._TH)")) {//Thumbs up
				coin = "THUMBSUP";
			}
			else {
				coin = "NEXTINIT";
			}
		return coin;
	}

	public static String currencyFormat(float dinero,String locale) {
		String ret=getCurrencyFormat(locale).format(Float.valueOf(dinero).doubleValue());
		return ret;
	}
	public static String currencyFormat(float dinero) {
		String currencyLocale = SharedPreferencesManager.getDomainConfCurrencyLocale();
		
		String ret=currencyFormat(dinero, currencyLocale);
		return ret;
	}
	

	public static String currencyFormat(int dinero) {		
		return getCurrencyFormat().format(Integer.valueOf(dinero).doubleValue());
	}

	public static String currencyFormat(double dinero) {
		return getCurrencyFormat().format(dinero);
	}
	
	/**
	 * Parses with the current preference format after trimming, e.g. "1,234" gives 1234. Returns
	 * null when the text cannot be parsed.
	 */
	public static Number currencyParse(String number) {
		try {
			return getCurrencyFormat().parse(number.trim());
		} catch (ParseException e) {
			return null;
		}
	}
	
	
	
	/**
	 * Placeholder put into formatted amounts by getCurrencyFormatForQuantity. The addCoin methods
	 * later replace it with the real symbol, or with one space that carries the coin image.
	 */
	private static final String CURRENCY_TAG = "[NXT_CURRENCY]";
	/**
	 * Sentinel from getCurrencySymbolSymbol meaning that the currency has no text symbol and must
	 * be drawn as an image.
	 */
	private static final String CURRENCY_TAG_IMG = "[NXT_IMG_CURRENCY]";
	
	//Metodo para añadir la moneda a una cantidad. No asigna el objeto a un textview, solo transforma el String
	private static String getCurrencyFormatForQuantity(String strMoney){
		String currencyLocale = SharedPreferencesManager.getDomainConfCurrencyLocale();
		return getCurrencyFormatForQuantity(strMoney, currencyLocale);
	}
	
	private static String getCurrencyFormatForQuantity(String strMoney, String currencyLocale){
		String ret = null;
		// Unlike getCurrencySymbol, this matches lower-cased substrings anywhere in the locale,
		// language part included, and the first matching branch wins. "es_pe" takes the first
		// branch, and "es_es" falls through to the last.
		currencyLocale = currencyLocale.toLowerCase(Locale.US);
		boolean isNegative = false;
		// The sign is stripped here so that each branch can place it itself, e.g. en_US and "-12"
		// give "([NXT_CURRENCY] 12)", while es_ES gives "-12 [NXT_CURRENCY]".
		if(strMoney.startsWith("-")){
			isNegative = true;
			strMoney = strMoney.substring(1);
		}
		
		
		if(currencyLocale.contains("us") || currencyLocale.contains("pe")) {
			if(isNegative){
				ret = String.format("(%s %s)", CURRENCY_TAG, strMoney);
			}else{
				ret = String.format("%s %s", CURRENCY_TAG, strMoney);
			}
		}else if(currencyLocale.contains("mx") || currencyLocale.contains("co") || currencyLocale.contains("cl") || currencyLocale.contains("ch")) { // si queremos poner en antepone la moneda solo añadimos a la primera cadena un %s
			if(isNegative){
				ret = String.format("%s -%s", CURRENCY_TAG, strMoney);
			}else{
				ret = String.format("%s %s", CURRENCY_TAG, strMoney);
			}
			
		} else if(currencyLocale.contains("gb")){
			if(isNegative){
				ret = String.format("-%s %s", CURRENCY_TAG, strMoney);
			}else{
				ret = String.format("%s %s", CURRENCY_TAG, strMoney);
			}
		}
		else { 
			if(isNegative){
				ret = String.format("-%s %s", strMoney, CURRENCY_TAG);
			}else{
				ret = String.format("%s %s", strMoney, CURRENCY_TAG);
			}
		}							
		return ret;
	}
	
	private static String getCurrencySymbolSymbol(){
		String currencyLocale = SharedPreferencesManager.getDomainConfCurrencyLocale();
		return getCurrencySymbolSymbol(currencyLocale);
	}
	
	/**
	 * EURO, DOL, PERV and POUND map to text symbols. Any other tag, such as NEXTINIT or THUMBSUP,
	 * returns CURRENCY_TAG_IMG, which tells callers to draw an icon.
	 */
	private static String getCurrencySymbolSymbol(String currencyLocale){
		String currencyTag = Utils.getCurrencySymbol(currencyLocale);
		String symbol;
		if(currencyTag.compareToIgnoreCase("EURO")==0){
			symbol="€"; 				
		}else if(currencyTag.compareToIgnoreCase("DOL")==0){
			symbol="$"; 
		}else if(currencyTag.compareToIgnoreCase("PERV")==0){
			symbol="S/."; 
		}
		 else if(currencyTag.compareToIgnoreCase("POUND")==0){
				symbol="£"; 
			}
		else {
			symbol=CURRENCY_TAG_IMG;
		}
		return symbol;
	}
	
	/**
	 * Returns only the currency mark: the text symbol, or one space at index 0 carrying the coin
	 * ImageSpan when the currency is image-based.
	 */
	public static SpannableStringBuilder getCoinText(Context c,String currency){
		String coin = Utils.getCurrencySymbol(currency);
		Drawable d = getCoinDrawable(c, coin, 1f, Color.BLACK);
		ImageSpan coinSpan = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
		int iconPosStart=-1; //iconpos de la imagen si la moneda es una imagen
		String simbolo = getCurrencySymbolSymbol(currency);
		if(simbolo.equals(CURRENCY_TAG_IMG)){
			simbolo = " ";
			iconPosStart = 0;
		}
		
		SpannableStringBuilder spanStrBuilder = new SpannableStringBuilder(simbolo);
		if(iconPosStart!=-1){
			spanStrBuilder.setSpan(coinSpan, iconPosStart, iconPosStart+1, 0);
		}
		return spanStrBuilder;
	}

	public static SpannableStringBuilder addCoin(Context c, String dineroStr,String currency){
		String coin = Utils.getCurrencySymbol(currency);
		Drawable d = getCoinDrawable(c, coin, 1f, Color.BLACK);
		ImageSpan coinSpan = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
		String conMoneda= getCurrencyFormatForQuantity(dineroStr, currency);
		int iconPosStart=-1; //iconpos de la imagen si la moneda es una imagen
		String simbolo = getCurrencySymbolSymbol(currency);
		if(simbolo.equals(CURRENCY_TAG_IMG)){
			simbolo = " ";
			// The index is taken before the replacement. Because the tag occurs once and is
			// replaced by a single character, the index still points at that space, e.g. "12
			// [NXT_CURRENCY]" becomes "12  " with the icon at index 3.
			iconPosStart = conMoneda.indexOf(CURRENCY_TAG); 			
		}
		conMoneda = conMoneda.replace(CURRENCY_TAG,simbolo);
		SpannableStringBuilder spanStrBuilder = new SpannableStringBuilder(conMoneda);
		if(iconPosStart!=-1){
			spanStrBuilder.setSpan(coinSpan, iconPosStart, iconPosStart+1, 0);
		}
		
		return spanStrBuilder;
	}
	
	public static SpannableStringBuilder addCoin(Context c, TwoSizedSpannableTextView.Configuration cfg1,
			TwoSizedSpannableTextView.Configuration cfg2, 
			float scaleFactorCoin,int colorCoin,boolean inSecondText){
		String currency = SharedPreferencesManager.getDomainConfCurrencyLocale();
		return addCoin(c, cfg1, cfg2, scaleFactorCoin, colorCoin, inSecondText, currency);
	}
	
	/**
	 * Formats the amount held in cfg1 or cfg2, writes the formatted text back into that
	 * Configuration, and joins both texts with one space. Each half gets its own size, style and
	 * color spans.
	 */
	public static SpannableStringBuilder addCoin(Context c, TwoSizedSpannableTextView.Configuration cfg1,
			TwoSizedSpannableTextView.Configuration cfg2, 
			float scaleFactorCoin,int colorCoin,boolean inSecondText, String currency){
		String coin = Utils.getCurrencySymbol(currency);
		Drawable d = getCoinDrawable(c, coin, scaleFactorCoin, colorCoin);
		ImageSpan coinSpan = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
		String auxText = (inSecondText ? cfg2.text : cfg1.text);
		String auxFormat = getCurrencyFormatForQuantity(auxText, currency);
		int iconPosStart=-1; //iconpos de la imagen si la moneda es una imagen
		String simbolo = getCurrencySymbolSymbol(currency);
		if(simbolo.equals(CURRENCY_TAG_IMG)){
			simbolo = " ";
			iconPosStart = auxFormat.indexOf(CURRENCY_TAG); 			
		}
		auxFormat = auxFormat.replace(CURRENCY_TAG,simbolo);
		if(inSecondText){cfg2.text = auxFormat;}
		else{ cfg1.text=auxFormat;}
		SpannableStringBuilder spanStrBuilder = 
				new SpannableStringBuilder(cfg1.text+ " " + cfg2.text);
		
		// In the second text the icon offset is shifted past cfg1 and the joining space, e.g. cfg1
		// "Total" (5 chars) plus an icon at 3 in cfg2 gives 5+1+3 = 9.
		int iconPos = ((inSecondText)? cfg1.text.length()+1+iconPosStart : iconPosStart);
		spanStrBuilder.setSpan(new RelativeSizeSpan(cfg1.fontSizeMult), 0, cfg1.text.length(), 0);
		spanStrBuilder.setSpan(new StyleSpan(cfg1.fontTypeFace), 0, cfg1.text.length(), 0);
		spanStrBuilder.setSpan(new ForegroundColorSpan(cfg1.fontColor), 0, cfg1.text.length(), 0);
		spanStrBuilder.setSpan(new RelativeSizeSpan(cfg2.fontSizeMult), 
				cfg1.text.length()+1, (cfg1.text.length()+1+ cfg2.text.length()), 0);
		spanStrBuilder.setSpan(new StyleSpan(cfg2.fontTypeFace), 
				cfg1.text.length()+1, (cfg1.text.length()+1+ cfg2.text.length()), 0);
		spanStrBuilder.setSpan(new ForegroundColorSpan(cfg2.fontColor), 
				cfg1.text.length()+1, (cfg1.text.length()+1+ cfg2.text.length()), 0);
		if(iconPosStart!=-1){
			spanStrBuilder.setSpan(coinSpan, iconPos, iconPos+1, 0);
		}
		
		return spanStrBuilder;
	}
	
	/**
	 * Does the same as the String-returning addCoin but uses the preference locale and sets the
	 * result straight on dineroTXT.
	 */
	public static void addCoin(Context c,TextView dineroTXT,float scaleFactor,int color,String dineroStr){
		String coin = Utils.getCurrencySymbol();
		Drawable d = getCoinDrawable(c, coin, scaleFactor, color);
		ImageSpan coinSpan = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
		String conMoneda= getCurrencyFormatForQuantity(dineroStr);
		
		int iconPosStart=-1; //iconpos de la imagen si la moneda es una imagen
		String simbolo = getCurrencySymbolSymbol();
		if(simbolo.equals(CURRENCY_TAG_IMG)){
			simbolo = " ";
			iconPosStart = conMoneda.indexOf(CURRENCY_TAG); 			
		}
		conMoneda = conMoneda.replace(CURRENCY_TAG,simbolo);
		
		SpannableStringBuilder spanStrBuilder = new SpannableStringBuilder(conMoneda);
		if(iconPosStart!=-1){
			spanStrBuilder.setSpan(coinSpan, iconPosStart, iconPosStart+1, 0);
		}
		dineroTXT.setText(spanStrBuilder);
	}

	public static Drawable getCoinDrawable(Context c, String coin, float scaleFactor,
			int color) {
		// Every tag uses the coin image except THUMBSUP, which gets its own icon.
		int resourceId = R.drawable.ic_moneda_negra;
		if(coin.compareTo("THUMBSUP") == 0){
			resourceId = R.drawable.ic_thumbsup_negra;
		}
		
		Drawable d = null;
		if (resourceId != 0) {
			// A color equal to Constants.COLOR_NEGRO uses the BLACK cache, and any other color
			// uses CORP_COLOR. Each enum constant keeps one drawable for the whole app.
			MoneyImage moneyImage = (color == Constants.COLOR_NEGRO) ? MoneyImage.BLACK : MoneyImage.CORP_COLOR;
			moneyImage.setImageIdWithColor(c,resourceId, color); // Colorize it
			d = moneyImage.getDrawable();
		}
		// Scale it by the given factor
		if(d != null){
			Rect r = d.getBounds();
			// The bounds are the intrinsic size times scaleFactor, truncated to int, e.g. 40 px at
			// 1.5 gives 60.
			Rect otherRect = new Rect(0, 0, Float.valueOf(d.getIntrinsicWidth()*scaleFactor).intValue(), Float.valueOf(d.getIntrinsicHeight()*scaleFactor).intValue());
			if(!r.equals(otherRect)){
				// Make a clone, so that the other TextViews we're using with the
				// same Drawable object aren't modified
				d = d.getConstantState().newDrawable().mutate();

			}
			// Without bounds an ImageSpan has no size to lay out.
			d.setBounds(otherRect);
		}
		return d;
	}
	
	/*--------------------------------------------------------------------------------------------------------------*/


	
	public static boolean validateEmail(String strEmail)
	{
		boolean isValid = false;
		
		if (strEmail==null)
		{
			isValid = false;
		
		}else{
			
			// initialize the Pattern object
			Pattern pattern = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
	 
			// create MatcherPattern object		
				Matcher matcher = pattern.matcher(strEmail);
	 
			// check whether match is found
				isValid = matcher.matches();
		}
 
		return (isValid);
	}
	
	
	
	/**
	 * Walks the tree recursively and sets both nested groups and leaf views. The RelativeLayout
	 * and ScrollView variants behave the same way.
	 */
	public static void setEnable(android.widget.LinearLayout view,boolean enable)
	{
	    for(int i = 0; i < view.getChildCount(); i++)
	    {
	        View child = view.getChildAt(i);

	        if(child instanceof ViewGroup)
	        {
	        	// The cast sends the call to the ViewGroup overload, which sets the enabled state
	        	// only on leaf views, so groups below this level keep their current state.
	        	setEnable((ViewGroup)child,enable);
	        }

	        child.setEnabled(enable);
	    }
	}
	public static void setEnable(android.widget.RelativeLayout myRelative,boolean enable)
	{
	    for(int i = 0; i < myRelative.getChildCount(); i++)
	    {
	        View child = myRelative.getChildAt(i);

	        if(child instanceof ViewGroup)
	        {
	        	setEnable((ViewGroup)child,enable);
	        }

	        child.setEnabled(enable);
	    }
	}
	
	public static void setEnable(android.view.ViewGroup view,boolean enable)
	{
	    for(int i = 0; i < view.getChildCount(); i++)
	    {
	        View child = view.getChildAt(i);

	        if(child instanceof ViewGroup)
	        {
	        	setEnable((ViewGroup)child,enable);
	        }
	        else{
	        	child.setEnabled(enable);
	        }
	    }
	}
	
	public static void setEnable(android.widget.ScrollView myRelative,boolean enable)
	{
	    for(int i = 0; i < myRelative.getChildCount(); i++)
	    {
	        View child = myRelative.getChildAt(i);

	        if(child instanceof ViewGroup)
	        {
	        	setEnable((ViewGroup)child,enable);
	        }

	        child.setEnabled(enable);
	    }
	}
	

	/**
	 * toggleSoftInput flips the keyboard's state, so calling this while the keyboard is visible
	 * can hide it.
	 */
	public static void showKeyboard(Context mContext) {
		((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE))
        .toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}
	
	public static void hideKeyboard(Context mContext) {
		// Only an Activity provides a window token here. Any other Context does nothing.
		if (mContext instanceof Activity) {
			((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
		}
    }
	
    public static final Locale currentLocale(Context context) {
        return context.getResources().getConfiguration().locale;
    }
	
	/**
	 * Two app-wide caches of a recolorable coin drawable. getCoinDrawable picks one by color, so
	 * repeated calls reuse a drawable instead of loading the resource again.
	 */
	private enum MoneyImage {
    	BLACK, CORP_COLOR;

    	private ColorFilteredDrawable d;
    	private int drawableId;

    	public void setImageIdWithColor(Context c,int id, int color) {
    		// The same resource is only recolored (SRC_IN) when the color changed. A different
    		// resource is loaded as a mutated copy with SRC_ATOP, so the shared resource drawable
    		// is left untouched.
    		if (d != null && id == drawableId) {
    			if (d.getColor() != color)
    				d.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    		} else {
    			d = new ColorFilteredDrawable(c.getResources().getDrawable(id).getConstantState().newDrawable().mutate());
    			d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    			drawableId = id;
    		}
    	}

    	public Drawable getDrawable() {
    		return d.getDrawable();
    	}
    };
    
    @SuppressLint("NewApi")
	private static boolean isActivityDestroyed(Activity a) {
    	boolean destroyed = false;
    	// Activity.isDestroyed exists only from API 17, so older devices always report false here.
    	if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1) {
    		destroyed = a.isDestroyed();
    	}
    	return destroyed;
    }
    
    public static void addTiledBlurBackgroundToView(final View v, final Activity a) {
    	
    	// Only runs when the preference allows it. The catch covers only creating and starting the
    	// thread, not the work inside run.
    	if (SharedPreferencesManager.makeBlurBackGround()) {
	    	try {
		    	new Thread(new Runnable() {
		    		@Override
		    		public void run() {
		    				// Blurring runs off the main thread. The activity is checked again
		    				// after each slow step, so work stops once the activity is destroyed.
		    				if(a!=null && !isActivityDestroyed(a)) {
				    			ColorDrawable colorDrawable = new ColorDrawable(ColorManager.getCorporateColor(a));
				
								Bitmap r = ImageUtils.blurDrawableResource(a, R.drawable.background_pattern, 10f);
				
								if(a!=null && !isActivityDestroyed(a)) {
							        BitmapDrawable img = new BitmapDrawable(a.getResources(), r);
							        
							        img.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
							        
								    // The corporate color is the bottom layer and the repeated
								    // blurred pattern sits on top of it.
								    final LayerDrawable d = new LayerDrawable(new Drawable[]{colorDrawable, img});
									
								    if(a!=null && !isActivityDestroyed(a)) {
									    // Views may only be changed on the UI thread, so the
									    // finished drawable is posted back there.
									    a.runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												if(a!=null && v!=null && !isActivityDestroyed(a)) {
													v.setBackgroundDrawable(d);
												}
											}
										});
								    }
							    }
		    				}
						}}).start();
				
	    	} catch (Exception e) {
				// DO NOTHING
			}
    	}
    }
	
    public static Drawable getDrawableByName(Context c, String name) {
    	Resources r = c.getResources();
    	// getIdentifier returns 0 when no drawable has that name, which becomes null here.
    	int i = r.getIdentifier(name, "drawable", c.getPackageName());
    	return (i == 0) ? null : r.getDrawable(i);
    }
    
    public static Drawable tintDrawable(Context c, int drawableId, int color) {
    	Drawable d =  ResourcesCompat.getDrawable(c.getResources(), drawableId, null);
    	return tintDrawable(d, color);
    }
    
    public static Drawable tintDrawable(Drawable d, int color) {
    	// Copying through the constant state and mutating keeps the tint off every other user of
    	// the same resource.
    	d = d.getConstantState().newDrawable().mutate();
    	d.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
    	return d;
    }
    
    public static void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
		
		// Start, end and flags must be read before removeSpan, because afterwards the builder no
		// longer knows the span's range.
		int start = strBuilder.getSpanStart(span);
		
		int end = strBuilder.getSpanEnd(span);
		
		int flags = strBuilder.getSpanFlags(span);
		
		// NXTURLSpan takes over the same URL, range and flags, so only the click handling changes.
		NXTURLSpan nxtSpan = new NXTURLSpan(span.getURL());
								
		strBuilder.removeSpan(span);
					 

		strBuilder.setSpan(nxtSpan, start, end, flags);

	}
    
    public static void setTextViewHTML(TextView text, String html)
    {
            CharSequence sequence = Html.fromHtml(html);
            setTextViewHTMLAlreadyConverted(text, sequence);
       
    }
    
    public static void setTextViewHTMLAlreadyConverted(TextView text, CharSequence sequence)
    {
            SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
            // getSpans returns an array, so removing and adding spans inside the loop does not
            // disturb the iteration.
            URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);                  
            for(URLSpan span : urls) {
            	Utils.makeLinkClickable(strBuilder, span);
            }
            text.setText(strBuilder);
       
    }
    
    public static int getColorWithAlpha(int baseColorRGB, float alpha) {
    	// Alpha in 0..1 is scaled to 0..255 and narrowed to a signed byte, e.g. 1.0 gives 255,
    	// which becomes -1. Sign extension in the shift only affects bits that are shifted out, so
    	// the top byte is still 0xFF.
    	byte alphaByte = (byte)(0xFF*alpha);
    	// The mask drops any alpha in the input and keeps the RGB bytes, e.g. 0x123456 with 0.5
    	// gives 0x7F123456.
    	int ret = (baseColorRGB & 0x00FFFFFF) | (alphaByte << 24);
        return ret;
    }
}
