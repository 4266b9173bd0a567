package com.dassault_systemes.vplmintegration.sdk.enovia;

import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MqlUtil;

import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;

/**
 * What a business object and a connection share: an id on the server, whose selects and
 * expressions are read through MQL.
 */
public abstract class VPLMBusEntity
{
    protected final Context context;
    protected final String id;
    /** The MQL noun of the entity: "bus" or "connection". */
    private final String noun;

    /**
     * noun decides whether the commands address a "bus" or a "connection".
     */
    protected VPLMBusEntity(Context context, String id, String noun)
    {
        this.context = context;
        this.id = id;
        this.noun = noun;
    }

    /**
     * Runs an MQL command with bound values; a failure becomes a VPLMIntegException.
     */
    protected String mql(String command, String... args) throws VPLMIntegException
    {
        try
        {
            // Values are bound as $n arguments, so ids and names holding blanks are not split into
            // separate MQL words.
            return MqlUtil.mqlCommand(context, command, args);
        }
        catch (FrameworkException e)
        {
            throw new VPLMIntegException(e);
        }
    }

    /**
     * The values of the select, joined by ','.
     */
    public String getSelectableValue(String select) throws VPLMIntegException
    {
        // With no dump separator, several values come back joined by ','; a value holding a comma
        // can't be told apart.
        return mql("print $1 $2 select $3 dump", noun, id, select);
    }

    /**
     * The values of the select, one an entry (ids for objects and connections).
     */
    public List<String> getSelectableValues(String select) throws VPLMIntegException
    {
        List<String> values = new ArrayList<String>();
        // Newline is the separator so values holding commas stay whole; empty lines are dropped,
        // so no values gives an empty list.
        for (String value : mql("print $1 $2 select $3 dump $4", noun, id, select, "\n").split("\n"))
        {
            if (!value.isEmpty())
            {
                values.add(value);
            }
        }
        return values;
    }

    /**
     * The attribute's value; "" when it is not set.
     */
    public String getAttributeValue(String name) throws VPLMIntegException
    {
        return getSelectableValue("attribute[" + name + "]");
    }

    /**
     * Whether the expression holds on this entity.
     */
    public boolean matchWith(String expression) throws VPLMIntegException
    {
        // Any output other than exactly "TRUE" counts as false.
        return "TRUE".equals(mql("evaluate expression $1 on $2 $3", expression, noun, id));
    }

    /**
     * Whether the type is a kind of one of the comma-separated types.
     */
    public boolean matchWithTypes(String types) throws VPLMIntegException
    {
        // Blanks around each type are trimmed; each type costs one MQL call, and the first match
        // stops the loop.
        for (String type : types.split(","))
        {
            if ("TRUE".equals(getSelectableValue("type.kindof[" + type.trim() + "]")))
            {
                return true;
            }
        }
        return false;
    }

    public Context getContext()
    {
        return context;
    }

    public String getIdForADK()
    {
        return id;
    }

    public String getIdPhysical() throws VPLMIntegException
    {
        return getSelectableValue("physicalid");
    }

    public String getBasicTypeName() throws VPLMIntegException
    {
        return getSelectableValue("type");
    }

    @Override
    public boolean equals(Object other)
    {
        // A connection and an object with the same id are not equal; a null id compares as the
        // text "null".
        return other != null && other.getClass() == getClass() && String.valueOf(id).equals(((VPLMBusEntity) other).id);
    }

    @Override
    public int hashCode()
    {
        // Kept consistent with equals, so entities work as map keys and set members.
        return String.valueOf(id).hashCode();
    }
}
