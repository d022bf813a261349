/*
 * Gives six callbacks of NextinitConnectionListener empty bodies, so a subclass overrides only
 * those it handles. Any of these left alone drops its event, so an error reaching
 * onNextinitConnectionError goes unnoticed unless a subclass overrides it.
 */
package com.syreno.nextinit.connection;

import com.framework.library.model.ConnectionResponse;

/**
 * A listener whose callbacks are all optional: override only those of interest.
 */
public abstract class NextinitOptConnectionListener implements NextinitConnectionListener {

    @Override
    public void onConnectionComplete(ConnectionResponse response) {
    }

    @Override
    public void onConnectionStart(ConnectionResponse response) {
    }

    @Override
    public void onConnectionResponse(ConnectionResponse response) {
    }

    @Override
    public void onConnectionHeader(ConnectionResponse response) {
    }

    @Override
    public void onConnectionBitmap(ConnectionResponse response) {
    }

    @Override
    public void onNextinitConnectionError(NextinitConnectionException connectionException) {
    }
}
