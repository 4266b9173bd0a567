/*
 * Part of the stand-in server (stubs/): stands in for reading a property of an admin object.
 */
package com.matrixone.apps.domain.util;

import matrix.db.Context;

public class PropertyUtil
{
    /**
     * The value of property NAME on the admin object (a policy in this server); "" when unset.
     */
    public static String getAdminProperty(Context context, String adminType, String adminName, String property) throws FrameworkException
    {
        return MqlUtil.mqlCommand(context, "print $1 $2 select $3 dump", adminType, adminName, "property[" + property + "].value");
    }
}
