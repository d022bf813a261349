/*
 * Resolver that ignores stored domain settings and returns fixed resource colors: app_color for
 * header backgrounds, text_white for header text, and text_blue as the corporate color whichever
 * way canUseCorporateColor answers.
 */
package com.syreno.nextinit.util.layout;

import android.content.Context;

import com.syreno.nextinit.R;

public class DefaultOverrideColorResolver extends ColorResolver {

    @Override
    protected boolean canUseCorporateColor() {
        return true;
    }

    @Override
    public int getHeaderBGColor(Context c) {
        return c.getResources().getColor(R.color.app_color);
    }

    @Override
    public int getHeaderTextColor(Context c) {
        return c.getResources().getColor(R.color.text_white);
    }

    @Override
    public int getCorporateColor(Context c) {
        return !canUseCorporateColor() ? c.getResources().getColor(R.color.text_blue) : c.getResources().getColor(
                R.color.text_blue);
    }
}
