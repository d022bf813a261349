/*
 * Holds an array of instance configurations and a selected name, both set once in the constructor
 * and returned by getters; the array is stored as passed, not copied.
 */
package com.syreno.nextinit.events;

import com.syreno.nextinit.model.NextinitInstanceConfig;

public class NXTNextinitInstanceConfigChangedEvent {
    private final NextinitInstanceConfig[] nextinits;
    private final String selectedNextinit;

    public NXTNextinitInstanceConfigChangedEvent(NextinitInstanceConfig[] nextinits, String selectedNextinit) {
        this.nextinits = nextinits;
        this.selectedNextinit = selectedNextinit;
    }

    public NextinitInstanceConfig[] getNextinits() {
        return nextinits;
    }

    public String getSelectedNextinit() {
        return selectedNextinit;
    }
}
