package com.syreno.nextinit.legal;

import android.content.Context;

import com.syreno.nextinit.connection.BaseConnection;
import com.syreno.nextinit.connection.NextinitConnectionListener;

/**
 *
 * Clase encargada de realizar la conexion para aceptar el aviso legal
 *
 */
class AcceptLegalConnection extends BaseConnection {
    /**
     * Constructor
     *
     * @param context contexto asociado a la conexion
     * @param nextinitConnectionListener instancia del listener a la que tiene que informar
     */
    AcceptLegalConnection(Context context, NextinitConnectionListener nextinitConnectionListener) {
        // The trailing 1 and the method set in init() are passed through to BaseConnection
        // unchanged.
        super(context, nextinitConnectionListener, BaseConnection.URL_ACCEPT_LEGAL, 1);
        init();
    }

    /**
     * Inicializamos la conexion
     */
    private void init() {
        // Called from the constructor, so the method is set before the caller adds parameters and
        // requests.
        getConnection().setMethod(1);
    }
}
