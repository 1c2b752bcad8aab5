// Stand-in for the Getui GS SDK's FloatWindowListener (SDK not served): a float window that can be shown or hidden.
package com.getui.gs.ias.floatwindow;

public interface FloatWindowListener {

    void showAll();

    void hideAll();
}
