/*
 * Part of the stand-in server (stubs/): stands in for the factory of the integration's
 * synchronizer (see MdCollabSynchronizeEngine).
 */
package com.matrixone.vplmintegration.engine;

import matrix.db.Context;

public class MDCollabSynchronizeEngineFactory
{
    /** The engine of that name ("VPLM" or "MATRIX"). */
    public static MdCollabSynchronizeEngine getSynchronizerEngine(Context context, String name)
    {
        return new MdCollabSynchronizeEngine(name);
    }
}
