/*
 * Receives the OAID from OaidProvider or OaidHelper; an empty string reports failure.
 */
package com.getui.gs.ias.device;

public interface OaidCallback {

    void onOaidResult(String oaid);
}
