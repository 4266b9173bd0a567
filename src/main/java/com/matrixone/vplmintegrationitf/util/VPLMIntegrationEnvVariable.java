package com.matrixone.vplmintegrationitf.util;

import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MqlUtil;

import matrix.db.Context;

/**
 * The settings of the integration. A setting is on when its value is "1" or "true" (any case);
 * the value is the context's custom data of that name when set, so a caller can switch a setting
 * for its own context, else the server environment variable of that name.
 */
public class VPLMIntegrationEnvVariable
{
    public static boolean isUnifiedChangeActivated(Context context)
    {
        return isOn(context, "UNIFIED_CHANGE_COLLABORATION");
    }

    public static boolean isAutoCollaborationOnDesignReleaseEnabled(Context context)
    {
        return isOn(context, "AUTOMATIC_COLLABORATION_ON_DESIGN_RELEASE");
    }

    public static boolean isRevisionOrdersCheckBeforePromoteEnabled(Context context)
    {
        return isOn(context, "REVISION_ORDERS_CHECK_BEFORE_PROMOTE");
    }

    public static boolean isBGTPOLDWaySupportEnabled(Context context)
    {
        return isOn(context, "BACKGROUND_POLDWAY_SUPPORT");
    }

    public static boolean isDisconnectBeforeDelete(Context context)
    {
        return isOn(context, "DISCONNECT_BEFORE_DELETE");
    }

    public static boolean isEnforceCheckAccessRulesOnMappedObject(Context context)
    {
        return isOn(context, "ENFORCE_CHECK_ACCESS_RULES_ON_MAPPED_OBJECT");
    }

    public static boolean isJPOunitTestModeActiveForCheckTrigger(Context context)
    {
        return isOn(context, "JPO_UNIT_TEST_MODE_CHECK_TRIGGER");
    }

    public static boolean isJPOunitTestModeActiveForActionTrigger(Context context)
    {
        return isOn(context, "JPO_UNIT_TEST_MODE_ACTION_TRIGGER");
    }

    /**
     * Whether the named setting is on; a setting that can't be read is off.
     */
    public static boolean isOn(Context context, String name)
    {
        // A custom data value wins even when it is off: "0" there beats "1" in the environment.
        String value = context.getCustomData(name);
        if (value == null)
        {
            try
            {
                // Only asked when the context has no custom data of that name.
                value = MqlUtil.mqlCommand(context, "get env $1", name);
            }
            catch (FrameworkException e)
            {
                // A failing read counts as off and never throws to the caller.
                return false;
            }
        }
        // Only "1" and "true" in any case are on; "yes" is off.
        return value.equals("1") || value.equalsIgnoreCase("true");
    }
}
