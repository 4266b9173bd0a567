/*
 * Part of the stand-in server (stubs/): stands in for the platform's dictionary services (the
 * type hierarchy).
 */
package com.dassault_systemes.platform.model.services;

import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MqlUtil;

import matrix.db.Context;

public class MdDictionaryServices
{
    /** The dictionary services. */
    public static MdDictionaryServices getDictionaryServices()
    {
        return new MdDictionaryServices();
    }

    /** Whether the type is the parent type or derives from it. */
    public boolean isKindOf(Context context, String type, String parent) throws FrameworkException
    {
        return "TRUE".equals(MqlUtil.mqlCommand(context, "print type $1 select $2 dump", type, "kindof[" + parent + "]"));
    }
}
