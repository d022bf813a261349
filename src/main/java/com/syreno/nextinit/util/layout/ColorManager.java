/*
 * Central static entry point for app colors: every getter and view-styling helper goes through one
 * lazily created singleton that holds a ColorResolver. The resolver starts as the base
 * ColorResolver, and initialize replaces it with the class named in the color_resolver_class
 * string resource. Call initialize before reading any color, or earlier results come from the base
 * resolver. The update and tint helpers apply header background, header text or corporate colors
 * to views, action bars, toolbars, switches and drawables. The TintedImage enum picks which icon
 * getTintedImage and setImageTintDrawable load and tint.
 */
package com.syreno.nextinit.util.layout;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.framework.library.view.ManagedImageView;
import com.syreno.nextinit.R;

public class ColorManager {

    /**
     * Created on the first getSingleton call and never reset; initialize swaps only its resolver.
     */
    private static ColorManager singleton = null;
    private static final Object lock = new Object();
    /**
     * Answers every color query; starts as the base ColorResolver and may be replaced by
     * initialize.
     */
    private ColorResolver colorResolver;

    private ColorManager() {
        colorResolver = new ColorResolver();
    }

    public static ColorManager getSingleton() {
        // The null check and the creation share the lock, so concurrent first calls still build
        // only one instance.
        synchronized (lock) {
            if (singleton == null) {
                singleton = new ColorManager();
            }
        }
        return singleton;
    }

    public static final int getHeaderBGColor(Context c) {
        return getSingleton().colorResolver.getHeaderBGColor(c);
    }

    public static final int getHeaderTextColor(Context c) {
        return getSingleton().colorResolver.getHeaderTextColor(c);
    }

    public static final int getCorporateColor(Context c) {
        return getSingleton().colorResolver.getCorporateColor(c);
    }

    public static final Drawable getSwitchDrawable(Context c) {
        return getSingleton().colorResolver.getSwitchDrawable(c);
    }
    
