/*
 * Part of the stand-in server (stubs/): stands in for the platform's factory of navigation
 * handles on business objects.
 */
package com.dassault_systemes.platform.model.services;

import com.dassault_systemes.platform.model.itf.nav.INavBusObject;
import com.dassault_systemes.platform.model.itf.nav.IOxIdentifiable;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MqlUtil;

import matrix.db.Context;

public class NavigationServicesProvider
{
    /** The provider of navigation handles. */
    public static NavigationServicesProvider getNavBusProvider()
    {
        return new NavigationServicesProvider();
    }

    /**
     * A handle on the object with this id: an INavBusObject that is also IOxIdentifiable, with
     * the object's type read now.
     */
    public INavBusObject createNavBusObject(Context context, String handler) throws FrameworkException
    {
        IOxIdentifiable.Oxid oxid = new IOxIdentifiable.Oxid(handler, MqlUtil.mqlCommand(context, "print bus $1 select type dump", handler));
        // INavBusObject declares no method, so a lambda of IOxIdentifiable can implement both.
        return (INavBusObject & IOxIdentifiable) () -> oxid;
    }
}
