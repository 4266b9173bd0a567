/*
 * Part of the stand-in server (stubs/): stands in for the platform's access to its dictionary.
 */
package com.dassault_systemes.iPLMDictionaryPublicItf;

public class IPLMDictionaryPublicFactory
{
    /** The dictionary: its relation classes carry only their name. */
    public IPLMDictionaryPublicItf getDictionary()
    {
        return (context, name) -> () -> name;
    }
}
