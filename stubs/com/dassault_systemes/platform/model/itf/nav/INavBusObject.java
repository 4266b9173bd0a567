/*
 * Part of the stand-in server (stubs/): stands in for the platform's navigation handle on a
 * business object. A marker: the objects made by NavigationServicesProvider are also IOxIdentifiable.
 */
package com.dassault_systemes.platform.model.itf.nav;

public interface INavBusObject
{
}
