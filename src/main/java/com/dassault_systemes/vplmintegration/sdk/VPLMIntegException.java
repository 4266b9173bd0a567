package com.dassault_systemes.vplmintegration.sdk;

import com.matrixone.vplmintegrationitf.util.VPLMIntegrationReporter;

import matrix.db.Context;

/**
 * The exception of the integration: it stops a trigger and carries the message shown to the user.
 */
public class VPLMIntegException extends Exception
{
    public VPLMIntegException(String message)
    {
        super(message);
    }

    /**
     * Wraps the cause, keeping its message.
     */
    public VPLMIntegException(Throwable cause)
    {
        // The cause must not be null; its message becomes this one, so the user sees the
        // underlying text.
        super(cause.getMessage(), cause);
    }

    /**
     * The message is the bundle's text for the key, formatted with the arguments.
     */
    public VPLMIntegException(Context context, Throwable cause, String bundle, String key, Object[] args)
    {
        // The message comes from the reporter's bundle, not from the cause.
        super(VPLMIntegrationReporter.getMessage(context, bundle, key, args), cause);
    }
}
