/*
 * Holds the VPM-side type and attribute names the integration matches against, and a check that a
 * connection is a VPM-side instance.
 */
package com.matrixone.vplmintegrationitf.util;

import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusConnection;

/**
 * Names of the VPM side of the schema.
 */
public interface IRPCNaming
{
    /**
     * Interface fields are implicitly public static final; isVPMControlledObject uses this type to
     * decide whether an object's control flag is read on the object itself or on its mapped
     * object.
     */
    String TYPE_PLMCOREREFERENCE = "PLMCoreReference";
    String TYPE_VPMREFERENCE = "VPMReference";
    String TYPE_ENOSTPRODUCT_REF = "ENOSTProductReference";
    String TYPE_PLMCFG_SERIAL = "PLMCfgSerial";
    String TYPE_PLMCFG_INCLUSION_RULE = "PLMCfgInclusionRule";
    String TYPE_ENOFLD_CORE_REF = "ENOFLD_CoreReference";
    String TYPE_RFLPLMREQUIREMENT_ABSTRACT_REF = "RFLPLMRequirementAbstractReference";
    String TYPE_PLMCOREINSTANCE = "PLMCoreInstance";
    String ATTRIB_PLMREF_V_ISVPLMCONTROLLED = "PLMReference.V_isVPLMControlled";
    String ATTRIB_PLMENTITY_V_USAGE = "PLMEntity.V_usage";

    /**
     * Whether the connection is of the VPM side (a kind of PLMCoreInstance).
     */
    static boolean isVPLMType(VPLMBusConnection connection) throws VPLMIntegException
    {
        // A kind-of match, so any subtype of the core instance type also counts.
        return connection.matchWithTypes(TYPE_PLMCOREINSTANCE);
    }
}
