/*
 * Part of the stand-in server (stubs/): stands in for the platform dictionary's description of a
 * relationship type.
 */
package com.dassault_systemes.iPLMDictionaryPublicItf;

public interface IPLMDictionaryPublicRelationClassItf
{
    /** The relationship type name. */
    String getName();
}
