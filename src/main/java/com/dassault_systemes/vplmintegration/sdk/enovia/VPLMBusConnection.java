package com.dassault_systemes.vplmintegration.sdk.enovia;

import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.matrixone.apps.domain.util.MqlUtil;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * A connection of the server, read and changed through MQL. Its ends are business objects or
 * other connections.
 */
public class VPLMBusConnection extends VPLMBusEntity
{
    public VPLMBusConnection(Context context, String id)
    {
        // The noun "connection" selects the MQL form used by the print, evaluate and modify
        // commands.
        super(context, id, "connection");
    }

    /**
     * "type id"; the id when the connection can't be read.
     */
    @Override
    public String toString()
    {
        try
        {
            // getBasicTypeName runs an MQL call, so printing a connection costs a server round
            // trip.
            return getBasicTypeName() + " " + id;
        }
        catch (VPLMIntegException e)
        {
            return id;
        }
    }

    /**
     * The business object at the from-end, or null.
     */
    public VPLMBusObject getBacksideObject() throws VPLMIntegException
    {
        List<String> ends = getSelectableValues("from");
        // Only the first id of the select is used.
        return ends.isEmpty() ? null : new VPLMBusObject(context, ends.get(0));
    }

    /**
     * The business object at the to-end, or null.
     */
    public VPLMBusObject getForesideObject() throws VPLMIntegException
    {
        List<String> ends = getSelectableValues("to");
        return ends.isEmpty() ? null : new VPLMBusObject(context, ends.get(0));
    }

    /**
     * The connection at the to-end, or null.
     */
    public VPLMBusConnection getForesideConnection() throws VPLMIntegException
    {
        // "torel" is set when the to-end is a connection rather than a business object.
        List<String> ends = getSelectableValues("torel");
        return ends.isEmpty() ? null : new VPLMBusConnection(context, ends.get(0));
    }

    public void setAttributeValue(String name, String value) throws MatrixException
    {
        // Name and value are bound as arguments; this does not go through mql(), so failures reach
        // the caller as MatrixException.
        MqlUtil.mqlCommand(context, "modify connection $1 $2 $3", id, name, value);
    }

    /**
     * The connections of type rel (null: any) whose from-end is this connection.
     */
    public Set<VPLMBusConnection> getOutgoingConnections(String rel, String unused) throws VPLMIntegException
    {
        Set<VPLMBusConnection> connections = new LinkedHashSet<VPLMBusConnection>();
        // "frommid" lists the connections whose from-end is this connection; "*" stands for any
        // type.
        for (String connectionId : getSelectableValues("frommid[" + (rel == null ? "*" : rel) + "]"))
        {
            // The set keeps the server's order and drops a repeated id.
            connections.add(new VPLMBusConnection(context, connectionId));
        }
        return connections;
    }

    /**
     * The connections at the to-end of its outgoing connections of type rel, each with the
     * object at its own to-end.
     */
    public Map<VPLMBusConnection, VPLMBusObject> getOutgoingRelatedConnections(String rel, String unused, String unused2, String unused3) throws VPLMIntegException
    {
        Map<VPLMBusConnection, VPLMBusObject> related = new LinkedHashMap<VPLMBusConnection, VPLMBusObject>();
        for (VPLMBusConnection connection : getOutgoingConnections(rel, null))
        {
            VPLMBusConnection to = connection.getForesideConnection();
            // Outgoing connections whose to-end is not a connection are skipped.
            if (to != null)
            {
                // The value is null when the to-end connection has no business object at its own
                // to-end.
                related.put(to, to.getForesideObject());
            }
        }
        return related;
    }

    /**
     * Connects this connection to the given one with a new connection of type rel.
     */
    public VPLMBusConnection addOutgoingRelatedEntity(String rel, VPLMBusConnection to, String unused, String unused2) throws VPLMIntegException
    {
        // The command's output is used as the new connection's id.
        return new VPLMBusConnection(context, mql("add connection $1 fromrel $2 torel $3", rel, id, to.getIdForADK()));
    }
}
