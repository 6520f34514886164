package com.privotec.ttplugins.ttpcore;

/**
 * Session states that the app's resume reports: the first resume starts a session, later ones
 * continue it.
 */
public class TTPSessionMgr {
    public enum SessionState {
        NEW_SESSION,
        CONTINUED_SESSION
    }
}
