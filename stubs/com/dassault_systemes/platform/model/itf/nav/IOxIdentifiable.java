/*
 * Part of the stand-in server (stubs/): stands in for the platform's access to the id and type
 * behind a navigation handle.
 */
package com.dassault_systemes.platform.model.itf.nav;

public interface IOxIdentifiable
{
    /** The id and type of the object. */
    Oxid getOxid();

    /** The id and type of an object. */
    class Oxid
    {
        private final String id;
        private final String type;

        public Oxid(String id, String type)
        {
            this.id = id;
            this.type = type;
        }

        /** The object's id. */
        public String getId()
        {
            return id;
        }

        /** The object's type name. */
        public String getType()
        {
            return type;
        }
    }
}
