package com.privotec.ttplugins.ttpcore.enums;

/**
 * The app's audience, as the host's privacy settings report it.
 */
public enum AudienceMode {
    CHILDREN,
    MIXED_CHILDREN
}
