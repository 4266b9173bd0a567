package com.matrixone.vplmintegrationitf.itf;

import com.dassault_systemes.platform.model.itf.nav.INavBusObject;

import java.util.Hashtable;
import java.util.List;

import matrix.db.Context;

/**
 * The modeler services the integration uses on the VPM side.
 */
public interface IInternalCollaborationModelerServicesAbstraction
{
    /**
     * Deletes the objects.
     */
    void deleteObject(Context context, Hashtable parameters, List<INavBusObject> objects) throws Exception;
}
