package com.matrixone.vplmintegration.util;

import com.dassault_systemes.platform.model.itf.nav.INavBusObject;
import com.dassault_systemes.platform.model.services.MdAuthoringBaseServices;
import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusConnection;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.vplmintegrationitf.itf.IInternalCollaborationModelerServicesAbstraction;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * The mapping between the two sides: mapped objects and projected connections.
 */
public class MDCollabIntegrationUtilities
{
    /**
     * The settings file read as /VPLMInteg-SynchParameters.properties from the classpath.
     */
    static final String PARAMETERS = "VPLMInteg-SynchParameters";

    /**
     * The object of the mapped type at the other end of the mapping relationship of the object's
     * type (outgoing, else incoming), or null.
     */
    public static VPLMBusObject getMappedObjectBO(Context context, VPLMBusObject object) throws VPLMIntegException
    {
        // Each call reads the settings file again.
        MDCollabParamObject parameters = MDCollabParamObject.getInstance(context, PARAMETERS, "vplm");
        String type = object.getBasicTypeName();
        String rel = parameters.getMappingRelationForBus(context, type);
        // A type without MappingRelation has no mapped object.
        if (rel == null)
        {
            return null;
        }
        // A null mapped type keeps related objects of any type.
        String mappedType = parameters.getMappedTypeForBus(context, type, true, object, null);
        Map mapped = object.getOutgoingRelatedObjects(rel, null, mappedType, null);
        if (mapped.isEmpty())
        {
            // Incoming connections are read only when no outgoing one leads to a mapped object.
            mapped = object.getIngoingRelatedObjects(rel, null, mappedType, null);
        }
        // With several candidates, the first in the server's order is taken.
        return mapped.isEmpty() ? null : (VPLMBusObject) mapped.keySet().iterator().next();
    }

    /**
     * The connections projected onto this one: the from-ends of its incoming projections.
     */
    public static Set<VPLMBusConnection> getMappedConnectionsObj(Context context, VPLMBusConnection connection) throws VPLMIntegException
    {
        Set<VPLMBusConnection> mapped = new LinkedHashSet<VPLMBusConnection>();
        String projection = MDCollabParamObject.getInstance(context, PARAMETERS, "vplm").getMappingRelationForRel(context, connection.getBasicTypeName(), false);
        if (projection != null)
        {
            // Selects the from-end connections of the projection connections that point at this
            // one.
            for (String connectionId : connection.getSelectableValues("tomid[" + projection + "].fromrel"))
            {
                mapped.add(new VPLMBusConnection(context, connectionId));
            }
        }
        return mapped;
    }

    /**
     * Marks the connection so that the next synchronization updates it.
     */
    public static void markForUpdateDuringSync(Context context, VPLMBusConnection connection) throws VPLMIntegException
    {
        try
        {
            // The marker is the value "TRUE" on the connection.
            connection.setAttributeValue("VPLMInteg-UpdateDuringSync", "TRUE");
        }
        catch (MatrixException e)
        {
            throw new VPLMIntegException(e);
        }
    }

    /**
     * Whether the event modifies an attribute that the connection's type carries over.
     */
    public static boolean isMappedRelAttributeModified(Context context, MDCollabParamObject parameters, VPLMBusConnection connection, String event, String attribute) throws VPLMIntegException
    {
        // The attribute name must match an entry exactly, with case and blanks; any event other
        // than ModifyAttribute gives false.
        return "ModifyAttribute".equalsIgnoreCase(event) && parameters.getMappedAttributes(connection.getBasicTypeName()).contains(attribute);
    }

    /**
     * The modeler services for the object: deleting goes through the authoring services.
     */
    public static IInternalCollaborationModelerServicesAbstraction getInternalCollaborationServiceModelerINavBusImpl(Context context, INavBusObject object)
    {
        // context and object are not read; the delete runs with the context passed to the returned
        // service.
        return (deleteContext, parameters, objects) -> MdAuthoringBaseServices.deleteObjects(deleteContext, objects, parameters);
    }
}
