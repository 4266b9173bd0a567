import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.unifiedchange.factory.VPLMJChangeCollaborationFactory;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.vplmintegration.util.VPLMIntegTraceUtil;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationEnvVariable;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationReporter;

import matrix.db.Context;
import matrix.util.MatrixException;

public class VPLMIntegChangeActionCollaborationCheckTrigger_mxJPO {
	/**
	 * Trigger to determine if the promotion is allowed
	 *
	 * @param context the eMatrix <code>Context</code> object
	 * @param args the Change Action id as first argument
	 * @return 0 if the promotion is allowed, 1 otherwise
	 * @throws VPLMIntegException
	 */
	public int isChangeActionCollaborated(Context context, String[] args) throws VPLMIntegException {

		VPLMIntegTraceUtil.trace(context, ">> VPLMIntegChangeActionCollaborationCheckTrigger_mxJPO.isChangeActionCollaborated");

		// Check that UCM is ON
		if (!VPLMIntegrationEnvVariable.isUnifiedChangeActivated(context)) {
			VPLMIntegTraceUtil.trace(context, "VPLMIntegChangeActionCollaborationCheckTrigger_mxJPO: Unified Change collaboration not activated");
			return 0;
		}

		try {
			String caID = args[0];
			VPLMIntegTraceUtil.trace(context,  "VPLMIntegChangeActionCollaborationCheckTrigger_mxJPO: caID =" + caID);
			// The collaboration check takes the physical id, so the given id is first resolved
			// through MQL.
			String caPhysicalId = MqlUtil.mqlCommand(context, "print bus $1 select physicalid dump", new String[] {caID});

			boolean isPromotionAuthorized = false; // whether Change can be promoted

			// Check that the CA promotion is authorized
			isPromotionAuthorized = VPLMJChangeCollaborationFactory.getChangeCollaborationAbstraction().isPromotionOfCAAuthorized(context, caPhysicalId);
			// A refused promotion raises an MQL error and returns 1; MatrixException is wrapped
			// instead.
			if (!isPromotionAuthorized) {
				String strMessage = VPLMIntegrationReporter.getMessage(context, "emxVPLMSynchroStringResource",
						"emxVPLMSynchro.Error.CAPromotionBlocked", new Object[] {});
				String commandStatement = "error $1";
				MqlUtil.mqlCommand(context, commandStatement, strMessage);
				return 1;
			}

		} catch (MatrixException ex) {
			throw new VPLMIntegException(ex);
		}

		VPLMIntegTraceUtil.trace(context,  "<< VPLMIntegChangeActionCollaborationCheckTrigger_mxJPO.isChangeActionCollaborated");

		return 0;
	}
}
