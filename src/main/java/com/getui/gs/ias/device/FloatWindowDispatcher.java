/*
 * Forwards showAll and hideAll to each listener returned by FloatListenerRegistry.getListeners
 * and, after the loop, calls clear() on the list that getListeners returns.
 */
package com.getui.gs.ias.device;

import com.getui.gs.ias.floatwindow.FloatWindowListener;

public final class FloatWindowDispatcher implements FloatWindowListener {


    @Override
    public void showAll() {
        for (FloatWindowListener listener: FloatListenerRegistry.getListeners()) {
            listener.showAll();
        }
        FloatListenerRegistry.getListeners().clear();
    }

    @Override
    public void hideAll() {
        for (FloatWindowListener listener: FloatListenerRegistry.getListeners()) {
            listener.hideAll();
        }
        FloatListenerRegistry.getListeners().clear();
    }
}
