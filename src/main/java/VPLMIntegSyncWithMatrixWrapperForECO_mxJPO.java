import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.vplmintegrationitf.util.IRPCNaming;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.MatrixException;

public class VPLMIntegSyncWithMatrixWrapperForECO_mxJPO {

	/**
	 * 
	 * Constructor of VPLMIntegSyncWithMatrixWrapperForECO_mxJPO
	 */
	public VPLMIntegSyncWithMatrixWrapperForECO_mxJPO() {
		super();
	}

	/**
	 * Invokes the VPLMIntegSyncWithMatrix synchronization when a product
	 * reference with a part specification is promoted to RELEASED.
	 * 
	 * @param context
	 *            The context object.
	 * @param args
	 *            Submitted arguments.
	 * @return 0 if success.
	 * @exception VPLMIntegException
	 *                If any error occurs.
	 */
	public int mxMain(final Context context, final String[] args) throws VPLMIntegException {
		// A MatrixException from any step is wrapped in a VPLMIntegException.
		try {

			// 1] Build the unique argument to send
			final String[] invokeArgs = new String[3];
			// args[0] is the object ID. invokeArgs[2] stays null unless the promote is
			// intercepted.
			invokeArgs[0] = args[0];
			invokeArgs[1] = null;

			// 2] Get the next state
			final String nextState = MqlUtil.mqlCommand(context, "get env $1;", new String[] { "NEXTSTATE" });

			// 3] Build dedicated VPLMBusObject
			final VPLMBusObject vplmBusObject = new VPLMBusObject(context, args[0]);

			// 4] Promote state?
			if (null != nextState && "RELEASED".equals(nextState)) //$NON-NLS-1$
			{
				// 5a] Test for Type
				final boolean typeOK = vplmBusObject.matchWithTypes(IRPCNaming.TYPE_ENOSTPRODUCT_REF);
				// Reached only when NEXTSTATE is exactly "RELEASED". Any other state, type or
				// missing relationship invokes nothing and returns 0.
				if (typeOK) {
					// 6a] Test for 'to' relationship
					final boolean relOK = vplmBusObject.matchWith("to[" + DomainConstants.RELATIONSHIP_PART_SPECIFICATION + "]");
					// 7a] Intercept Promote?
					if (relOK) {
						invokeArgs[0] = args[0];
						invokeArgs[1] = context.getRole();
						// The fixed parameters are sync depth 1, no transfer and not ODT. The
						// callee splits this string on '&' and '='.
						invokeArgs[2] = "SYNC_DEPTH=1&SYNC_AND_TRANSFER=No&ODTMODE=false";
						// The map returned by the invoked method is discarded.
						JPO.invoke(context, "VPLMIntegSyncWithMatrix", null, "execute", invokeArgs);
					}
				}
			}

		} catch (final MatrixException e) {
			throw new VPLMIntegException(e);
		}
		return 0;
	}

}
