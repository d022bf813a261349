/*
 * Sets up application-wide services on start: crash reporting, preferences, saved language,
 * tracking, image cache, colors, download connection headers, the domain controller and the
 * permission checker. It also merges domain info refreshes: updateDomain records weakly held
 * listeners and starts a download only when none is running, and the domain controller reports
 * back to this object, which passes the result to every recorded listener, clears them and resets
 * the running flag. A background loop logs the configuration language each time it changes.
 */
package com.syreno.nextinit;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.util.Log;

import cn.aigestudio.downloader.bizs.DLManager;

import com.crashlytics.android.Crashlytics;
import com.framework.library.activity.NXTPermissionRequestHandler;
import com.framework.library.controller.Controller;
import com.framework.library.helper.LOG;
import com.framework.library.view.ManagedImageView;
import com.syreno.nextinit.connection.BaseConnection;
import com.syreno.nextinit.domain.DomainController;
import com.syreno.nextinit.domain.DomainController.UI;
import com.syreno.nextinit.helpers.SharedPreferencesManager;
import com.syreno.nextinit.ideas.detail.Documents.NXTDocumentDownloader;
import com.syreno.nextinit.managers.NXTLocaleManager;
import com.syreno.nextinit.managers.TrackingManager;
import com.syreno.nextinit.util.layout.ColorManager;

import io.fabric.sdk.android.Fabric;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class NextinitApplication extends Application implements DomainController.UI {

    /**
     * Set in onCreate; updateDomainInfo does nothing while it is null.
     */
    private static NextinitApplication singletonApp;

    /**
     * Guarded by synchronizing on the list itself; weak entries let a waiting listener be
     * collected before the result arrives.
     */
    private List<WeakReference<UI>> domainListeners = new ArrayList<>();
    private DomainController domain;
    /**
     * True from the start of a download until onDownloadComplete or onDomainError resets it.
     */
    private boolean performingDomainUpdate;

    @Override
    public void onCreate() {
        super.onCreate();
        // The locale loop starts before singletonApp and the other state are set.
        launchLocaleCheckThread();
        Fabric.with(this, new Crashlytics());
        LOG.setDebug(false);
        singletonApp = this;
        SharedPreferencesManager.init(this);
        checkSavedLanguage();
        TrackingManager.setDefaultApplication(this);
        ManagedImageView.clearCache();
        ColorManager.initialize(getApplicationContext());
        ManagedImageView.enableCache(this, String.format("thumbs", getPackageName()));
        // Each document download connection gets its credentials and headers from
        // BaseConnection.configureCredentialsAndHeaders.
        NXTDocumentDownloader.setURLConfigurator(getApplicationContext(), new DLManager.NXTDownloadConfigurator() {
            @Override
            public void configureConnection(HttpURLConnection conn) {
                BaseConnection.configureCredentialsAndHeaders(getApplicationContext(), conn);
            }
        });
        domain = new DomainController(this);
        Controller.setPermissionChecker(new Controller.NXTPermissionChecker() {
            @Override
            public boolean checkPermissions(Activity activity, NXTPermissionRequestHandler requestHandler) {
                // Returns false for null and for any activity that is not a NextinitActivity.
                boolean ret = false;
                if (activity != null) {
                    if (activity instanceof NextinitActivity) {
                        NextinitActivity act = (NextinitActivity) activity;
                        ret = act.checkPermissionsWithPermissionHandler(requestHandler);
                    }
                }
                return ret;
            }
        });
    }

    /**
     * A null or empty saved language leaves the current locale unchanged.
     */
    public void checkSavedLanguage() {
        String previouslySettedLang = SharedPreferencesManager.getDomainConfLang();
        if (previouslySettedLang != null && !previouslySettedLang.isEmpty()) {
            NXTLocaleManager.getSingleton().changeLangIfNeeded(NextinitApplication.this, previouslySettedLang);
        }
    }

    public String getStringWithCustomLocale(int resourceId) {
        // Reapplies the saved language first so the string resolves in that language.
        checkSavedLanguage();
        return getResources().getString(resourceId);
    }

    public void updateDomain(UI uilistener) {
        synchronized (domainListeners) {
            if (uilistener != null) {
                domainListeners.add(new WeakReference<UI>(uilistener));
            }
            // A caller arriving during a running download only joins the listener list, so one
            // download answers all waiting callers.
            if (!performingDomainUpdate) {
                domain.downloadInfo(this);
                updatePerformingDomain(true);
            }
        }
    }

    public static void updateDomainInfo(UI uiListener) {
        if (singletonApp != null) {
            singletonApp.updateDomain(uiListener);
        }
    }

    @Override
    public void onDownloadComplete() {
        synchronized (domainListeners) {
            // Listeners run newest first and collected ones are skipped; clearing the list and
            // then the flag lets the next updateDomain start a fresh download.
            for (int i = domainListeners.size() - 1; i >= 0; i--) {
                UI listener = domainListeners.get(i).get();
                if (listener != null) {
                    listener.onDownloadComplete();
                }
            }
            domainListeners.clear();
            updatePerformingDomain(false);
        }
    }

    @Override
    public void onDomainError() {
        synchronized (domainListeners) {
            for (int i = domainListeners.size() - 1; i >= 0; i--) {
                UI listener = domainListeners.get(i).get();
                if (listener != null) {
                    listener.onDomainError();
                }
            }
            domainListeners.clear();
            updatePerformingDomain(false);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the saved language after every configuration change.
        checkSavedLanguage();
    }

    private synchronized void updatePerformingDomain(boolean newValue) {
        performingDomainUpdate = newValue;
    }

    /**
     * Last language seen by the locale loop; null until its first pass.
     */
    String lastLocale = null;
    Runnable localeCheckRunnable = new Runnable() {

        @Override
        public void run() {
            // The first pass logs INIT and records the language; later passes log only when it
            // differs.
            String currentLocale = getResources().getConfiguration().locale.getLanguage();
            if (lastLocale == null) {
                Log.e("LOCALE", "INIT - " + currentLocale);
                lastLocale = currentLocale;
            } else if (!lastLocale.equals(currentLocale)) {
                String messageToShow = "CHANGED - Prev = " + lastLocale + " new = " + currentLocale;
                Log.e("LOCALE", messageToShow);
                lastLocale = currentLocale;
            }
            // Waits 500 ms on the runnable's own monitor, then the finally block starts a new
            // thread with this same runnable, so the check repeats about every half second on a
            // fresh thread, even after an interrupt.
            try {
                synchronized (this) {
                    wait(500);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                launchLocaleCheckThread();
            }
        }
    };

    private void launchLocaleCheckThread() {
        new Thread(localeCheckRunnable).start();
    }
}
