/*
 * Value object carrying a nextinit identificator and its friendly name, both set once in the
 * constructor and read through getters.
 */
package com.syreno.nextinit.lateralmenu.events;

public class NXTLateralMenuChangeNextinitEvent {

    private String nextinitIdentificator;
    private String nextinitFriendlyName;

    public NXTLateralMenuChangeNextinitEvent(String nextinitIdentificator, String nextinitFriendlyName) {
        this.nextinitIdentificator = nextinitIdentificator;
        this.nextinitFriendlyName = nextinitFriendlyName;
    }

    public String getNextinitIdentificator() {
        return nextinitIdentificator;
    }

    public String getNextinitFriendlyName() {
        return nextinitFriendlyName;
    }
}
