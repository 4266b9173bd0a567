/*
 * Part of the stand-in server (stubs/): stands in for the platform's provider of the expand
 * services.
 */
package com.dassault_systemes.platform.model.services;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.dassault_systemes.iPLMDictionaryPublicItf.IPLMDictionaryPublicRelationClassItf;
import com.dassault_systemes.platform.model.itf.IMdExpandBaseServices;
import com.dassault_systemes.platform.model.itf.nav.INavBusConnection;
import com.dassault_systemes.platform.model.itf.nav.INavBusObject;
import com.dassault_systemes.platform.model.itf.nav.IOxIdentifiable;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MqlUtil;

import matrix.db.Context;

public class MdExpandBaseServicesProvider
{
    /** The expand services. */
    public static IMdExpandBaseServices getMdExpandBaseServices()
    {
        return MdExpandBaseServicesProvider::getConnectionsFrom;
    }

    private static Map<INavBusObject, List<INavBusConnection>> getConnectionsFrom(Context context, List<INavBusObject> objects,
            IPLMDictionaryPublicRelationClassItf relationClass) throws FrameworkException
    {
        NavigationServicesProvider navigation = NavigationServicesProvider.getNavBusProvider();
        Map<INavBusObject, List<INavBusConnection>> connections = new LinkedHashMap<INavBusObject, List<INavBusConnection>>();
        for (INavBusObject object : objects)
        {
            List<INavBusConnection> outgoing = new ArrayList<INavBusConnection>();
            String ends = MqlUtil.mqlCommand(context, "print bus $1 select $2 dump $3", ((IOxIdentifiable) object).getOxid().getId(),
                                             "from[" + relationClass.getName() + "].to", "\n");
            for (String id : ends.split("\n"))
            {
                if (!id.isEmpty())
                {
                    INavBusObject to = navigation.createNavBusObject(context, id);
                    outgoing.add(() -> to);
                }
            }
            connections.put(object, outgoing);
        }
        return connections;
    }
}
