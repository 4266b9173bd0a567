package com.dassault_systemes.vplmintegration.sdk.enovia;

import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.matrixone.vplmintegration.util.MDCollabMatrixUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import matrix.db.Context;

/**
 * Operations on the maps of related objects.
 */
public class VPLMBusCollections
{
    /**
     * The entries whose key (a VPLMBusObject) the filter accepts, in order.
     */
    public static Map getObjectFilteredMap(Context context, Map objects, MDCollabMatrixUtil.ENOEntityFilters filter) throws VPLMIntegException
    {
        // LinkedHashMap keeps the input map's iteration order.
        Map filtered = new LinkedHashMap();
        for (Object entry : objects.entrySet())
        {
            Map.Entry related = (Map.Entry) entry;
            // Every key must be a VPLMBusObject, or the cast fails; values are put across
            // unchanged.
            if (filter.accept((VPLMBusObject) related.getKey()))
            {
                filtered.put(related.getKey(), related.getValue());
            }
        }
        return filtered;
    }
}
