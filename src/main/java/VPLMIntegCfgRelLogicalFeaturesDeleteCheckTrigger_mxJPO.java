/*
 * mxMain ignores its arguments and always returns 0, so this relationship delete check never
 * blocks anything.
 */
import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;

import matrix.db.Context;

public class VPLMIntegCfgRelLogicalFeaturesDeleteCheckTrigger_mxJPO
{

    public VPLMIntegCfgRelLogicalFeaturesDeleteCheckTrigger_mxJPO()
    {
    }

	public int mxMain(Context context, String[] args)
			throws VPLMIntegException   {
		int     resultStatus    = 0;



		return resultStatus;
	}

}
