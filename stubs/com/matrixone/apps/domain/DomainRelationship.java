/*
 * Part of the stand-in server (stubs/): stands in for the server's connection object (attributes).
 */
package com.matrixone.apps.domain;

import java.util.LinkedHashMap;
import java.util.Map;

import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MqlUtil;

import matrix.db.Context;

public class DomainRelationship
{
    private final String id;

    public DomainRelationship(String id)
    {
        this.id = id;
    }

    /**
     * Every attribute set on the connection, name to value.
     */
    public Map getAttributeMap(Context context, boolean unused) throws FrameworkException
    {
        Map<String, String> attributes = new LinkedHashMap<String, String>();
        for (String name : MqlUtil.mqlCommand(context, "print connection $1 select attribute dump $2", id, "\n").split("\n"))
        {
            if (!name.isEmpty())
            {
                attributes.put(name, MqlUtil.mqlCommand(context, "print connection $1 select $2 dump", id, "attribute[" + name + "]"));
            }
        }
        return attributes;
    }

    public static void setAttributeValues(Context context, String id, Map attributes) throws FrameworkException
    {
        for (Object entry : attributes.entrySet())
        {
            Map.Entry attribute = (Map.Entry) entry;
            MqlUtil.mqlCommand(context, "modify connection $1 $2 $3", id, (String) attribute.getKey(), (String) attribute.getValue());
        }
    }
}
