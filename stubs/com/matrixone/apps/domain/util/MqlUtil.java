/*
 * Part of the stand-in server (stubs/): stands in for the server's MQL entry point. The commands
 * are run by the in-memory server of matrix.db.Mql.
 */
package com.matrixone.apps.domain.util;

import matrix.db.Context;
import matrix.db.Mql;

public class MqlUtil
{
    /**
     * Runs one MQL command; $1..$n in it are replaced by the bound arguments, each as one word.
     */
    public static String mqlCommand(Context context, String command, String... args) throws FrameworkException
    {
        return Mql.execute(context, command, args);
    }
}
