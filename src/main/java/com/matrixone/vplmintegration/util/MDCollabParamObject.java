package com.matrixone.vplmintegration.util;

import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import matrix.db.Context;

/**
 * The mapping parameters, read from the settings file NAME.properties: for a business type
 * (TYPE.MappedType, TYPE.MappingRelation, TYPE.NavigationRelation, TYPE.MappedPolicy) and for
 * a connection type (REL.ProjectionRelation, REL.MappedAttributes). Unknown names give null.
 */
public class MDCollabParamObject
{
    private final Properties parameters;

    private MDCollabParamObject(Properties parameters)
    {
        this.parameters = parameters;
    }

    public static MDCollabParamObject getInstance(Context context, String name, String vault) throws VPLMIntegException
    {
        Properties parameters = new Properties();
        // Read from the classpath root on every call; nothing is cached.
        try (InputStream in = MDCollabParamObject.class.getResourceAsStream("/" + name + ".properties"))
        {
            if (in == null)
            {
                // A missing file is an error, not an empty set of parameters.
                throw new VPLMIntegException("mapping parameters " + name + ".properties not found");
            }
            parameters.load(in);
        }
        catch (IOException e)
        {
            throw new VPLMIntegException(e);
        }
        return new MDCollabParamObject(parameters);
    }

    private String get(String name, String parameter)
    {
        // Keys are "TYPE.PARAMETER", such as TYPE.MappedType; a null type gives null.
        return name == null ? null : parameters.getProperty(name + "." + parameter);
    }

    /**
     * Whether the relationship maps a business type to its mapped type.
     */
    public boolean isMappingRelation(String rel)
    {
        for (String key : parameters.stringPropertyNames())
        {
            // Exact match on every TYPE.MappingRelation value; a null rel gives false.
            if (key.endsWith(".MappingRelation") && parameters.getProperty(key).equals(rel))
            {
                return true;
            }
        }
        return false;
    }

    public String getMappingRelationForBus(Context context, String type)
    {
        return get(type, "MappingRelation");
    }

    public String getMappedTypeForBus(Context context, String type, boolean unused, VPLMBusObject object, String unused2)
    {
        return get(type, "MappedType");
    }

    /**
     * The relationship the structure of the type is navigated by.
     */
    public String getNavigationRelation(Context context, String type)
    {
        return get(type, "NavigationRelation");
    }

    /**
     * The relationship that projects a connection of the type onto the other side.
     */
    public String getMappingRelationForRel(Context context, String relType, boolean unused)
    {
        return get(relType, "ProjectionRelation");
    }

    /**
     * The attributes a connection of the type carries over to the other side.
     */
    public List<String> getMappedAttributes(String relType)
    {
        String attributes = get(relType, "MappedAttributes");
        // Split on ',' without trimming: "a,b" gives [a, b] but "a, b" gives [a, " b"]; the list
        // is fixed-size.
        return attributes == null ? Collections.<String>emptyList() : Arrays.asList(attributes.split(","));
    }

    /**
     * TYPE_NAME, RELATIONSHIP_NAME and POLICY_NAME of the mapping of the object's type.
     */
    public Map<String, String> getMappedTypeRelationAndPolicyInfo(Context context, boolean unused, VPLMBusObject object, String unused2, String unused3) throws VPLMIntegException
    {
        String type = object.getBasicTypeName();
        // Each value is null when the type has no such parameter.
        Map<String, String> info = new HashMap<String, String>();
        info.put("TYPE_NAME", get(type, "MappedType"));
        info.put("RELATIONSHIP_NAME", get(type, "MappingRelation"));
        info.put("POLICY_NAME", get(type, "MappedPolicy"));
        return info;
    }
}
