/*
 * Answers whether the object with a given physical id is of a given type, asking through the
 * integration's business-object wrapper.
 */
package com.matrixone.vplmintegration.util;

import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;

import matrix.db.Context;

/**
 * Type questions on objects known by their physical id.
 */
public class MdCollabDictionaryUtilities
{
    public static boolean isPIdKindOf(Context context, String physicalId, String type) throws VPLMIntegException
    {
        // A new wrapper is built on every call, and nothing is cached between queries.
        return new VPLMBusObject(context, physicalId).matchWithTypes(type);
    }
}
