/*
 * mxMain ignores its arguments and always returns 0, so this trigger never blocks the operation it
 * is attached to.
 */
import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;

import matrix.db.Context;

public class VPLMIntegCfgLogicalFeatureChangeTypeCheckTrigger_mxJPO
{

    public VPLMIntegCfgLogicalFeatureChangeTypeCheckTrigger_mxJPO()
    {
    }

	public int mxMain(Context context, String[] args)
			throws VPLMIntegException   {
		int     resultStatus    = 0;



		return resultStatus;
	}

}
