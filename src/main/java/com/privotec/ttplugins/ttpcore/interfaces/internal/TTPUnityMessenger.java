package com.privotec.ttplugins.ttpcore.interfaces.internal;

/**
 * The Unity bridge, handed in at start by a Unity host: sends a named message to the game.
 */
public interface TTPUnityMessenger {
    void unitySendMessage(String methodName, String message);
}
