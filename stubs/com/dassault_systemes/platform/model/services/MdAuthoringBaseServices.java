/*
 * Part of the stand-in server (stubs/): stands in for the platform's authoring services (the
 * deletion of objects).
 */
package com.dassault_systemes.platform.model.services;

import java.util.Hashtable;
import java.util.List;

import com.dassault_systemes.platform.model.itf.nav.INavBusObject;
import com.dassault_systemes.platform.model.itf.nav.IOxIdentifiable;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MqlUtil;

import matrix.db.Context;

public class MdAuthoringBaseServices
{
    /**
     * Deletes each object (with its connections); the parameters are not read.
     */
    public static void deleteObjects(Context context, List<INavBusObject> objects, Hashtable<?, ?> parameters) throws FrameworkException
    {
        for (INavBusObject object : objects)
        {
            MqlUtil.mqlCommand(context, "delete bus $1", ((IOxIdentifiable) object).getOxid().getId());
        }
    }
}
