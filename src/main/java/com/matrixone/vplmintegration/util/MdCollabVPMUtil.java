package com.matrixone.vplmintegration.util;

import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusConnection;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.vplmintegrationitf.util.IRPCNaming;

import matrix.db.Context;

/**
 * The VPM side's control and visibility rules.
 */
public class MdCollabVPMUtil
{
    /**
     * For a core reference its own V_isVPLMControlled; otherwise its mapped object's (false when
     * it has none).
     */
    public static boolean isVPMControlledObject(Context context, VPLMBusObject object) throws VPLMIntegException
    {
        // A core reference carries the flag itself. Any other object answers for its mapped
        // object: a Part is controlled when the reference it maps to is.
        VPLMBusObject reference = object.matchWithTypes(IRPCNaming.TYPE_PLMCOREREFERENCE) ? object : MDCollabIntegrationUtilities.getMappedObjectBO(context, object);
        // With no mapped object the answer is false, not an error. The value compares without
        // case, so "True" counts as well.
        return reference != null && reference.getAttributeValue(IRPCNaming.ATTRIB_PLMREF_V_ISVPLMCONTROLLED).equalsIgnoreCase("TRUE");
    }

    /**
     * Whether the connection is projected onto the VPM side and its from-end is VPM controlled.
     */
    public static boolean isVPMControlledConnection(Context context, MDCollabParamObject parameters, VPLMBusConnection connection) throws VPLMIntegException
    {
        // The true flag asks for the mapping relationship of this relationship type. With none,
        // the connection is never VPM controlled.
        String projection = parameters.getMappingRelationForRel(context, connection.getBasicTypeName(), true);
        // There must be at least one projection connection leaving this connection. A projection
        // alone is not enough: the from-end object must be VPM controlled too.
        return projection != null && !connection.getOutgoingConnections(projection, null).isEmpty()
                && isVPMControlledObject(context, connection.getBacksideObject());
    }

    /**
     * Visible only when the attribute isVPMVisible is "TRUE" in any case. Any other value counts
     * as hidden.
     */
    public static boolean isVPMEntityVisibleInBOM(VPLMBusObject object) throws VPLMIntegException
    {
        return object.getAttributeValue("isVPMVisible").equalsIgnoreCase("TRUE");
    }

    /**
     * The physical id in a PLMID: the text after its last '/'.
     */
    public static String getPhysicalIdFromPLMID(String plmId)
    {
        return plmId.substring(plmId.lastIndexOf('/') + 1);
    }
}
