/*
 * mxMain ignores its arguments and always returns 0, so attribute changes on this relationship are
 * never blocked.
 */
import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;

import matrix.db.Context;

public class VPLMIntegCfgRelLogicalFeaturesModifyAttributeCheckTrigger_mxJPO
{

    public VPLMIntegCfgRelLogicalFeaturesModifyAttributeCheckTrigger_mxJPO()
    {
    }
    
	public int mxMain(Context context, String[] args)
			throws VPLMIntegException   {
		int     resultStatus    = 0;

		return resultStatus;
	}

}
