package com.syreno.nextinit.messages;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.nispok.snackbar.listeners.EventListener;
import com.syreno.nextinit.R;
import com.syreno.nextinit.messages.actions.NXTMessageAction;
import com.syreno.nextinit.messages.messages.NXTMessage;
import com.syreno.nextinit.messages.messages.NXTMessageFactory;
import com.syreno.nextinit.messages.messages.NXTMessageVersionChanges;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.List;

import tourguide.tourguide.Overlay;
import tourguide.tourguide.TourGuide;

/**
 * Singleton to control NXTMessage messages
 */

public class NXTMessageManager {

    /**
     * Interfaz al que se pregunta si una acción puede ser manejada
     */
    public interface NXTMessageActionConfigurationListener {
        /**
         * Indica si se puede manejar esta acción o no
         *
         * @param action accion a manejar
         * @return cierto si se acepta manejar acción
         */
        boolean canHandleAction(NXTMessageAction action);
    }

    /**
     * Interfaz con el que pueden informar que ya tiene el view preparado y que se haga efectivo el overlay
     */
    public interface NXTMessageOverlayReady {
        /**
         * Informa de que ya se puede mostrar el listener sobre este view en esta activity
         *
         * @param activity Activity
         * @param view     view keys to be highlighted
         */
        void showOverlayOnView(@NonNull AppCompatActivity activity, @NonNull View view);
    }

    /**
     * Interfaz con el que informar que una activity que ha sido  creado un view que pueda estar asocia a un overlay
     */
    public interface NXTMessageOverlay {

        /**
         * La aplicacion informa que se ha encontrado un elemento que puede estar asocia
         * a un overlay y es conocido por el identificador
         *
         * @param overlayIdentificator identificador del overlay a mostrar
         * @param listener             listener que dara la orden de que se haga efectivo el overlay simulando ser el widget de tourguide
         * @return si cierto se quedara escuchando si falso ha preparado le overlay y no le necesita mas.
         */

        boolean onOverlayWantsToShow(String overlayIdentificator, NXTMessageOverlayReady listener);
    }

    //Singleton access
    private static NXTMessageManager manager = null;

    //Reference to the parent view where to show the overlay widgets
    private WeakReference<View> parentView;
    //Reference to the listener to be asked if some task can be handle
    private WeakReference<NXTMessageActionConfigurationListener> actionListener;
    //Message queue FIFO
    private ArrayDeque<NXTMessage> messageList = new ArrayDeque<>(10);
    //Registered overlays Listeners
    private LinkedHashMap<String, WeakReference<NXTMessageOverlay>> overlays = new LinkedHashMap<>(10);
    //Tour guide helper
    private TourGuide mTourGuideHandler;


    /**
     * Private class to manage show two messages consecutively
     */
    private EventListener evntListener = new EventListener() {
        // Only onDismiss drives the queue; the other callbacks are required by EventListener and
        // left empty (snackbar 2.11.0 never sends onDismissed: its finish() removes the view,
        // whose detach clears isShowing, before it checks isShowing to send it).
        @Override
        public void onShow(Snackbar snackbar) {

        }

        @Override
        public void onShowByReplace(Snackbar snackbar) {

        }

        @Override
        public void onShown(Snackbar snackbar) {

        }

        // Messages are chained here: the next queued one is taken once the current snackbar starts
        // to go (it then counts as dismissing), so they appear one at a time.
        @Override
        public void onDismiss(Snackbar snackbar) {
            //When snackbar is being dismissed we show next one
            showNextMessage();
        }

        @Override
        public void onDismissByReplace(Snackbar snackbar) {

        }

        @Override
        public void onDismissed(Snackbar snackbar) {

        }
    };

    /**
     * Returns singleton
     *
     * @return NXTMessageManager instance
     */
    public static NXTMessageManager getSingleton() {

        // Class-level lock so two threads calling at once cannot each create an instance; the
        // instance is built on first use only.
        synchronized (NXTMessageManager.class) {
            if (manager == null) {
                manager = new NXTMessageManager();
            }
            return manager;
        }
    }

    /**
     * Sets parent view where to draw overlay messages and the action listener.
     *
     * @param v               Parent view where to draw snackbars and overlays
     * @param actionConfigurationListener  listener to be asked if this view can handle action
     */
    public static void setParentView(@NonNull View v, @NonNull NXTMessageActionConfigurationListener actionConfigurationListener) {
        // Held weakly so the manager does not keep a finished screen's view alive; get() returns
        // null once the view is collected.
        getSingleton().parentView = new WeakReference<>(v);
        // Also weak, so each later call replaces the previous screen's listener rather than
        // stacking them.
        getSingleton().actionListener = new WeakReference<>(actionConfigurationListener);

    }

    /**
     * Handles a message Notification, adds message to Message to be processed
     * on current view
     *
     * @param bundle NXTMessageFromNotification of type bundle
     */
    public static void onNotificationMessage(Bundle bundle) {
        NXTMessage message = NXTMessageFactory.NXTMessageFromNotification(bundle);
        NXTMessageManager singleton = getSingleton();
        singleton.addMessage(message);
    }

