/*
 * Blocks every revise of a configuration feature. mxMain loads the object from args[0] and reads
 * its name into a localized message. It raises that message through the MQL "error" command and
 * returns 1 on every path that does not throw.
 */
import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationReporter;

import matrix.db.Context;
import matrix.util.MatrixException;

public class VPLMIntegCfgConfigFeatureReviseCheckTrigger_mxJPO
{

    public VPLMIntegCfgConfigFeatureReviseCheckTrigger_mxJPO()
    {
    }
    
	public int mxMain(Context context, String[] args)
			throws VPLMIntegException 
	{
		int     resultStatus    = 1;
		try {
			// A MatrixException from loading the object or from the MQL call is rethrown wrapped
			// in VPLMIntegException.
			VPLMBusObject vplmCfgBusObj = new VPLMBusObject(context, args[0]);
			String vplmCfgName = vplmCfgBusObj.getSelectableValue("name");

			String strMessage = VPLMIntegrationReporter.getMessage(context, "emxVPLMSynchroCfg.ErrorUsr.ConfigFeatureReviseTrigger", vplmCfgName, new Object[] {"Configuration"});
			String commandStatement = "error $1";
			MqlUtil.mqlCommand(context, commandStatement, strMessage);

			resultStatus = 1;

		}
		catch (MatrixException mex)
		{
			throw new VPLMIntegException(mex);
		}


		return resultStatus;
	}

}
