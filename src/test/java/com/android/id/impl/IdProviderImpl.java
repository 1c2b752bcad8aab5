package com.android.id.impl;

import android.content.Context;

/** The id service of a Xiaomi device whose user turned the id off: it answers null. */
public class IdProviderImpl {
    public String getOAID(Context context) {
        // The OAID fetch test expects this null to reach its callback as an empty string.
        return null;
    }
}
