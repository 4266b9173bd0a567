/*
 * Writes prefixed trace lines to standard error only while the trace setting reads as on for the
 * context. The call and return helpers format a caller, an arrow and the method, then pass the
 * line through the same gate.
 */
package com.matrixone.vplmintegration.util;

import com.matrixone.vplmintegrationitf.util.VPLMIntegrationEnvVariable;

import java.util.Arrays;

import matrix.db.Context;

/**
 * The trace of the integration: lines on standard error while the setting VPLMINTEG_TRACE is on.
 */
public class VPLMIntegTraceUtil
{
    public static void trace(Context context, String message)
    {
        // The setting is read again on every call, so switching it in the context's custom data
        // takes effect at once.
        if (isOldTracingActive(context))
        {
            System.err.println("[VPLMInteg] " + message);
        }
    }

    public static void traceMethodCall(Context context, String caller, String method, Object[] args)
    {
        // Example: caller "A", method "b" and args {1, "x"} give "[VPLMInteg] A -> b[1, x]".
        trace(context, caller + " -> " + method + Arrays.toString(args));
    }

    public static void traceMethodReturn(Context context, String caller, String method)
    {
        trace(context, caller + " <- " + method);
    }

    public static void traceMethodReturn(Context context, String caller, String method, Object[] results)
    {
        trace(context, caller + " <- " + method + Arrays.toString(results));
    }

    public static boolean isOldTracingActive(Context context)
    {
        return VPLMIntegrationEnvVariable.isOn(context, "VPLMINTEG_TRACE");
    }
}
