package com.matrixone.vplmintegrationitf.util;

/**
 * Selects shared by the integration.
 */
public interface VPLMIntegrationConstants
{
    /**
     * The specifying object's external id, named in the product delete error.
     */
    String SEL_ATT_VPM_PLMEXTERNALID = "attribute[PLMEntity.PLM_ExternalID]";
}
