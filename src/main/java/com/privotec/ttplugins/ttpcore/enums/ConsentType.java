package com.privotec.ttplugins.ttpcore.enums;

/**
 * The user's consent, as the host's privacy settings report it. UNKNOWN until the user has been
 * asked; NE where no consent is required; PA for personalised ads; UA for a user under the age of
 * consent.
 */
public enum ConsentType {
    UNKNOWN,
    NE,
    PA,
    UA
}
