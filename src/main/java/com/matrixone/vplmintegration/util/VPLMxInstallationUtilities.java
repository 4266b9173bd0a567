package com.matrixone.vplmintegration.util;

import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MqlUtil;

import java.util.Arrays;
import java.util.List;

import matrix.db.Context;

/**
 * What is installed on the server, and the licences of the context user.
 */
public class VPLMxInstallationUtilities
{
    /**
     * Whether the engineering application is installed (its type Part is defined).
     */
    public static boolean isENGInstalled(Context context) throws FrameworkException
    {
        // An undefined type lists nothing, so an empty result means not installed.
        return !MqlUtil.mqlCommand(context, "list type $1", DomainConstants.TYPE_PART).isEmpty();
    }

    /**
     * Whether one of the licences is assigned to the context user.
     */
    public static boolean isAuthorizedLicense(Context context, String[] licences) throws FrameworkException
    {
        // The product list is split on commas and each licence must match one entry exactly, with
        // case counting.
        List<String> assigned = Arrays.asList(MqlUtil.mqlCommand(context, "print person $1 select product dump", context.getUser()).split(","));
        for (String licence : licences)
        {
            if (assigned.contains(licence))
            {
                return true;
            }
        }
        // No licence given, or none assigned, gives false.
        return false;
    }
}
