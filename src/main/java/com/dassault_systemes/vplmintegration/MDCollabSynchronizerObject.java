package com.dassault_systemes.vplmintegration;

import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;

/**
 * An object seen by the synchronization.
 */
public class MDCollabSynchronizerObject
{
    /**
     * Whether the VPM reference is a phantom (PLMReference.V_isPhantom TRUE).
     */
    public static boolean isPhantomInVPLM(VPLMBusObject reference) throws VPLMIntegException
    {
        // getAttributeValue gives "" when the attribute is unset, so an unset flag counts as not
        // phantom; the comparison ignores case.
        return reference.getAttributeValue("PLMReference.V_isPhantom").equalsIgnoreCase("TRUE");
    }
}
