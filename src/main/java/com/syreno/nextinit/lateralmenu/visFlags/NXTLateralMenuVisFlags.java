package com.syreno.nextinit.lateralmenu.visFlags;

/**
 *
 * Clase que se encarga de definir que items se muestran u ocultan en el menu lateral
 *
 */
public interface NXTLateralMenuVisFlags {

    /**
     *
     * Metodo que devuelve true si es visible o false si no lo es
     *
     * @param value flag del item a comprobar
     * @return true se se muestra o false en caso contrario
     */
    public boolean isVisibleFlag(int value);
}
