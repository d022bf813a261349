package com.syreno.nextinit.lateralmenu.nextinitInstanceConfig;

import com.squareup.otto.Subscribe;
import com.syreno.nextinit.events.NXTNextinitInstanceConfigChangedEvent;
import com.syreno.nextinit.lateralmenu.NXTLateralMenuElem;
import com.syreno.nextinit.lateralmenu.NXTLateralMenuSection;
import com.syreno.nextinit.lateralmenu.events.NXTLateralMenuUpdateEvent;
import com.syreno.nextinit.managers.NXTBusManager;
import com.syreno.nextinit.model.NextinitInstanceConfig;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Clase que contiene una lista de instancias de nextinit.
 * Se acede a la clase desde el menu lateral principal
 *
 */
public class NXTNextinitLateralMenuSection extends NXTLateralMenuSection {
    /**
     * Atributo que define el indice de la instancia seleccionada
     */
    private int indexSelectedNextinit = -1;


    /**
     * Constructor de la clase a a partir del padre
     * @param padre seccion padre
     */
    public NXTNextinitLateralMenuSection(NXTLateralMenuSection padre) {
        super(padre);
        NXTBusManager.register(this);
    }

    /**
     * Desregistramos la instancia
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        NXTBusManager.unregister(this);
    }


    /**
     * Otto calls this on every instance config change while the section is registered, rebuilding
     * the list each time.
     */
    @Subscribe
    public void onNextinitInstaceConfigChangedEvent(NXTNextinitInstanceConfigChangedEvent event){
        NextinitInstanceConfig[] nextinits = event.getNextinits();
        setNextinits(nextinits, event.getSelectedNextinit());
    }


    /**
     * Funcion que actualiza el menu de lateral con las instancias
     * @param nextinits lista de instancias
     * @param selectedNextinit instancia seleccionada
     */
    public void setNextinits(NextinitInstanceConfig[] nextinits, String selectedNextinit){


        // A null array is treated as empty, so the section ends up with no elements and canBeShown
        // returns false.
        int size = 0;
        if(nextinits != null){
            size = nextinits.length;
        }

        ArrayList<NXTLateralMenuElem> elems = new ArrayList<>(size);

        for(int i = 0; i < size; i++) {
            NextinitInstanceConfig config = nextinits[i];
            // config.getIdentificator() must not be null, since equalsIgnoreCase is called on it
            // below.
            NXTLateralMenuElem elem = new NXTNextinitLateralMenuElem(config.getName(), config.getIdentificator());

            // The match is case-insensitive. A null selectedNextinit never matches, so the index
            // keeps its previous value.
            if (config.getIdentificator().equalsIgnoreCase(selectedNextinit)) {
                // The selected instance is moved to the front, so the default row is always 0 when
                // a match is found. With several matches the last one processed ends up first.
                indexSelectedNextinit = 0;
                elems.add(indexSelectedNextinit, elem);
            } else {
                elems.add(elem);
            }
        }

        // The list is replaced before the update event is published, so listeners read the new
        // elements.
        super.setShownElems(elems);
        NXTBusManager.publishEvent(new NXTLateralMenuUpdateEvent());
    }

    /*
     * Sobreescritura de getDefaultSelectionRow
     */
    @Override
    public int getDefaultSelectionRow() {
        // Stays -1 until a call finds a match, and is not reset when a later call finds none.
        return indexSelectedNextinit;
    }

    /**
     *  Sobreescritura de canBeShown
     */
    @Override
    public boolean canBeShown() {
        List<NXTLateralMenuElem> elems = getShownElems();

        // The section is shown only with two or more instances; one instance leaves nothing to
        // choose.
        return elems != null && elems.size() > 1;
    }
}
