package com.privotec.ttplugins.ttpcore.interfaces;

import com.privotec.ttplugins.ttpcore.enums.TTPsourceType;

/**
 * The host app's popup manager, handed in at start: it decides whether full-screen content may
 * show and hears when it shows and closes.
 */
public interface PopupMgr {
    boolean shouldShow(TTPsourceType sourceType);
    void onRequestShow(TTPsourceType sourceType);
    void onShow(TTPsourceType sourceType);
    void onClose(TTPsourceType sourceType);
    void onShowFailed(TTPsourceType sourceType);
}
