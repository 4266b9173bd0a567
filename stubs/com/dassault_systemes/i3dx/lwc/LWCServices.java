/*
 * Part of the stand-in server (stubs/): stands in for the platform's lifecycle event log. Events
 * are recorded as context messages of kind Event, which the shell prints.
 */
package com.dassault_systemes.i3dx.lwc;

import java.util.List;

import matrix.db.Context;

public class LWCServices
{
    /** Opens a userfact: sets the context's custom data userfactId; the description is not read. */
    public static void beginUserfact(Context context, String action, String description)
    {
        context.setCustomData("userfactId", "userfact " + action);
    }

    /** Closes the userfact: removes the custom data userfactId. */
    public static void endUserfact(Context context)
    {
        context.removeFromCustomData("userfactId");
    }

    /** Records each event as a context message of kind Event. */
    public static void logEvents(Context context, List<LWCEvent> events)
    {
        for (LWCEvent event : events)
        {
            context.addMessage("Event", event.toString());
        }
    }
}
