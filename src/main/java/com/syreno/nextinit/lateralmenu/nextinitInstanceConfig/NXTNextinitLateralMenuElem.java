package com.syreno.nextinit.lateralmenu.nextinitInstanceConfig;

import com.syreno.nextinit.lateralmenu.NXTLateralMenuElem;
import com.syreno.nextinit.lateralmenu.events.NXTLateralMenuChangeNextinitEvent;
import com.syreno.nextinit.managers.NXTBusManager;

/**
 *
 * Clase donde se deinfen las instancias por usuarios
 *
 */
public class NXTNextinitLateralMenuElem extends NXTLateralMenuElem {


    /**
     * Nombre de la instancia
     */
    private final String nextinitFriendlyName;

    /**
     * Identificador de la instancia
     */
    private final String nextinitInstanceId;


    /**
     * Atributo constructor
     *
     * @param nextinitFrienlyName nombre amigable de la instancia
     * @param nextinitInstanceId identificador la instancia
     */
    NXTNextinitLateralMenuElem(String nextinitFrienlyName, String nextinitInstanceId) {
        // Both values are kept so a click can publish the id and the friendly name together,
        // independently of what the base class stores.
        this.nextinitFriendlyName = nextinitFrienlyName;
        this.nextinitInstanceId = nextinitInstanceId;

        setTitle(nextinitFrienlyName);
        setVisibilityFlags(1);
        setCustomValue(nextinitInstanceId);
    }

    @Override
    public void onClick() {
        // A click only publishes the change on the bus; switching instance is left to whoever
        // subscribes to this event.
        NXTBusManager.publishEvent(new NXTLateralMenuChangeNextinitEvent(this.nextinitInstanceId, this.nextinitFriendlyName));
    }
}
