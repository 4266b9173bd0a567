package com.dassault_systemes.vplmintegration.sdk.enovia;

import com.dassault_systemes.platform.model.itf.nav.INavBusObject;
import com.dassault_systemes.platform.model.itf.nav.IOxIdentifiable;
import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;

/**
 * A business object of the server, read and changed through MQL.
 */
public class VPLMBusObject extends VPLMBusEntity
{
    public VPLMBusObject(Context context, String id)
    {
        super(context, id, "bus");
    }

    public VPLMBusObject(Context context, INavBusObject object)
    {
        // The navigation object must also be an IOxIdentifiable, or the cast fails.
        this(context, ((IOxIdentifiable) object).getOxid().getId());
    }

    /**
     * "type name revision"; the id when the object can't be read.
     */
    @Override
    public String toString()
    {
        try
        {
            // The dump separator " " gives "type name revision" on one line.
            return mql("print bus $1 select type name revision dump $2", id, " ");
        }
        catch (VPLMIntegException e)
        {
            return id;
        }
    }

    public boolean exists() throws VPLMIntegException
    {
        // Any output other than exactly "TRUE" counts as not existing.
        return "TRUE".equals(getSelectableValue("exists"));
    }

    /**
     * What the navigation services create a navigation object from.
     */
    public String getHandlerForADK()
    {
        return id;
    }

    public String getStateCurrentValue() throws VPLMIntegException
    {
        return getSelectableValue("current");
    }

    /**
     * The objects at the to-end of its outgoing connections of type rel (null: any), each with
     * its connection, in order; type keeps the kinds of those types, where the objects on which
     * the expression holds (null: all).
     */
    public Map getOutgoingRelatedObjects(String rel, String unused, String type, String where) throws VPLMIntegException
    {
        return getRelatedObjects(true, rel, type, where);
    }

    /**
     * As getOutgoingRelatedObjects, for the objects at the from-end of its incoming connections.
     */
    public Map getIngoingRelatedObjects(String rel, String unused, String type, String where) throws VPLMIntegException
    {
        return getRelatedObjects(false, rel, type, where);
    }

    private Map getRelatedObjects(boolean outgoing, String rel, String type, String where) throws VPLMIntegException
    {
        Map<VPLMBusObject, VPLMBusConnection> related = new LinkedHashMap<VPLMBusObject, VPLMBusConnection>();
        // Outgoing reads "from[rel]", the connections leaving this object; incoming reads
        // "to[rel]".
        for (VPLMBusConnection connection : getConnections(outgoing ? "from" : "to", rel))
        {
            VPLMBusObject object = outgoing ? connection.getForesideObject() : connection.getBacksideObject();
            // Null ends are skipped; the type test runs before the where expression, and each is
            // an MQL call per object.
            if (object != null && (type == null || object.matchWithTypes(type)) && (where == null || object.matchWith(where)))
            {
                // Keyed by object: when two connections reach the same object, the later
                // connection replaces the earlier one but the first position is kept.
                related.put(object, connection);
            }
        }
        return related;
    }

    /**
     * Its outgoing connections of type rel (null: any).
     */
    public Set<VPLMBusConnection> getOutgoingConnections(String rel, String unused) throws VPLMIntegException
    {
        return getConnections("from", rel);
    }

    /**
     * Its incoming connections of type rel (null: any).
     */
    public Set<VPLMBusConnection> getIngoingConnections(String rel, String unused) throws VPLMIntegException
    {
        return getConnections("to", rel);
    }

    private Set<VPLMBusConnection> getConnections(String side, String rel) throws VPLMIntegException
    {
        Set<VPLMBusConnection> connections = new LinkedHashSet<VPLMBusConnection>();
        // "*" selects connections of every type.
        for (String connectionId : getSelectableValues(side + "[" + (rel == null ? "*" : rel) + "]"))
        {
            connections.add(new VPLMBusConnection(context, connectionId));
        }
        return connections;
    }

    /**
     * The next revision, or null for the last one.
     */
    public VPLMBusObject getRevisionNextObject() throws VPLMIntegException
    {
        return getRevision("next");
    }

    /**
     * The previous revision, or null for the first one.
     */
    public VPLMBusObject getRevisionPreviousObject() throws VPLMIntegException
    {
        return getRevision("previous");
    }

    private VPLMBusObject getRevision(String select) throws VPLMIntegException
    {
        String revisionId = getSelectableValue(select);
        // An empty select means there is no such revision.
        return revisionId.isEmpty() ? null : new VPLMBusObject(context, revisionId);
    }

    public void delete() throws VPLMIntegException
    {
        mql("delete bus $1", id);
    }

    /**
     * Deletes its connections first, then the object.
     */
    public void disconnectAndDelete() throws VPLMIntegException
    {
        // Connections go before the object, outgoing then incoming, each deleted by id.
        for (String connectionId : getSelectableValues("from[*]"))
        {
            mql("delete connection $1", connectionId);
        }
        for (String connectionId : getSelectableValues("to[*]"))
        {
            mql("delete connection $1", connectionId);
        }
        // An MQL failure before this point leaves the earlier deletions done and the object in
        // place.
        delete();
    }
}
