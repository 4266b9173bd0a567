/*
 * mxMain reads no arguments and always returns 0, so the revise it checks is never blocked.
 */
import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;

import matrix.db.Context;

public class VPLMIntegCfgLogicalFeatureReviseCheckTrigger_mxJPO
{

    public VPLMIntegCfgLogicalFeatureReviseCheckTrigger_mxJPO()
    {
    }
    
	public int mxMain(Context context, String[] args)
			throws VPLMIntegException   {
		int resultStatus = 0;

		return resultStatus;
	}

}
