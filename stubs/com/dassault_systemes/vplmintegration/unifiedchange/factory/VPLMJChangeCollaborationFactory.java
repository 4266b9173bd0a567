/*
 * Part of the stand-in server (stubs/): stands in for the factory of the unified change
 * collaboration's services.
 */
package com.dassault_systemes.vplmintegration.unifiedchange.factory;

import com.dassault_systemes.vplmintegration.unifiedchange.VPLMJChangeCollaborationAbstraction;

public class VPLMJChangeCollaborationFactory
{
    /** The checks on change actions. */
    public static VPLMJChangeCollaborationAbstraction getChangeCollaborationAbstraction()
    {
        return new VPLMJChangeCollaborationAbstraction();
    }
}
