package com.matrixone.vplmintegration.util;

import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;

import matrix.db.Context;

/**
 * The change process seen by the integration.
 */
public class VPLMIntegChangeUtil
{
    /**
     * The change the context works under (custom data "Change Id"), or null.
     */
    public static String getActiveChangeOnContext(Context context)
    {
        String changeId = context.getCustomData("Change Id");
        // An empty value counts as no change, the same as an unset one.
        return changeId == null || changeId.isEmpty() ? null : changeId;
    }

    /**
     * Whether the object is under change control (its attribute "Change Controlled" is True).
     */
    public static boolean isChangeControl(Context context, VPLMBusObject object) throws VPLMIntegException
    {
        // A null object is never under change control. The value compares without case.
        return object != null && object.getAttributeValue("Change Controlled").equalsIgnoreCase("True");
    }
}
