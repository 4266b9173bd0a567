package com.dassault_systemes.vplmintegration.adapter.relationship;

import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusConnection;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.vplmintegration.util.MDCollabParamObject;

import matrix.db.Context;

/**
 * The synchronization of connections.
 */
public class MDCollabRelationshipSyncAdapter
{
    /**
     * How many times the phantom (the instance's from-end) is instantiated under the mapped
     * parent: the connections of the instance's type from the parent to it; 1 without a parent.
     */
    public static int getPhantomMultiplier(Context context, MDCollabParamObject parameters, VPLMBusObject mappedParent, VPLMBusConnection instance, VPLMBusObject child, String unused) throws VPLMIntegException
    {
        // Without a mapped parent the phantom counts once.
        if (mappedParent == null)
        {
            return 1;
        }
        VPLMBusObject phantom = instance.getBacksideObject();
        int multiplier = 0;
        // Only connections of the instance's own type count, and each whose to-end is the phantom
        // adds one: two such connections give 2, none gives 0 rather than 1.
        for (VPLMBusConnection connection : mappedParent.getOutgoingConnections(instance.getBasicTypeName(), null))
        {
            // Entities are equal by class and id, so the object read fresh from the connection
            // matches the phantom.
            if (phantom.equals(connection.getForesideObject()))
            {
                multiplier++;
            }
        }
        return multiplier;
    }
}
