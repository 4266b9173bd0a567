/*
 * Part of the stand-in server (stubs/): stands in for the platform's expand services (following
 * the connections of objects).
 */
package com.dassault_systemes.platform.model.itf;

import java.util.List;
import java.util.Map;

import com.dassault_systemes.iPLMDictionaryPublicItf.IPLMDictionaryPublicRelationClassItf;
import com.dassault_systemes.platform.model.itf.nav.INavBusConnection;
import com.dassault_systemes.platform.model.itf.nav.INavBusObject;
import com.matrixone.apps.domain.util.FrameworkException;

import matrix.db.Context;

public interface IMdExpandBaseServices
{
    /**
     * Each object (a key for every one, in order) with its outgoing connections of the relation
     * class.
     */
    Map<INavBusObject, List<INavBusConnection>> getConnectionsFrom(Context context, List<INavBusObject> objects,
            IPLMDictionaryPublicRelationClassItf relationClass) throws FrameworkException;
}
