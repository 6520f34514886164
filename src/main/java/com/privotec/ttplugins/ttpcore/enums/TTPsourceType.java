package com.privotec.ttplugins.ttpcore.enums;

/**
 * The kind of full-screen content that asks the popup manager for the screen.
 */
public enum TTPsourceType {
    TTP_INTERSTITIAL
}
