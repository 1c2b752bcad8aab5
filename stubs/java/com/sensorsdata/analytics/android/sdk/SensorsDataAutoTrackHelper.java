// Stand-in for the SensorsData analytics SDK's SensorsDataAutoTrackHelper (SDK not served): the fragment and
// click hooks record their calls in SensorsDataAPI's `calls`.
package com.sensorsdata.analytics.android.sdk;

import android.os.Bundle;
import android.view.View;

public class SensorsDataAutoTrackHelper {

    public static void trackFragmentSetUserVisibleHint(Object fragment, boolean isVisibleToUser) {
        SensorsDataAPI.sharedInstance().record("fragmentVisibleHint " + name(fragment) + " " + isVisibleToUser);
    }

    public static void trackOnHiddenChanged(Object fragment, boolean hidden) {
        SensorsDataAPI.sharedInstance().record("fragmentHidden " + name(fragment) + " " + hidden);
    }

    public static void trackFragmentResume(Object fragment) {
        SensorsDataAPI.sharedInstance().record("fragmentResume " + name(fragment));
    }

    public static void onFragmentViewCreated(Object fragment, View view, Bundle savedInstanceState) {
        SensorsDataAPI.sharedInstance().record("fragmentViewCreated " + name(fragment));
    }

    /**
     * Only the view id is recorded; the SensorsData helper tracks an $AppClick event from the
     * clicked view and its page.
     */
    public static void trackViewOnClick(View view) {
        SensorsDataAPI.sharedInstance().record("viewClick " + view.getId());
    }

    private static String name(Object fragment) {
        return fragment.getClass().getSimpleName();
    }
}
