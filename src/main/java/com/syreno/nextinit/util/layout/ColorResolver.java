/*
 * Default color source: header and corporate colors come from domain settings stored as color
 * strings through SharedPreferencesManager, with app resources as fallbacks when a value is empty.
 * Subclasses override canUseCorporateColor or the getters, and ColorManager loads one by name. The
 * switch helpers build checked and unchecked state lists from the corporate color and text_gray.
 */
package com.syreno.nextinit.util.layout;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;

import com.syreno.nextinit.R;
import com.syreno.nextinit.helpers.SharedPreferencesManager;

public class ColorResolver {

    protected boolean canUseCorporateColor() {
        return true;
    }

    public int getHeaderBGColor(Context c) {
        String color = SharedPreferencesManager.getDomainConfHeaderBGColor();
        // Color.parseColor accepts strings such as #RRGGBB or #AARRGGBB and throws
        // IllegalArgumentException for anything else, so an unparseable stored value fails here
        // rather than falling back.
        return TextUtils.isEmpty(color) ? c.getResources().getColor(R.color.app_color) : Color.parseColor(color);
    }

    public int getHeaderTextColor(Context c) {
        String color = SharedPreferencesManager.getDomainConfHeaderTextColor();
        return TextUtils.isEmpty(color) ? c.getResources().getColor(R.color.text_white) : Color.parseColor(color);
    }

    public int getCorporateColor(Context c) {
        String color = SharedPreferencesManager.getDomainConfCorporateColor();
        // Falls back to app_color both when the stored value is empty and when the subclass
        // disables corporate color.
        return canUseCorporateColor() && !TextUtils.isEmpty(color) ? Color.parseColor(color) : c.getResources()
                .getColor(R.color.app_color);
    }

    public Drawable getSwitchDrawable(Context c) {
        int switchColor = getCorporateColor(c);
        StateListDrawable switchDrawable = new StateListDrawable();
        // A negative state means not checked, so the second entry matches every unchecked state.
        switchDrawable.addState(new int[] { android.R.attr.state_checked }, new ColorDrawable(switchColor));
        switchDrawable.addState(new int[] { -android.R.attr.state_checked }, new ColorDrawable(c.getResources()
                .getColor(R.color.text_gray)));
        return switchDrawable;
    }
    
    public Drawable getDrawable(Context c, int id) {
        final Resources res = c.getResources();
        return ResourcesCompat.getDrawable(res, id, null);
    }

    /**
     * Adds 32 to each color channel, capped at 255, and keeps alpha; for example 0xFF204080
     * becomes 0xFF4060A0, and a channel of 240 becomes 255.
     */
    public int getBrighterColor(int color) {
    	int alpha = Color.alpha(color);
        int r = Math.min(255, Color.red(color) + 32);
        int g = Math.min(255, Color.green(color) + 32);
        int b = Math.min(255, Color.blue(color) + 32);
        return Color.argb(alpha, r, g, b);
    }
    
    /**
     * resourceIds needs at least two entries: index 0 is the checked drawable and index 1 the
     * unchecked one.
     */
    public Drawable getSwitchCompatDrawable(Context c, int[] resourceIds, boolean brighterColor) {
        int parseColor = getCorporateColor(c);
        int otherColor = c.getResources().getColor(R.color.text_gray);
        
        if (brighterColor) {
        	parseColor = getBrighterColor(parseColor);
        	otherColor = getBrighterColor(otherColor);
        }
        
        final Drawable checked = DrawableCompat.wrap(getDrawable(c, resourceIds[0]));
        tintDrawable(checked, parseColor);
        StateListDrawable switchDrawable = new StateListDrawable();
        switchDrawable.addState(new int[] { android.R.attr.state_checked }, checked);
        
        Drawable unchecked = getDrawable(c, resourceIds[1]);
        // Drawables loaded from the same resource can share state, so mutating the second copy
        // keeps its gray tint from also changing the checked one.
        if (resourceIds[0] == resourceIds[1]) {
    		unchecked = unchecked.mutate();
    	}
        unchecked = DrawableCompat.wrap(unchecked);
        tintDrawable(unchecked, otherColor);
        switchDrawable.addState(new int[] { -android.R.attr.state_checked }, unchecked);
        return switchDrawable;
    }

    public static void tintDrawable(Drawable d, int color) {
        Drawable de = DrawableCompat.wrap(d);
        DrawableCompat.setTint(de, color);
    }

    public static void tintDrawable(Drawable d, ColorStateList colors) {
        Drawable de = DrawableCompat.wrap(d);
        DrawableCompat.setTintList(de, colors);
    }
}
