/*
 * Relationship-delete trigger for synchronized parts. It returns at once in JPO unit-test mode, or
 * when VPLMInteg-DuringSyncExecution is true. Otherwise it starts its own transaction if none is
 * active and reads the relationship and object ids from the MQL environment, filling gaps from the
 * relationship itself. For a from object not under change control, when called from VPM outside a
 * synchronization with a VPM-controlled PLMCoreReference as the to object, it marks the from
 * object's incoming connections for update, or deletes the from object if none are left. A
 * transaction it started is committed when the from object is not under change control, and
 * aborted otherwise.
 */
import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusConnection;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.vplmintegration.util.MDCollabIntegrationUtilities;
import com.matrixone.vplmintegration.util.MDCollabSessionUtils;
import com.matrixone.vplmintegration.util.MdCollabVPMUtil;
import com.matrixone.vplmintegration.util.VPLMIntegChangeUtil;
import com.matrixone.vplmintegration.util.VPLMIntegTraceUtil;
import com.matrixone.vplmintegrationitf.util.IRPCNaming;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationEnvVariable;

import java.util.Set;

import matrix.db.Context;
import matrix.util.MatrixException;

public class VPLMIntegDeleteMatrixBOTrigger_mxJPO {

	/**
	 * Executed when a connection of a synchronized BO is deleted.
	 * When called from VPM outside a sync, marks the remaining incoming connections
	 * for update and deletes the from object if none is left.
	 */
	public int mxMain (Context context, String[] args) throws VPLMIntegException {

		boolean cTXStarted = false ;
		try {

			if (VPLMIntegrationEnvVariable.isJPOunitTestModeActiveForActionTrigger(context)) {
				return 0;
			}

			String lIsDuringSync = null;
			// The sync flag is read only inside an active transaction. Without one it stays null
			// and the trigger goes on.
			if(context.isTransactionActive())
			{
				lIsDuringSync = MqlUtil.mqlCommand(context, "get env $1 ;", new String [] {"VPLMInteg-DuringSyncExecution"});

			}
			if(lIsDuringSync != null && lIsDuringSync.equalsIgnoreCase("true"))
			{
				return 0;
			}

			// A start failure is only traced, and cTXStarted stays false, so this method then
			// neither commits nor aborts.
			try {
				if(!context.isTransactionActive())
				{
					VPLMIntegTraceUtil.traceMethodCall(context,"VPMBOMProcBase.mxMain",
							"Context.start", new Object[] { true });
					context.start(true);
					VPLMIntegTraceUtil.traceMethodReturn(context,"VPMBOMProcBase.mxMain",
							"Context.start",  new Object[] {});
					cTXStarted = true ;
				}
			} catch(MatrixException ee) {
				VPLMIntegTraceUtil.trace (context, "WARNING: Unable to start new transaction");
			}

			String rId = MqlUtil.mqlCommand(context, "get env $1;", new String[] {"RELID"});
			String rType = MqlUtil.mqlCommand(context, "get env $1;", new String[] {"RELTYPE"});
			String sId = MqlUtil.mqlCommand(context, "get env $1;", new String[] {"FROMOBJECTID"});
			String tId = MqlUtil.mqlCommand(context, "get env $1;", new String[] {"TOOBJECTID"});
			MqlUtil.mqlCommand(context, "get env $1;", new String[] {"OBJECTID"});
			MqlUtil.mqlCommand(context, "get env $1;", new String[] {"ID"});
			MqlUtil.mqlCommand(context, "get env $1;", new String[] {"CONNECTION"});
			MqlUtil.mqlCommand(context, "get env $1;", new String[] {"APPREALUSER"});
			MqlUtil.mqlCommand(context, "get env $1;", new String[] {"EVENT"});


			VPLMBusObject lFromObject = null ;
			String lPartInstanceRelId = null;
			String lPartInstanceRelType = null;



			if(null != sId && !sId.isEmpty() )
			{
				lFromObject = new VPLMBusObject(context,sId);

			}

			if(null != rId && !rId.isEmpty() )
			{
				lPartInstanceRelId = rId;

			}

			if(null != rType && !rType.isEmpty() )
			{
				lPartInstanceRelType = rType;

			}
			// When FROMOBJECTID is empty but RELID is set, the relationship's backside object
			// becomes the from object. Its basic type and foreside object fill RELTYPE and
			// TOOBJECTID when those are null.
			if(lFromObject == null && null != lPartInstanceRelId)
			{
				VPLMBusConnection lVPLMBusConnection = new VPLMBusConnection(context,lPartInstanceRelId);

				lFromObject = lVPLMBusConnection.getBacksideObject();
				if(null == lPartInstanceRelType)
				{
					lPartInstanceRelType = lVPLMBusConnection.getBasicTypeName();
				}

				if(null == tId)
				{
					tId = lVPLMBusConnection.getForesideObject().getIdForADK();
				}


			}
			// Objects under change control are skipped, and in that branch no commit is issued:
			// a transaction started here is aborted in the finally block.
			if(!VPLMIntegChangeUtil.isChangeControl(context, lFromObject))
			{

				// Get back the information to execute the trigger
				boolean calledFromVPM = Boolean.parseBoolean(context.getCustomData("calledFromVPM"));

				// calledFromVPM comes from the context's custom data. A missing value parses as
				// false, which skips both the marking and the deletion.
				if(null != tId && null != lFromObject && !MDCollabSessionUtils.isSynchronizing(context) && calledFromVPM)
				{
					VPLMBusObject lVPLMBusObject = new VPLMBusObject(context,tId);


					// A to object that no longer exists ends the work here with nothing marked.
					if(lVPLMBusObject.exists() )
					{
						//  Allow to manage case for reuse : delete instance is diff of delete of  occurence.
						

						if(lVPLMBusObject.matchWithTypes(IRPCNaming.TYPE_PLMCOREREFERENCE) && MdCollabVPMUtil.isVPMControlledObject(context, lVPLMBusObject))
						{


							context.setCustomData("CalledFromVPM", "true");
							// Each remaining incoming connection of the deleted relationship's
							// type is marked so the next synchronization updates it.
							Set<VPLMBusConnection> lConnections = lFromObject.getIngoingConnections(lPartInstanceRelType, null) ;
							// simple case : one connect create one instance of PLMReference 
							for(VPLMBusConnection lConnection: lConnections)
							{
								MDCollabIntegrationUtilities.markForUpdateDuringSync(context, lConnection);
							}


							if(lConnections.isEmpty())
							{
								// An empty set means nothing points to the from object any more.
								// The environment setting decides whether it is disconnected
								// before it is deleted.
								if(VPLMIntegrationEnvVariable.isDisconnectBeforeDelete(context))
								{
									lFromObject.disconnectAndDelete();

								}
								else
								{
									lFromObject.delete();

								}

							}
						}
						// The CalledFromVPM entry is removed whenever the to object exists,
						// whether or not it was a controlled reference.
						context.removeFromCustomData("CalledFromVPM");
					}
				}


				// Only a transaction started by this method is committed here.
				if(cTXStarted){
					VPLMIntegTraceUtil.traceMethodCall(context,"VPMBOMProcBase.mxMain",
							"Context.commit", new Object[] { });
					context.commit();
					VPLMIntegTraceUtil.traceMethodReturn(context,"VPMBOMProcBase.mxMain",
							"Context.commit",  new Object[] {});

				}

			}
			else
				VPLMIntegTraceUtil.trace (context,"VPLMIntegEBOMAttrModifCheckTrigger.mxMain: from part is configured with PUEECO, no check about relationShip here");
			return 0;

		} catch (MatrixException aSysErr) {
			throw new VPLMIntegException(aSysErr);

		} finally {
			// A return or an error before the commit would leave the transaction started here
			// open: it is aborted.
			try {
				if(cTXStarted && context.isTransactionActive())
					context.abort();
			} catch (MatrixException e) {
				VPLMIntegTraceUtil.trace(context, "WARNING: Unable to abort the transaction");
			}
		}
	}
}
