/*
 * Part of the stand-in server (stubs/): stands in for the platform dictionary.
 */
package com.dassault_systemes.iPLMDictionaryPublicItf;

import matrix.db.Context;

public interface IPLMDictionaryPublicItf
{
    /** The relation class of the relationship type with this name. */
    IPLMDictionaryPublicRelationClassItf getRelationClass(Context context, String name);
}
