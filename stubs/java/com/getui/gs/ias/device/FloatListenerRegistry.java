// Stand-in for the Getui GS SDK's FloatListenerRegistry (SDK not served): the float-window listeners that
// FloatWindowDispatcher hands each show/hide to. Callers add to getListeners().
package com.getui.gs.ias.device;

import com.getui.gs.ias.floatwindow.FloatWindowListener;

import java.util.ArrayList;
import java.util.List;

public final class FloatListenerRegistry {

    private static final List<FloatWindowListener> listeners = new ArrayList<>();

    public static List<FloatWindowListener> getListeners() {
        return listeners;
    }
}