    public static final void configureSwitchCompat(SwitchCompat s, Context c) {
        // Below Lollipop the switch keeps its stock drawables. The thumb uses different resources
        // for checked and unchecked, while the track passes the same resource twice with brighter
        // tints, which is why ColorResolver mutates the second copy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int[] thumbResourceIds = new int[] { R.drawable.abc_btn_switch_to_on_mtrl_00012,
                    R.drawable.abc_btn_switch_to_on_mtrl_00001 };
            s.setThumbDrawable(getSingleton().colorResolver.getSwitchCompatDrawable(c, thumbResourceIds, false));
            int[] trackResourceIds = new int[] { R.drawable.abc_switch_track_mtrl_alpha,
                    R.drawable.abc_switch_track_mtrl_alpha };
            s.setTrackDrawable(getSingleton().colorResolver.getSwitchCompatDrawable(c, trackResourceIds, true));
        }
    }

    public static void initialize(Context c) {
        String className = c.getString(R.string.color_resolver_class);
        // A missing or blank name keeps the current resolver.
        if (null != className && className.trim().length() != 0) {
            try {
            	Class<ColorResolver> baseClass = ColorResolver.class;
            	Class<?> resolverClass = Class.forName(className);
            	// Only a ColorResolver subclass with a public no-argument constructor is accepted;
            	// any other class, or any lookup or construction failure, silently leaves the
            	// existing resolver in place.
            	if (baseClass.isAssignableFrom(resolverClass)) {
            		getSingleton().colorResolver =  (ColorResolver) resolverClass.getConstructor().newInstance();  
            	}
            } catch (Exception e) {
                // failed to instantiate
            }
        }
    }

    public static final void updateEveryDrawableWithCorporateColor(Context c, Drawable d) {
        int color = getCorporateColor(c);
        // SRC_IN keeps the drawable's alpha shape and replaces every visible pixel with the
        // corporate color.
        d.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public static final void updateColorForView(Context c, View v) {
        if (v != null) {
            v.setBackgroundColor(getHeaderBGColor(c));
        }
    }

    public static final void updateTextColorForLabelWithHeaderColor(Context c, TextView tv, boolean useDefaultColor) {
        if (tv != null) {
            tv.setTextColor(useDefaultColor ? c.getResources().getColor(R.color.text_white) : getHeaderTextColor(c));
            tv.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public static final void updateTextColorForButton(Context c, Button b) {
        if (b != null) {
            b.setTextColor(getHeaderTextColor(c));
            b.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public static final void drawableTint(Context c, Drawable drawable) {
        if (drawable != null) {
            int color = getHeaderTextColor(c);
            // A pure white header text color leaves the drawable untouched, so icons keep their
            // own colors instead of being filtered white.
            if (color != 0xFFFFFFFF) {
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    public static final void drawableTint(Context c, Drawable[] drawables) {
        if (drawables != null && drawables.length != 0) {
            int color = getHeaderTextColor(c);
            // Once the array passes the check, each element must be non-null, since each is
            // filtered without a test.
            if (color != 0xFFFFFFFF) {
                for (int i = 0; i < drawables.length; i++) {
                    drawables[i].setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
    }

    public static final void updateColorForActionBar(AppCompatActivity activity,
            boolean useDefaultColorForTintActionBar) {
        if (activity != null) {
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                // Looks up the platform's built-in title view. A custom view's action_title, if
                // present, takes over as the label to recolor. A null result is tolerated because
                // the label helper checks for null.
                int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
                TextView actionBarTitle = ((TextView) activity.findViewById(titleId));
                // One background drawable is given to both the action bar and its custom view, so
                // they show a single color.
                final Drawable bgcoorDrawable = new ColorDrawable(useDefaultColorForTintActionBar ? activity
                        .getResources().getColor(R.color.app_color) : getHeaderBGColor(activity));
                actionBar.setBackgroundDrawable(bgcoorDrawable);
                View customView = actionBar.getCustomView();
                if (customView != null) {
                    TextView title = ((TextView) customView.findViewById(R.id.action_title));
                    if (title != null && title instanceof TextView) {
                        actionBarTitle = title;
                    }
                    customView.setBackgroundDrawable(bgcoorDrawable);
                }
                updateTextColorForLabelWithHeaderColor(activity, actionBarTitle, useDefaultColorForTintActionBar);
            }
        }
    }

    public static final void updateColorForToolBar(AppCompatActivity a, Toolbar toolbar,
            boolean useDefaultColorForTintActionBar) {
        if (toolbar != null) {
            toolbar.setBackgroundColor(useDefaultColorForTintActionBar ? a.getResources().getColor(R.color.app_color)
                    : getHeaderBGColor(a));
        }
    }
    
    public final static Drawable getTintedImage(Context c, TintedImage tintedImage) {
    	boolean canTint = true;
    	// This default only matters if the switch matches no case; NONE returns null before any
    	// lookup.
    	int drawableId = R.drawable.ic_menu_notifications_rocket;
    	switch (tintedImage) {
    		case NOTIFICATIONS_ROCKET:
    			drawableId = R.drawable.ic_menu_notifications_rocket;
    			break;
    		case NOTIFICATIONS_TARGET:
    			drawableId = R.drawable.ic_menu_notifications_target;
    			break;
			case USER_GENERICO:
				drawableId = R.drawable.user_generico;
    			break;
    		case NONE:
    			return null;
    		case IC_INNOVATION:
    			drawableId = R.drawable.ic_innovation;
    			break;
    		case IC_COMMUNITY:
    			drawableId = R.drawable.ic_community;
    			break;
    	}
    	Drawable drawable = c.getResources().getDrawable(drawableId);
    	final int corpColor = getCorporateColor(c);
    	final ColorFilter cf = new PorterDuffColorFilter(corpColor, PorterDuff.Mode.SRC_ATOP);
    	// singleton is non-null here because getCorporateColor above already created it through
    	// getSingleton.
    	if (canTint && singleton.colorResolver.canUseCorporateColor()) {
    		drawable.setColorFilter(cf);
    	}
    	return drawable;
    }
    
    /**
     * frontView must be non-null because every path uses it; bgView is optional.
     */
    public final static void setImageTintDrawable(ManagedImageView bgView, ManagedImageView frontView, Context c, TintedImage tintedImage) {
    	int drawableId = R.drawable.ic_menu_notifications_rocket;
    	switch (tintedImage) {
    		case NOTIFICATIONS_ROCKET:
    			drawableId = R.drawable.ic_menu_notifications_rocket;
    			break;
    		case NOTIFICATIONS_TARGET:
    			drawableId = R.drawable.ic_menu_notifications_target;
    			break;
			case USER_GENERICO:
				drawableId = R.drawable.user_generico;
    			break;
    		case NONE:
    			// NONE hides the background circle, clears the front filter and returns without
    			// replacing the front image.
    			if (null != bgView) {
    				bgView.setVisibility(View.GONE);
    			}
    			frontView.setColorFilter(null);
    			return;
    		case IC_INNOVATION:
    			drawableId = R.drawable.ic_innovation;
    			break;
    		case IC_COMMUNITY:
    			drawableId = R.drawable.ic_community;
    			break;
    	}
    	final Drawable d = c.getResources().getDrawable(drawableId);
    	final int corpColor = getCorporateColor(c);
    	final ColorFilter cf = new PorterDuffColorFilter(corpColor, PorterDuff.Mode.SRC_ATOP);
		// With corporate color and a background view, the circle is shown and only the front view
		// is filtered, leaving d unfiltered. Without a background view the color goes on both d
		// and the front view. Otherwise any background view is hidden and the icon is set with no
		// new filter.
		if (singleton.colorResolver.canUseCorporateColor()) {
			if (null != bgView) {
				final Drawable bgD = c.getResources().getDrawable(R.drawable.default_circle);
    			bgView.setDrawable(bgD);
    			bgView.setVisibility(View.VISIBLE);
			} else {
				d.setColorFilter(cf);
			}
			frontView.setColorFilter(cf);
		} else if (null != bgView) {
			bgView.setVisibility(View.GONE);
		}
		frontView.setImageDrawable(d);
		// Raises the front view above its siblings, such as the background circle when both share
		// a parent.
		frontView.bringToFront();
    }
    
    /**
     * NONE means no icon: getTintedImage returns null and setImageTintDrawable hides the
     * background.
     */
    public enum TintedImage {
    	NONE, NOTIFICATIONS_ROCKET, NOTIFICATIONS_TARGET, IC_INNOVATION, IC_COMMUNITY, USER_GENERICO
    }
}
