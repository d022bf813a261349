package com.syreno.nextinit.lateralmenu.visFlags;

/**
 *
 * Clase que define los items que pueden ser mostrados u ocultados
 * depenendiendo de si se cargan mas de una instancia
 *
 */
public class NXTVisFlagMultipleNextinitsRequired implements NXTLateralMenuVisFlags {

    public NXTVisFlagMultipleNextinitsRequired() {
    }

    @Override
    public boolean isVisibleFlag(int value) {
        // Always false whatever flag is passed, so items governed by this class are never visible.
        return false;
    }
}
