package com.syreno.nextinit.view.wrapper;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * Passes every drawer event on to the wrapped listener; a subclass overrides the events it wants
 * to handle differently.
 */
public class NXTDrawerListenerWrapper implements DrawerLayout.DrawerListener {

    private final DrawerLayout.DrawerListener wrapped;

    /**
     * Every callback forwards without a null check, so wrapped must not be null. An override that
     * skips super stops forwarding that event.
     */
    public NXTDrawerListenerWrapper(DrawerLayout.DrawerListener wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        wrapped.onDrawerSlide(drawerView, slideOffset);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        wrapped.onDrawerOpened(drawerView);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        wrapped.onDrawerClosed(drawerView);
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        wrapped.onDrawerStateChanged(newState);
    }
}
