import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.vplmintegrationitf.util.IRPCNaming;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationReporter;

import matrix.db.Context;
import matrix.util.MatrixException;

public class VPLMIntegCfgModelDeleteCheckTrigger_mxJPO
{


	public VPLMIntegCfgModelDeleteCheckTrigger_mxJPO()
	{
	}

	/**
	 * Returns 1 and raises an MQL error when the model is projected to a serial object; returns 0
	 * otherwise. MatrixException is wrapped.
	 */
	public int mxMain(Context context, String[] args)
			throws VPLMIntegException 
	{
		int     resultStatus    = 1;
		try
		{
			// Get bus object on selected model
			VPLMBusObject model = new VPLMBusObject(context,args[0]);
			// if the model is related to connected product line (physical product)
			// do not allow to delete model
			String pattern = "from[VPLM Projection].to[" + IRPCNaming.TYPE_PLMCFG_SERIAL + "]";
			// The error message includes the model name to identify the blocked object.
			if(model.matchWith(pattern))
			{
				// Get model name to add it to the error message
				String modelName = model.getSelectableValue("name");  
				String strMessage = VPLMIntegrationReporter.getMessage(context, "emxVPLMSynchroCfg.ErrorUsr.ModelDeleteTrigger", modelName, new Object[] {});        
				// The message is passed as a bound parameter to "error".
				String commandStatement = "error $1";

				MqlUtil.mqlCommand(context, commandStatement,  strMessage);
				resultStatus = 1;
			}
			else
			{
				resultStatus = 0;
			}
		}
		catch (MatrixException mex)
		{
			throw new VPLMIntegException(mex);
		}

		return resultStatus;
	}

}
