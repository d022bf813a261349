/*
 * Shows two pieces of text in one TextView, each with its own relative size, style and color,
 * joined by a separator. Both setTwoSizeText overloads and both static builders concatenate the
 * two Configuration texts around the separator. They then pass the result to ConfigureSpan, which
 * computes each piece's offsets from the same three lengths.
 */
package com.framework.library.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.TextView;

public class TwoSizedSpannableTextView extends TextView {
    public TwoSizedSpannableTextView(Context context) {
        super(context);
    }

    public TwoSizedSpannableTextView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public TwoSizedSpannableTextView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    /**
     * Uses a newline as the separator, so the two pieces show on separate lines.
     */
    public void setTwoSizeText(Configuration config1, Configuration config2){
        setTwoSizeText(config1, config2, "\n");
    }
    public void setTwoSizeText(Configuration config1, Configuration config2, String separation){
        setText(getSpannableStringFromConfigs(config1, config2, separation));
    }

    public static SpannableString getSpannableStringFromConfigs(Configuration config1, Configuration config2, String separation){
        SpannableString spanString = new SpannableString(config1.text + separation + config2.text);
        ConfigureSpan(spanString, config1, config2, separation);
        return spanString;
    }

    /**
     * Same as the SpannableString variant, but returns an editable builder that callers can append
     * to afterwards.
     */
    public static SpannableStringBuilder getSpannableStringBuilderFromConfigs(Configuration config1, Configuration config2, String separation){
        SpannableStringBuilder spanStrBuilder = new SpannableStringBuilder(config1.text + separation + config2.text);
        ConfigureSpan(spanStrBuilder, config1, config2, separation);
        return spanStrBuilder;
    }

    /**
     * The span must hold exactly config1.text + separation + config2.text, because offsets come
     * from these lengths. For example, "12", "\n" and "kg" give end0=2, init1=3 and end1=5. The
     * separator itself gets no span. A null text throws NullPointerException at length().
     */
    public static void ConfigureSpan(Spannable span, Configuration config1, Configuration config2, String separation){
        int end0 = config1.text.length();
        int init1 = end0 + separation.length();
        int end1 = init1 + config2.text.length();
        span.setSpan(new RelativeSizeSpan(config1.fontSizeMult), 0, end0, 0);
        span.setSpan(new StyleSpan(config1.fontTypeFace), 0, end0, 0);
        span.setSpan(new ForegroundColorSpan(config1.fontColor), 0, end0, 0);
        span.setSpan(new RelativeSizeSpan(config2.fontSizeMult), init1, end1, 0);
        span.setSpan(new StyleSpan(config2.fontTypeFace), init1, end1, 0);
        span.setSpan(new ForegroundColorSpan(config2.fontColor), init1, end1, 0);
    }

    /**
     * Defaults to a size multiplier of 1, normal style, empty text and white.
     */
    public static class Configuration {
        public float fontSizeMult;
        /**
         * A Typeface style constant such as NORMAL, passed to StyleSpan.
         */
        public int fontTypeFace;
        public String text;
        public int fontColor;

        public Configuration()
        {
            this.fontSizeMult = 1;
            this.fontTypeFace = Typeface.NORMAL;
            this.text = "";
            this.fontColor = Color.WHITE;
        }
    }
}
