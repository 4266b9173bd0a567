/**
 * The <code>VPLMIntegBOMVPLMSynchronize</code> class represents the JPO used by 3DExp contect for the synchronization
 * 
 */
 public class VPLMIntegBOMVPLMSynchronize_mxJPO extends VPLMIntegBOMVPLMSynchronizeBase_mxJPO
{
}
