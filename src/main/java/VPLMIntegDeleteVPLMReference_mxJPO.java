/*
 * Relationship-delete trigger that works only outside a synchronization. It finds a
 * PLMCoreReference for the deleted link and marks that reference's incoming connections of the
 * deleted relationship's type for update during the next sync. It tries to start its own
 * transaction and reads RELTYPE, TOOBJECTID and OBJECTID from the MQL environment. It does nothing
 * when RELTYPE names a type that the synchronization parameters do not treat as a mapping
 * relation. The reference is the OBJECTID object if that is a PLMCoreReference; otherwise it is
 * the TOOBJECTID object, or the object mapped from it when that id is empty. A transaction it
 * started is committed after marking and aborted on an early return or error.
 */
import com.dassault_systemes.platform.model.itf.nav.INavBusObject;
import com.dassault_systemes.platform.model.services.NavigationServicesProvider;
import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusConnection;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.vplmintegration.util.MDCollabIntegrationUtilities;
import com.matrixone.vplmintegration.util.MDCollabParamObject;
import com.matrixone.vplmintegration.util.MDCollabSessionUtils;
import com.matrixone.vplmintegration.util.VPLMIntegTraceUtil;
import com.matrixone.vplmintegrationitf.itf.IInternalCollaborationModelerServicesAbstraction;
import com.matrixone.vplmintegrationitf.util.IRPCNaming;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import matrix.db.Context;
import matrix.util.MatrixException;

public class VPLMIntegDeleteVPLMReference_mxJPO {

	/*
	 * Outside a sync, marks the incoming connections of the PLMCoreReference
	 * found from the given object for update during sync
	 */

	public int mxMain (Context context, String[] args) 
	throws VPLMIntegException 
	{

		boolean cTXStarted = false;        
		try {

			VPLMIntegTraceUtil.traceMethodCall(context,"VPLMIntegDeleteVPLMReference_mxJPO.mxMain",
					"Context.is Context Sync", new Object[] { });
			VPLMIntegTraceUtil.traceMethodReturn(context,"VPLMIntegDeleteVPLMReference_mxJPO.mxMain",
					"Context.is Context Sync",  new Object[] {});

			// During a synchronization the trigger does nothing and returns 0.
			if(!MDCollabSessionUtils.isSynchronizing(context))
			{
				try {
					VPLMIntegTraceUtil.traceMethodCall(context,"VPLMIntegDeleteVPLMReference_mxJPO.mxMain",
							"Context.start", new Object[] { true });
					context.start(true);
					VPLMIntegTraceUtil.traceMethodReturn(context,"VPLMIntegDeleteVPLMReference_mxJPO.mxMain",
							"Context.start",  new Object[] {});
					cTXStarted = true;
				} catch(Exception ee) {
					VPLMIntegTraceUtil.trace (context, "WARNING: Unable to start new transaction");
				}

				// Starts as true so that an unset RELTYPE is handled as a mapping relation.
				boolean isMapped = true;
				MDCollabParamObject lCollabParamObject=MDCollabParamObject.getInstance(context,"VPLMInteg-SynchParameters", "vplm");

				String lRelationshipType = MqlUtil.mqlCommand(context, "get env $1;", new String[] {"RELTYPE"});


				String lToObjId = MqlUtil.mqlCommand(context, "get env $1;", new String[] {"TOOBJECTID"});
				String lFromObjId = MqlUtil.mqlCommand(context, "get env $1;", new String[] {"OBJECTID"});


				if(lRelationshipType !=null){
					// For example, if RELTYPE is a type the parameters do not list as mapping,
					// isMapped becomes false and only the commit below runs.
					isMapped = lCollabParamObject.isMappingRelation(lRelationshipType);

				}

				if(isMapped){ //the current relationship is a mapping relationship

					// An empty or unset OBJECTID skips all marking.
					if(lFromObjId != null && !lFromObjId.isEmpty() )
					{
						VPLMBusObject lFromObject = new VPLMBusObject(context,lFromObjId);
						VPLMBusObject CORE_REF_OBJECT = null;
						if(lFromObject.matchWithTypes(IRPCNaming.TYPE_PLMCOREREFERENCE))
						{
							CORE_REF_OBJECT = lFromObject;
						}
						else
						{
							VPLMBusObject lToObject = null;
							if(lToObjId != null && !lToObjId.isEmpty() )
							{
								lToObject = new VPLMBusObject(context,lToObjId);
							}
							else
							{
								// Without TOOBJECTID, the to object is the one mapped from the
								// from object. A null result leaves no reference, and the method
								// returns below.
								lToObject =  MDCollabIntegrationUtilities.getMappedObjectBO(context, lFromObject);
							}

							if(lToObject != null)
							{
								// A to object that does not exist also leaves CORE_REF_OBJECT null
								// and ends in the return below.
								if(lToObject.exists())
								{
									// A to object that exists but is not a PLMCoreReference ends
									// the trigger; a transaction started here is then aborted in
									// the finally block.
									if(!lToObject.matchWithTypes(IRPCNaming.TYPE_PLMCOREREFERENCE))
									{
										return 0;
									}
									else
									{
										CORE_REF_OBJECT = lToObject;
									}
								}
							}
							if(CORE_REF_OBJECT == null)
							{
								return 0;
							}
						}
						// Each incoming connection of the deleted relationship's type on the
						// reference is marked so the next synchronization updates it.
						Set<VPLMBusConnection> lConnections = CORE_REF_OBJECT.getIngoingConnections(lRelationshipType, null);

						for(VPLMBusConnection lConnection: lConnections)
						{
							MDCollabIntegrationUtilities.markForUpdateDuringSync(context, lConnection);
						}


						if(lConnections.isEmpty() && false)
						{
							try{
								Hashtable table = new Hashtable();	 	

								INavBusObject aPLMObject = NavigationServicesProvider.getNavBusProvider().createNavBusObject(context, CORE_REF_OBJECT.getHandlerForADK());

								IInternalCollaborationModelerServicesAbstraction lInternalCollaborationServiceModelerINavBusImpl = MDCollabIntegrationUtilities.getInternalCollaborationServiceModelerINavBusImpl(context,aPLMObject);
								List<INavBusObject> lAobj = new ArrayList<INavBusObject>();
								lAobj.add(aPLMObject);

								lInternalCollaborationServiceModelerINavBusImpl.deleteObject(context, table, lAobj);
							}
							catch(Exception e)
							{
								throw new VPLMIntegException(context, null, "emxVPLMSynchroStringResource", "emxVPLMSynchro.Failed.PLM_SecurityDenied",  new Object[]{});
							}
						}
					}

				}

				// Only a transaction started here is committed.
				if(cTXStarted){
					VPLMIntegTraceUtil.traceMethodCall(context,"VPLMIntegDeleteVPLMReference_mxJPO.mxMain",
							"Context.start", new Object[] { true });
					context.commit();
					VPLMIntegTraceUtil.traceMethodReturn(context,"VPLMIntegDeleteVPLMReference_mxJPO.mxMain",
							"Context.start",  new Object[] {});
				}
			}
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
	};
}
