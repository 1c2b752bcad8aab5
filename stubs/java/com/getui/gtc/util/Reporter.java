// Stand-in for the Getui GTC SDK's Reporter (SDK not served): keeps the reported contents here; sends nothing.
package com.getui.gtc.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Reporter {

    public static final List<String> reports = Collections.synchronizedList(new ArrayList<String>());

    public static void report(String content) {
        reports.add(content);
    }
}
