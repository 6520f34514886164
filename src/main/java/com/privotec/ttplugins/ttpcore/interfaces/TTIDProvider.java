package com.privotec.ttplugins.ttpcore.interfaces;

/**
 * Tells registered listeners of the user's id and of each consent update.
 */
public interface TTIDProvider {
    interface Listener {
        void onReceivedTTID(String ttid);
        void onConsentUpdate();
    }

    void registerToTTID(Listener listener);
}
