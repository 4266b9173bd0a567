/*
 * Part of the stand-in server (stubs/): stands in for the unified change collaboration's checks
 * on a change action (see VPLMJChangeRepairCollaboration for "collaborated").
 */
package com.dassault_systemes.vplmintegration.unifiedchange;

import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MqlUtil;

import matrix.db.Context;

public class VPLMJChangeCollaborationAbstraction
{
    /**
     * Whether every object the change action points to whose "Change Controlled" is True is
     * collaborated.
     */
    public boolean isPromotionOfCAAuthorized(Context context, String caId) throws FrameworkException
    {
        for (String id : VPLMJChangeRepairCollaboration.changedObjects(context, caId))
        {
            if (VPLMJChangeRepairCollaboration.isChangeControlled(context, id) && !"TRUE".equalsIgnoreCase(
                    MqlUtil.mqlCommand(context, "print bus $1 select $2 dump", id, "attribute[" + VPLMJChangeRepairCollaboration.COLLABORATED + "]")))
            {
                return false;
            }
        }
        return true;
    }
}
