/*
 * Part of the stand-in server (stubs/): stands in for a lifecycle event of the platform's event
 * log (see LWCServices).
 */
package com.dassault_systemes.i3dx.lwc;

public class LWCEvent
{
    private final String text;
    private String instanceOf = "none";
    private String owner = "none";
    private String derivedFrom = "none";

    /**
     * An event of the kind on the entity; the flag and the comment are not recorded.
     */
    public LWCEvent(String id, String logicalId, String majorId, String type, boolean flag, String kind, String comment)
    {
        text = kind + " " + type + " " + id + " (logical id " + logicalId + ", major id " + majorId + ")";
    }

    /** The entity this one is an instance of. */
    public void setInstanceOf(String id, String logicalId, String majorId, String type)
    {
        instanceOf = type + " " + id;
    }

    /** The entity that owns this one. */
    public void setOwner(String id, String logicalId, String majorId, String type)
    {
        owner = type + " " + id;
    }

    /** The entity this one is derived from. */
    public void setDerivedFrom(String id, String logicalId, String majorId, String type)
    {
        derivedFrom = type + " " + id;
    }

    /** The kind, type and ids, then instanceOf, owner and derivedFrom (type and id). */
    @Override
    public String toString()
    {
        return text + ", instanceOf " + instanceOf + ", owner " + owner + ", derivedFrom " + derivedFrom;
    }
}
