package com.unity3d.scar.adapter.common;

import adinfo.AdPlacementInfo;
import text.StringUtils;

/**
 * Representative for possible ad not loaded.
 */
public final class a_2 extends h {
    public a_2(Enum aEnum, String error, Object[] params) {
        super(aEnum, error, params);
    }

    /**
     * Handles the creation of the AD_NOT_LOADED_ERROR error.
     *
     * @param placement placement info.
     * @return Custom adapter specific error
     */
    public static a_2 a(AdPlacementInfo placement) {
        String error = StringUtils.concat("Cannot show ad that is not loaded for placement ", placement.placementId);
        // The message is passed both as the error text and as the last format argument, after the
        // placement id and request id.
        return (new a_2(b_2.AD_NOT_LOADED_ERROR, error,
                new Object[]{placement.placementId, placement.requestId, error}));
    }

    @Override
    public final String getDomain() {
        return "GMA";
    }
}
