package com.privotec.ttplugins.ttpcore.interfaces;

import com.privotec.ttplugins.ttpcore.enums.AudienceMode;
import com.privotec.ttplugins.ttpcore.enums.ConsentType;

/**
 * The host app's privacy settings, handed in at start. The same object is also a TTIDProvider,
 * which tells of consent updates.
 */
public interface PrivacySettings {
    AudienceMode getAudienceMode();
    ConsentType getConsent();
    String getVersion();
    boolean isCcpaJurisdiction();
    boolean isCcpaDoNotSellMode();
}
