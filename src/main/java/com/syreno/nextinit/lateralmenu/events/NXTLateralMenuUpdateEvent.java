/*
 * Event type that carries no fields; its type alone is the information.
 */
package com.syreno.nextinit.lateralmenu.events;

public class NXTLateralMenuUpdateEvent {

    public NXTLateralMenuUpdateEvent() {
    }

}
