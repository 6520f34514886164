package com.privotec.ttplugins.ttpcore.interfaces;

import org.json.JSONObject;

/**
 * The host app's analytics, handed in at start.
 */
public interface Analytics {
    void logEvent(long targets, String eventName, JSONObject parameters, boolean timed, boolean ttpInternal);
}
