import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.vplmintegration.util.VPLMIntegTraceUtil;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationEnvVariable;

import matrix.db.Context;
import matrix.util.MatrixException;

public class VPLMIntegSetVPMCloneHistory_mxJPO {
	/**
	 * Adds a clone history entry on the new object, naming the object it was cloned from.
	 * 
	 * @param context
	 *            The context object.
	 * @param args
	 *            Submitted arguments.
	 * @return 0 if success, 1 if the transaction could not be started or the update failed.
	 * @exception VPLMIntegException
	 *                If any error occurs.
	 */
	public int mxMain(final Context context, final String[] args) throws VPLMIntegException {
		// In unit test mode the whole body is skipped and 0 is returned without reading or writing
		// anything.
		final boolean bJpoUnitTestMode = VPLMIntegrationEnvVariable.isJPOunitTestModeActiveForActionTrigger(context);
		if (bJpoUnitTestMode == false) {
			// A transaction is started, and then committed or aborted, only when none is active,
			// so an enclosing transaction is joined rather than nested, and left to its owner.
			final boolean bOwnTransaction = context.isTransactionActive() == false;
			try {

				if (bOwnTransaction) {
					VPLMIntegTraceUtil.traceMethodCall(context, "VPLMIntegSetVPMCloneHistory_mxJPO.mxMain", "Context.start", new Object[] { true, false, true });
					context.start(true, false, true);
					VPLMIntegTraceUtil.traceMethodReturn(context, "VPLMIntegSetVPMCloneHistory_mxJPO.mxMain", "Context.start");
				}

			} catch (final MatrixException e) {

				// Failing to start returns 1 before any history entry is written.
				VPLMIntegTraceUtil.trace(context, "ERROR: Could not start transaction!");
				e.printStackTrace();

				return 1;
			}

			try {

				// The comment names the source object, with single spaces between its parts, e.g.
				// "cloned from: Part P-100 A".
				final StringBuffer sb = new StringBuffer();
				sb.append("cloned from: ");
				sb.append(MqlUtil.mqlCommand(context, "get env $1;", new String[] { "TYPE" })); //$NON-NLS-1$
				sb.append(' ');
				sb.append(MqlUtil.mqlCommand(context, "get env $1;", new String[] { "NAME" })); //$NON-NLS-1$
				sb.append(' ');
				sb.append(MqlUtil.mqlCommand(context, "get env $1;", new String[] { "REVISION" })); //$NON-NLS-1$

				// The object is addressed by the source TYPE with NEWNAME and NEWREV, so the
				// history entry lands on the new object, not on the source.
				final String[] binderArgs = new String[4];
				binderArgs[0] = MqlUtil.mqlCommand(context, "get env $1;", new String[] { "TYPE" });
				binderArgs[1] = MqlUtil.mqlCommand(context, "get env $1;", new String[] { "NEWNAME" });
				binderArgs[2] = MqlUtil.mqlCommand(context, "get env $1;", new String[] { "NEWREV" });
				binderArgs[3] = sb.toString();

				MqlUtil.mqlCommand(context, "modify bus $1 $2 $3 add history clone comment $4", binderArgs); //$NON-NLS-1$

				try {
					if (bOwnTransaction) {
						VPLMIntegTraceUtil.traceMethodCall(context, "VPLMIntegSetVPMCloneHistory_mxJPO.mxMain", "Context.commit", new Object[0]);
						context.commit();
						VPLMIntegTraceUtil.traceMethodReturn(context, "VPLMIntegSetVPMCloneHistory_mxJPO.mxMain", "Context.commit");
					}
				} catch (final MatrixException e) {
					VPLMIntegTraceUtil.trace(context, "ERROR: Could not commit transaction!");
					e.printStackTrace();
					// Rethrown so that the outer handler aborts the transaction and returns 1.
					throw e;
				}

			} catch (final MatrixException e) {
				// A failure reading the environment, modifying the object or committing aborts the
				// transaction started here. An abort failure is only traced, and 1 is still returned.
				e.printStackTrace();
				try {
					if (bOwnTransaction) {
						VPLMIntegTraceUtil.traceMethodCall(context, "VPLMIntegSetVPMCloneHistory_mxJPO.mxMain", "Context.abort", new Object[0]);
						context.abort();
						VPLMIntegTraceUtil.traceMethodReturn(context, "VPLMIntegSetVPMCloneHistory_mxJPO.mxMain", "Context.abort");
					}
				} catch (final MatrixException e1) {
					VPLMIntegTraceUtil.trace(context, "ERROR: Doing abort");
					e1.printStackTrace();
				}

				return 1;
			}

		}

		// success
		return 0;
	}

}
