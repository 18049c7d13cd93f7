/*
 * A Vaadin CSS layout that implements the four ITab lifecycle calls by handing each one to
 * listeners that subclasses register. Subclasses call the protected add methods and keep the
 * returned ListenerRegistration so they can unregister later. loadControls, reload, rewrite and
 * storeControls each run their own list in registration order. Each listener runs through
 * handledPerform, so a CyberixException in one listener is logged and the rest still run, and any
 * returned values are discarded.
 */
package org.cyberix.wifi.customer.samples.appslist;

import com.vaadin.ui.CssLayout;

import java.util.LinkedList;
import java.util.List;

import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.tab.ITab;
import org.cyberix.wifi.customer.logging.Log;

public class ObservableTab extends CssLayout implements ITab {
    /*
     * EVENTS START
     */
    /**
     * Обработчик событий таба
     */
    protected static interface TabEventListener<T> {
        T perform() throws CyberixException;

        /**
         * Logs an CyberixException and returns null instead of throwing it, so one failing listener
         * does not stop the others in the forEach loops. Other exceptions are not caught.
         */
        default T handledPerform() {
            try {
                return perform();
            }
            catch (CyberixException e) {
                Log.FILE.error("Error while reloading tab", e);
            }

            return null;
        }
    }
    /**
     * Класс для удобной отмены регистраций 
     * внутри внутренних tab-ов.
     * 
     * Используется так:
     * // в customize
     * addStoreListener(() -> {});
     * 
     * // в unregister disable
     * storeListener.unregister();
     */
    protected class ListenerRegistration<T> {
        /**
         * Only the listener is kept, not which list it joined, which is why unregister clears it
         * from all four lists.
         */
        private TabEventListener<T> listener;

        public ListenerRegistration(TabEventListener<T> listener) {
            this.listener = listener;
        }

        public T fireEvent() {
            return listener.handledPerform();
        }

        public void unregister() {
            // List.remove drops only the first equal entry, so a listener added twice to one list
            // needs a second unregister to be gone; removing from a list it never joined does
            // nothing.
            ObservableTab.this.reloadListeners.remove(listener);
            ObservableTab.this.rewriteListeners.remove(listener);
            ObservableTab.this.loadListeners.remove(listener);
            ObservableTab.this.storeListeners.remove(listener);
        }
    }

    /**
     * Raw element types let listeners with different result types share one list; their results
     * are never read back.
     */
    private List<TabEventListener> reloadListeners = new LinkedList<>();
    private List<TabEventListener> rewriteListeners = new LinkedList<>();
    private List<TabEventListener> loadListeners = new LinkedList<>();
    private List<TabEventListener> storeListeners = new LinkedList<>();

    /**
     * Adding the same listener again does not replace it, so it would then run twice per event.
     */
    protected <T> ListenerRegistration<T> addReloadListener(TabEventListener<T> listener) { 
        reloadListeners.add(listener);
        return new ListenerRegistration<>(listener);
    }
    protected <T> ListenerRegistration<T> addRewriteListener(TabEventListener<T> listener) {
        rewriteListeners.add(listener);
        return new ListenerRegistration<>(listener);
    }
    protected <T> ListenerRegistration<T> addLoadListener(TabEventListener<T> listener) {
        loadListeners.add(listener);
        return new ListenerRegistration<>(listener);
    }
    protected <T> ListenerRegistration<T> addStoreListener(TabEventListener<T> listener) {
        storeListeners.add(listener);
        return new ListenerRegistration<>(listener);
    }

    /*
     * EVENTS END
     */

    @Override
    public final void loadControls() {
        loadListeners.forEach(TabEventListener::handledPerform);
    }
    
    /**
     * Final, so subclasses can add behaviour only through reload listeners.
     */
    @Override
    public final void reload() {
        reloadListeners.forEach(TabEventListener::handledPerform);
    }
    
    @Override
    public final void rewrite() {
        rewriteListeners.forEach(TabEventListener::handledPerform);
    }

    @Override
    public final void storeControls() {
        storeListeners.forEach(TabEventListener::handledPerform);
    }
    
    
    
}
