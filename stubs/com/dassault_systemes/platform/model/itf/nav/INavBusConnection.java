/*
 * Part of the stand-in server (stubs/): stands in for the platform's navigation handle on a
 * connection, as the expand services return it.
 */
package com.dassault_systemes.platform.model.itf.nav;

public interface INavBusConnection
{
    /** The object at the to-end. */
    INavBusObject getTo();
}
