package com.getui.gs.ias.device;

import com.getui.gs.ias.floatwindow.FloatWindowListener;

import java.util.List;

public final class FloatWindowDispatcher implements FloatWindowListener {


    @Override
    public void showAll() {
        for (FloatWindowListener listener: (List<FloatWindowListener>) FloatListenerRegistry.getListeners()) {
            listener.showAll();
        }
        FloatListenerRegistry.getListeners().clear();
    }

    @Override
    public void hideAll() {
        for (FloatWindowListener listener: (List<FloatWindowListener>) FloatListenerRegistry.getListeners()) {
            listener.hideAll();
        }
        FloatListenerRegistry.getListeners().clear();
    }
}
