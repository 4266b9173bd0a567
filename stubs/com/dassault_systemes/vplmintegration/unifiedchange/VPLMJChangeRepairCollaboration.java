/*
 * Part of the stand-in server (stubs/): stands in for the unified change collaboration's repair
 * and migration. An object is collaborated when its attribute VPLMInteg-ChangeCollaborated is TRUE.
 */
package com.dassault_systemes.vplmintegration.unifiedchange;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MqlUtil;

import matrix.db.Context;

public class VPLMJChangeRepairCollaboration
{
    static final String COLLABORATED = "VPLMInteg-ChangeCollaborated";

    /** Marks each object collaborated; the mode is not read. */
    public static void repairChangeControlledObjects(Context context, Set<VPLMBusObject> objects, String mode) throws FrameworkException
    {
        for (VPLMBusObject object : objects)
        {
            MqlUtil.mqlCommand(context, "modify bus $1 $2 $3", object.getIdForADK(), COLLABORATED, "TRUE");
        }
    }

    /**
     * Marks collaborated every object whose "Change Controlled" is True; when a change id is
     * given, only among the objects that change action points to. False when the change id names
     * no object or MQL fails; the option is not read.
     */
    public static boolean collaborationForUnifiedChangeMigration(Context context, String option, String changeId)
    {
        try
        {
            List<String> ids;
            if (changeId == null)
            {
                ids = lines(MqlUtil.mqlCommand(context, "temp query bus * * * where $1", "attribute[Change Controlled]"));
            }
            else if ("TRUE".equals(MqlUtil.mqlCommand(context, "print bus $1 select exists dump", changeId)))
            {
                ids = changedObjects(context, changeId);
            }
            else
            {
                return false;
            }
            for (String id : ids)
            {
                if (isChangeControlled(context, id))
                {
                    MqlUtil.mqlCommand(context, "modify bus $1 $2 $3", id, COLLABORATED, "TRUE");
                }
            }
            return true;
        }
        catch (FrameworkException e)
        {
            return false;
        }
    }

    /** The objects the change action points to: the to-ends of its outgoing connections. */
    static List<String> changedObjects(Context context, String changeId) throws FrameworkException
    {
        return lines(MqlUtil.mqlCommand(context, "print bus $1 select $2 dump $3", changeId, "from[*].to", "\n"));
    }

    /** Whether the object's attribute "Change Controlled" is True (any case). */
    static boolean isChangeControlled(Context context, String id) throws FrameworkException
    {
        return "True".equalsIgnoreCase(MqlUtil.mqlCommand(context, "print bus $1 select $2 dump", id, "attribute[Change Controlled]"));
    }

    private static List<String> lines(String text)
    {
        return text.isEmpty() ? new ArrayList<String>() : Arrays.asList(text.split("\n"));
    }
}
