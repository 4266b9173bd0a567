import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;

import matrix.db.Context;

/**
 * The <code>VPLMIntegVPLMReqMgmtLifecycleTrigger_mxJPO</code> class represents the 
 * requirement management lifecycle trigger JPO; it performs no action.
 */
public class VPLMIntegVPLMReqMgmtLifecycleTrigger_mxJPO 
{
  /**
   * The trigger entry point.
   * 
   * @param     context the eMatrix <code>Context</code> object
   * @param     args    holds no arguments
   * @return    int     status code, always 0
   * @throws    VPLMIntegException
   */
  public int mxMain(Context context, String[] args) throws VPLMIntegException
  {   
    // There is no check to perform, so the event is always allowed.
    return 0;
    
  }
}
