package com.matrixone.vplmintegration.util;

import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusConnection;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MqlUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import matrix.db.Context;

/**
 * The Matrix side's rules: which triggers apply, clone chains, release and visibility.
 */
public class MDCollabMatrixUtil
{
    /**
     * Text after this marker in a history entry is "TYPE NAME REVISION".
     */
    private static final String CLONED_FROM = "cloned from: ";

    /**
     * A filter on related objects by their type.
     */
    public static class ENOEntityFilters
    {
        private final String types;
        private final boolean kindOf;

        private ENOEntityFilters(String types, boolean kindOf)
        {
            this.types = types;
            this.kindOf = kindOf;
        }

        /**
         * Keeps the objects whose type is (kindOf true) or is not (false) a kind of one of the
         * comma-separated types.
         */
        public static ENOEntityFilters isKindOfTypes(String types, boolean kindOf)
        {
            return new ENOEntityFilters(types, kindOf);
        }

        public boolean accept(VPLMBusObject object) throws VPLMIntegException
        {
            // Null types accept nothing for either kindOf; with kindOf false, objects of none of
            // the types are kept.
            return types != null && object.matchWithTypes(types) == kindOf;
        }
    }

    /**
     * Whether the object exists and its type is mapped (null parameters: the default ones).
     */
    public static boolean isPartTriggerNeedToBeExecuted(Context context, VPLMBusObject object, MDCollabParamObject parameters) throws VPLMIntegException
    {
        if (parameters == null)
        {
            // The default parameters come from the settings file on every call.
            parameters = MDCollabParamObject.getInstance(context, MDCollabIntegrationUtilities.PARAMETERS, "vplm");
        }
        // Existence is checked first, so a missing object costs no type read.
        return object.exists() && parameters.getMappedTypeForBus(context, object.getBasicTypeName(), true, object, null) != null;
    }

    /**
     * Whether the connection is of the navigation relationship of its from-part's type and the
     * part trigger applies to that part.
     */
    public static boolean isEBOMTriggerNeedToBeExecuted(Context context, VPLMBusConnection connection, VPLMBusObject fromPart) throws VPLMIntegException
    {
        // A null end or a part the part trigger skips gives false before any parameters are read.
        if (connection == null || fromPart == null || !isPartTriggerNeedToBeExecuted(context, fromPart, null))
        {
            return false;
        }
        MDCollabParamObject parameters = MDCollabParamObject.getInstance(context, MDCollabIntegrationUtilities.PARAMETERS, "vplm");
        // Exact, case-sensitive comparison; a type without NavigationRelation gives false.
        return connection.getBasicTypeName().equals(parameters.getNavigationRelation(context, fromPart.getBasicTypeName()));
    }

    /**
     * The farthest object of the chain that is connected by rel to the mapped object, or null.
     */
    public static VPLMBusObject findFarthestDuplicate(Context context, List<VPLMBusObject> chain, VPLMBusObject mapped, String rel) throws VPLMIntegException
    {
        // Walks from the farthest clone back to the nearest; a null mapped object gives null
        // without any MQL call.
        for (int i = chain.size() - 1; mapped != null && i >= 0; i--)
        {
            // Each step reads all outgoing connections of type rel of that clone.
            if (chain.get(i).getOutgoingRelatedObjects(rel, null, null, null).containsKey(mapped))
            {
                return chain.get(i);
            }
        }
        return null;
    }

    /**
     * The objects the object was cloned from, nearest first, read from the "cloned from: TYPE
     * NAME REVISION" history entries; the chain stops at a missing object or a loop.
     */
    public static List<VPLMBusObject> getSourceCloneChainObjects(VPLMBusObject object) throws VPLMIntegException
    {
        Context context = object.getContext();
        List<VPLMBusObject> chain = new ArrayList<VPLMBusObject>();
        for (VPLMBusObject clone = object; ; )
        {
            String source = null;
            for (String entry : clone.getSelectableValues("history"))
            {
                if (entry.contains(CLONED_FROM))
                {
                    source = entry.substring(entry.indexOf(CLONED_FROM) + CLONED_FROM.length()).trim();
                }
            }
            // Fewer than three words can't name an object, so the chain ends.
            if (source == null || source.split(" ").length < 3)
            {
                return chain;
            }
            // The type may hold blanks; the name and the revision are the last two words.
            int revision = source.lastIndexOf(' ');
            // For "CAD Model M1 2": revision is the last blank, name the one before, giving "CAD
            // Model", "M1" and "2".
            int name = source.lastIndexOf(' ', revision - 1);
            String[] names = { source.substring(0, name), source.substring(name + 1, revision), source.substring(revision + 1) };
            try
            {
                // A source that no longer exists ends the chain.
                if (!"TRUE".equals(MqlUtil.mqlCommand(context, "print bus $1 $2 $3 select exists dump", names)))
                {
                    return chain;
                }
                clone = new VPLMBusObject(context, MqlUtil.mqlCommand(context, "print bus $1 $2 $3 select id dump", names));
            }
            catch (FrameworkException e)
            {
                throw new VPLMIntegException(e);
            }
            // A loop back to the object or to any earlier clone ends the chain, so the walk always
            // stops.
            if (clone.equals(object) || chain.contains(clone))
            {
                return chain;
            }
            chain.add(clone);
        }
    }

    /**
     * The first CAD model the object is specified by (Part Specification), or null.
     */
    public static VPLMBusObject getConnectedDECObject(Context context, VPLMBusObject object) throws VPLMIntegException
    {
        // With several CAD models, the first in the server's order is returned.
        Map specifications = object.getOutgoingRelatedObjects(DomainConstants.RELATIONSHIP_PART_SPECIFICATION, null, DomainConstants.TYPE_CAD_MODEL, null);
        return specifications.isEmpty() ? null : (VPLMBusObject) specifications.keySet().iterator().next();
    }

    /**
     * 1 when the root reference's current state denies modify, else 0.
     */
    public static int getMappedProductAccessStatus(Context context, VPLMBusObject part, VPLMBusObject rootReference, MDCollabParamObject parameters) throws VPLMIntegException
    {
        // Only an exact "FALSE" gives 1; any other output gives 0. part and parameters are not
        // read.
        return "FALSE".equals(rootReference.getSelectableValue("current.access[modify]")) ? 1 : 0;
    }

    /**
     * Whether the connection leads to an object that is not visible in VPM.
     */
    public static boolean isENOLocalObject(Context context, VPLMBusObject fromObject, VPLMBusConnection connection) throws VPLMIntegException
    {
        return !isENOEntityVisibleInVPM(connection.getForesideObject());
    }

    public static boolean isENOEntityVisibleInVPM(VPLMBusObject object) throws VPLMIntegException
    {
        // An unset attribute reads as "" and so counts as not visible.
        return object.getAttributeValue("isVPMVisible").equalsIgnoreCase("TRUE");
    }

    /**
     * Whether the part is in its policy's release state (property state_Release).
     */
    public static boolean isReleasedPart(Context context, VPLMBusObject part) throws VPLMIntegException
    {
        // A policy without the property gives "", and the part counts as unreleased even when its
        // current state is empty.
        String releaseState = part.getSelectableValue("policy.property[state_Release].value");
        return !releaseState.isEmpty() && releaseState.equals(part.getStateCurrentValue());
    }
}
