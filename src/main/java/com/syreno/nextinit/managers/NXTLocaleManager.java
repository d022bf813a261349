package com.syreno.nextinit.managers;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.syreno.nextinit.events.NXTLocaleChangedEvent;

import java.util.Locale;

/**
 * Applies the app language (the domain's, or the device default after logout) to the resources of
 * the given context and of the application. Locale.getDefault() is never changed, so it keeps
 * giving the device language. An actual change is announced with NXTLocaleChangedEvent.
 */
public class NXTLocaleManager {

    private static NXTLocaleManager singleton;

    private NXTLocaleManager() {
    }

    public static synchronized NXTLocaleManager getSingleton() {
        if (singleton == null) {
            singleton = new NXTLocaleManager();
        }
        return singleton;
    }

    public void setLocale(Context context, Locale locale) {
        // Both are applied even when the first one changed: |= does not short-circuit the second
        // call.
        boolean changed = applyLocale(context.getResources(), locale);
        // Activities have resources of their own, so the application's are updated as well.
        changed |= applyLocale(context.getApplicationContext().getResources(), locale);
        if (changed) {
            NXTBusManager.publishEvent(new NXTLocaleChangedEvent());
        }
    }

    /**
     * Only switches when the language differs from the one the resources use, e.g. "es".
     */
    @SuppressWarnings("deprecation")
    public void changeLangIfNeeded(Context context, String lang) {
        Locale current = context.getResources().getConfiguration().locale;
        // A null or empty lang is ignored; only the language is compared, ignoring case, so "ES"
        // matches es_ES.
        if (!TextUtils.isEmpty(lang) && (current == null || !lang.equalsIgnoreCase(current.getLanguage()))) {
            setLocale(context, new Locale(lang));
        }
    }

    @SuppressWarnings("deprecation")
    private boolean applyLocale(Resources resources, Locale locale) {
        Configuration config = resources.getConfiguration();
        // No update and no event when the resources already use this locale.
        if (locale.equals(config.locale)) {
            return false;
        }
        // A copy keeps every other configuration field as it was; only the locale changes.
        Configuration newConfig = new Configuration(config);
        newConfig.locale = locale;
        resources.updateConfiguration(newConfig, resources.getDisplayMetrics());
        return true;
    }
}
