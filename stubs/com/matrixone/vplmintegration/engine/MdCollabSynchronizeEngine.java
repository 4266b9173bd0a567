/*
 * Part of the stand-in server (stubs/): stands in for the integration's synchronizer. It changes
 * no data: it walks the structure it would synchronize and reports the objects it visited.
 */
package com.matrixone.vplmintegration.engine;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.vplmintegration.util.MDCollabIntegrationUtilities;
import com.matrixone.vplmintegration.util.MDCollabParamObject;
import com.matrixone.vplmintegration.util.MDCollabSessionUtils;

import matrix.db.Context;
import matrix.db.JPO;

public class MdCollabSynchronizeEngine
{
    private final String name;
    private final List<String> roots = new ArrayList<String>();
    private int depth;

    MdCollabSynchronizeEngine(String name)
    {
        this.name = name;
    }

    /**
     * Reads the packed map: ROOTID, or IDLIST (a list of ids); SYNC_DEPTH (-1, the default, for
     * all levels). Sets env VPLMInteg-DuringSyncExecution to true.
     */
    public void initialize(Context context, String[] packed) throws VPLMIntegException
    {
        try
        {
            Map<?, ?> parameters = (Map<?, ?>) JPO.unpackArgs(packed);
            if (parameters.get("ROOTID") != null)
            {
                roots.add(parameters.get("ROOTID").toString());
            }
            else if (parameters.get("IDLIST") != null)
            {
                for (Object id : (List<?>) parameters.get("IDLIST"))
                {
                    roots.add(id.toString());
                }
            }
            Object syncDepth = parameters.get("SYNC_DEPTH");
            depth = syncDepth == null ? -1 : Integer.parseInt(syncDepth.toString());
        }
        catch (Exception e)
        {
            throw new VPLMIntegException(e);
        }
        mql(context, "set env $1 $2", MDCollabSessionUtils.DURING_SYNC, "true");
    }

    /**
     * Visits each root, then, down to the depth, the objects reached by the outgoing connections
     * of each object's navigation relationship, each object once. Returns the report and adds a
     * context message of kind Sync. A root that does not exist throws, and ends the sync.
     */
    public Map<String, Object> execute(Context context) throws VPLMIntegException
    {
        try
        {
            return walk(context);
        }
        catch (VPLMIntegException e)
        {
            finalizeSync(context);
            throw e;
        }
    }

    private Map<String, Object> walk(Context context) throws VPLMIntegException
    {
        for (String root : roots)
        {
            if (!new VPLMBusObject(context, root).exists())
            {
                throw new VPLMIntegException("The root object " + root + " does not exist");
            }
        }
        MDCollabParamObject parameters = MDCollabParamObject.getInstance(context, "VPLMInteg-SynchParameters", "vplm");
        ArrayList<String> shortReport = new ArrayList<String>();
        ArrayList<String> detailedReport = new ArrayList<String>();
        Set<String> seen = new HashSet<String>();
        List<String> level = roots;
        for (int d = 0; !level.isEmpty(); d++)
        {
            List<String> below = new ArrayList<String>();
            for (String id : level)
            {
                if (!seen.add(id))
                {
                    continue;
                }
                VPLMBusObject object = new VPLMBusObject(context, id);
                VPLMBusObject mapped = MDCollabIntegrationUtilities.getMappedObjectBO(context, object);
                shortReport.add(object.toString());
                detailedReport.add(object + (mapped == null ? ": not mapped" : ": mapped to " + mapped));
                String relationship = parameters.getNavigationRelation(context, object.getSelectableValue("type"));
                if (relationship != null && (depth < 0 || d < depth))
                {
                    for (String child : mql(context, "print bus $1 select $2 dump $3", id, "from[" + relationship + "].to", "\n").split("\n"))
                    {
                        if (!child.isEmpty())
                        {
                            below.add(child);
                        }
                    }
                }
            }
            level = below;
        }
        context.addMessage("Sync", name + " synchronization of " + String.join(", ", roots) + " to depth " + depth
                           + " visited: " + String.join("; ", shortReport));
        return results(shortReport, detailedReport, new ArrayList<String>());
    }

    /** Unsets env VPLMInteg-DuringSyncExecution. */
    public void finalizeSync(Context context) throws VPLMIntegException
    {
        mql(context, "unset env $1", MDCollabSessionUtils.DURING_SYNC);
    }

    /**
     * The report shape of execute, with the message as the only error; the arguments are not
     * read.
     */
    public static Map<String, Object> getResults(String[] args, String message)
    {
        ArrayList<String> errors = new ArrayList<String>();
        errors.add(message);
        return results(new ArrayList<String>(), new ArrayList<String>(), errors);
    }

    private static Map<String, Object> results(ArrayList<String> shortReport, ArrayList<String> detailedReport, ArrayList<String> errors)
    {
        Hashtable<String, Object> report = new Hashtable<String, Object>();
        report.put("SHORT_REPORT", shortReport);
        report.put("DETAILED_REPORT", detailedReport);
        report.put("ERROR_MESSAGES", errors);
        Hashtable<String, Object> results = new Hashtable<String, Object>();
        results.put("COLLAB_REPORT", report);
        return results;
    }

    private static String mql(Context context, String command, String... args) throws VPLMIntegException
    {
        try
        {
            return MqlUtil.mqlCommand(context, command, args);
        }
        catch (FrameworkException e)
        {
            throw new VPLMIntegException(e);
        }
    }
}
