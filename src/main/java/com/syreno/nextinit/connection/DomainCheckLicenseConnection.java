/*
 * Checks the domain license and reads the reply into an NXTDomainLicenseInfo; no setMethod call is
 * made.
 */
package com.syreno.nextinit.connection;

import android.content.Context;

import com.syreno.nextinit.model.NXTDomainLicenseInfo;

public class DomainCheckLicenseConnection extends BaseConnection {

    public DomainCheckLicenseConnection(Context appContext, NextinitConnectionListener delegate) {
        this(appContext, delegate, BaseConnection.URL_DOMAIN_CHECK_LICENSE);
    }

    public DomainCheckLicenseConnection(Context appContext, NextinitConnectionListener delegate, String url) {
        super(appContext, delegate, url, 0);
        // Credentials are configured right after super returns, before init sets the tree.
        configureCredentials();
        init();
    }

    private void init() {
        java.io.Serializable tree = new NXTDomainLicenseInfo();
        getConnection().setTree(tree);
    }
}
