/*
 * Reads and changes the state of the server session: a synchronization flag held in an MQL
 * environment variable, a super-user context that is pushed and must later be popped, and the
 * application name. Framework failures are wrapped in VPLMIntegException, so callers catch a
 * single exception type.
 */
package com.matrixone.vplmintegration.util;

import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MqlUtil;

import matrix.db.Context;

/**
 * The state of the session: synchronization, user and application.
 */
public class MDCollabSessionUtils
{
    /** Set to "true" by the synchronization while it runs. */
    public static final String DURING_SYNC = "VPLMInteg-DuringSyncExecution";

    public static boolean isSynchronizing(Context context) throws VPLMIntegException
    {
        try
        {
            // The match ignores case; any value other than "true" counts as not synchronizing.
            return "true".equalsIgnoreCase(MqlUtil.mqlCommand(context, "get env $1", DURING_SYNC));
        }
        catch (FrameworkException e)
        {
            throw new VPLMIntegException(e);
        }
    }

    /**
     * Switches the context to the super user until popContext.
     */
    public static void pushContextSuperUser(Context context) throws VPLMIntegException
    {
        try
        {
            ContextUtil.pushContext(context);
        }
        catch (FrameworkException e)
        {
            throw new VPLMIntegException(e);
        }
    }

    /**
     * Each pushContextSuperUser needs exactly one matching call here; otherwise later calls keep
     * running as the super user.
     */
    public static void popContext(Context context) throws VPLMIntegException
    {
        try
        {
            ContextUtil.popContext(context);
        }
        catch (FrameworkException e)
        {
            throw new VPLMIntegException(e);
        }
    }

    public static void setContextApplicationToVPM(Context context)
    {
        context.setApplication("VPLM");
    }
}