    /**
     * Indicates that a new view has been shown on screen, it should not check initial
     * messages.
     *
     * @param view view to parent
     * @param listener listener to be asked if this view can handle action
     */
    public static void checkNewMessages(@NonNull View view, @NonNull NXTMessageActionConfigurationListener listener) {
        // The view must be stored before checking, because the check with reset reads parentView.
        setParentView(view, listener);
        checkNewMessages(false);
    }

    /**
     * Registers an overlay listener to be asked if we can show something related to this
     * identificator.
     *
     * @param overlayIdentificator identificator of the overlay identificator
     * @param overlayListener      listener to be asked
     */
    public static void registerOverlayListener(@NonNull String overlayIdentificator, @NonNull NXTMessageOverlay overlayListener) {
        NXTMessageManager singleton = getSingleton();

        // A second registration with the same identifier replaces the first; the listener is weak
        // so registering does not keep it alive.
        singleton.overlays.put(overlayIdentificator, new WeakReference<>(overlayListener));

    }


    /**
     * Resets token messages and checks new ones.
     */
    public static void resetAndCheckNewMessages() {
        // Passing true discards the queue and reloads the initial messages.
        checkNewMessages(true);
    }

    /**
     * Checks if there are messages to show for the first time on this view.
     * Pre: calls setParentViw first
     *
     * @param reset indicates if we have to read related messages
     */
    private static void checkNewMessages(boolean reset) {
        // Precondition for reset: setParentView must have run and the view must still be alive, or
        // get() below yields null.
        NXTMessageManager singleton = getSingleton();

        //Load new messages if first time
        if (reset) {
            // Clearing first also drops queued notification messages, so only the reloaded list
            // remains.
            singleton.messageList.clear();
            // The application context is passed so loading keeps no reference to the screen's
            // activity.
            List<? extends NXTMessage> initialMessages = NXTMessageFactory.getInitialMessages(singleton.parentView.get().getContext().getApplicationContext());
            // Null when the asset could not be read or parsed; the queue then stays empty.
            if (initialMessages != null) {
                singleton.messageList.addAll(initialMessages);
            }
            // Removes any snackbar on screen so the reloaded queue starts from its first message.
            SnackbarManager.dismiss();
        }
        singleton.showNextMessage();
    }

    /**
     * Adds message to be shown. And handles it if needed
     *
     * @param message NXTMessage to add
     */
    private void addMessage(NXTMessage message) {
        //If the message is not null we add it
        if (message != null) {
            // Appended at the tail, so messages are shown in arrival order.
            messageList.add(message);
            showNextMessage();
        }
    }

    /**
     * Shows next message in list
     */
    private void showNextMessage() {
        View view = (parentView == null) ? null : parentView.get();
        Snackbar current = SnackbarManager.getCurrentSnackbar();
        // One at a time: while a snackbar shows, the next message waits until it is dismissed
        if (view == null || (current != null && current.isShowing() && !current.isDimissing())) {
            return;
        }
        final Context context = view.getContext();
        NXTMessage next = messageList.poll();
        // Messages already seen, or not meant for this user, are dropped
        while (next != null && (next.isHandled(context) || !next.isValid(context))) {
            next = messageList.poll();
        }
        if (next == null) {
            return;
        }
        final NXTMessage message = next;
        message.setHandled(context);

        Snackbar snackbar = Snackbar.with(context)
                .text(message.getMessage(context.getResources().getConfiguration().locale))
                .duration(message.getMiliSecondsToShow())
                .eventListener(evntListener);

        final NXTMessageAction action = message.getAction();
        NXTMessageActionConfigurationListener listener = (actionListener == null) ? null : actionListener.get();
        // The action is offered only on a screen that accepts it
        if (action.hasAction() && listener != null && listener.canHandleAction(action)) {
            snackbar.actionLabel(R.string.message_action_show).actionListener(new ActionClickListener() {
                @Override
                public void onActionClicked(Snackbar snackbar) {
                    action.handleAction(context);
                    if (message instanceof NXTMessageVersionChanges) {
                        // The screen that registered this overlay brings its view into sight and
                        // has it pointed out
                        String overlayId = ((NXTMessageVersionChanges) message).getOverlayId();
                        WeakReference<NXTMessageOverlay> overlayRef = overlays.get(overlayId);
                        NXTMessageOverlay overlay = (overlayRef == null) ? null : overlayRef.get();
                        if (overlay != null && !overlay.onOverlayWantsToShow(overlayId, new NXTMessageOverlayReady() {
                            @Override
                            public void showOverlayOnView(@NonNull AppCompatActivity activity, @NonNull View view) {
                                hideOverlay(activity);
                                mTourGuideHandler = TourGuide.init(activity).with(TourGuide.Technique.Click).setOverlay(new Overlay()).playOn(view);
                            }
                        })) {
                            overlays.remove(overlayId);
                        }
                    }
                }
            });
        }
        SnackbarManager.show(snackbar, (ViewGroup) view);
    }

    public void hideOverlay(@NonNull AppCompatActivity activity) {

        // Null until a tour guide has been created, so cleanup is skipped before any overlay was
        // shown.
        if (mTourGuideHandler != null) {
            mTourGuideHandler.cleanUp();
        }

    }

}
