/*
 * Trigger programs that keep a mapped core reference consistent when the mapping relationship from
 * a business object to it is removed. deleteVPMReference and transferVPMControl share one
 * preamble: switch the context to the "vplm" vault, start a transaction when none is active
 * (recorded in myTrans), and skip all work while a change is active on the context or a
 * synchronization runs. Both then resolve the core reference, either as the trigger object itself
 * or through TOOBJECTID or the mapped object. The first deletes that reference and the
 * representation children that are not VPLM controlled; the second modifies its design control.
 * Each commits only what it started, aborts that transaction in finally on other exits, and
 * restores the saved vault and application. checkControl, a Disconnect check, throws when a
 * mapping relationship is removed from a controlled part, and it sets the "calledFromVPM" flag
 * that makes both action triggers skip their work.
 */
import com.dassault_systemes.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.dassault_systemes.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;
import com.dassault_systemes.iPLMDictionaryPublicItf.IPLMDictionaryPublicRelationClassItf;
import com.dassault_systemes.platform.model.itf.IMdExpandBaseServices;
import com.dassault_systemes.platform.model.itf.nav.INavBusConnection;
import com.dassault_systemes.platform.model.itf.nav.INavBusObject;
import com.dassault_systemes.platform.model.itf.nav.IOxIdentifiable;
import com.dassault_systemes.platform.model.services.MdAuthoringBaseServices;
import com.dassault_systemes.platform.model.services.MdDictionaryServices;
import com.dassault_systemes.platform.model.services.MdExpandBaseServicesProvider;
import com.dassault_systemes.platform.model.services.NavigationServicesProvider;
import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusConnection;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.vplmintegration.util.MDCollabIntegrationUtilities;
import com.matrixone.vplmintegration.util.MDCollabParamObject;
import com.matrixone.vplmintegration.util.MDCollabSessionUtils;
import com.matrixone.vplmintegration.util.MdCollabVPMUtil;
import com.matrixone.vplmintegration.util.VPLMIntegChangeUtil;
import com.matrixone.vplmintegration.util.VPLMIntegControlTransferUtil;
import com.matrixone.vplmintegration.util.VPLMIntegTraceUtil;
import com.matrixone.vplmintegrationitf.util.IRPCNaming;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationEnvVariable;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationReporter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * Its only state, myTrans, is set by both action triggers and read by their commit and finally
 * blocks.
 */
public class VPLMIntegTransferVPLMControl_mxJPO
{
	// set when this JPO started the transaction itself
    private boolean myTrans = false;
    
	
    /**
     * Action trigger that deletes the core reference reached from iArgs[0] once no connection of
     * the triggering type points to it. Every path that does not throw returns 0; failures surface
     * as VPLMIntegException.
     */
    public  int deleteVPMReference(
    							Context iContext,
    							String[] iArgs
    							) throws VPLMIntegException
    {
    	// When the action-trigger unit-test mode is on, the else branch returns 0 at once, but the
    	// finally block still runs and resets the context to the saved vault.
    	boolean isITOfBlockingTriggerActive = VPLMIntegrationEnvVariable.isJPOunitTestModeActiveForActionTrigger(iContext);

    	// Vault and application are captured before any switch so that the finally block can
    	// restore them on every exit path.
    	String oldVault = iContext.getVault().toString();
    	String oldApplication = iContext.getApplication();
    	try {
    		if(!isITOfBlockingTriggerActive) {
    		
    			int iResult = 0;

    			// The switch to the "vplm" vault is best effort: a failure is only printed and the
    			// method carries on in the caller's vault.
    			try{
    				// set vault vplm
    				iContext.resetContext(iContext.getUser(), iContext.getPassword(), "vplm");
    			}catch(Exception e){
    				e.printStackTrace();
    			}
    			
               	// checkControl sets this custom data to "true" when it sees a reference being
               	// deleted; the deletion below is then skipped.
               	boolean isCalledFromCDMObject =  Boolean.parseBoolean(iContext.getCustomData("calledFromVPM"));
               	// If the transaction cannot be started, only a warning is traced and myTrans stays
               	// false, so this method neither commits nor aborts.
               	try{
               		VPLMIntegTraceUtil.traceMethodCall(iContext, "VPLMIntegTransferVPLMControl_mxJPO.deleteVPMReference", "Context.start", new Object[] {true});
               		// Start a transaction only if not already active
               		if(!iContext.isTransactionActive()) {
               			iContext.start(true);
               			this.myTrans = true;
               		}
               		VPLMIntegTraceUtil.traceMethodReturn(iContext, "VPLMIntegTransferVPLMControl_mxJPO.deleteVPMReference", "Context.start");
               	}
               	catch(Exception e)
               	{
               		VPLMIntegTraceUtil.trace(iContext, "WARNING: Unable to start new transaction");
               	}

               	
               	// If we are in a change process we have nothing to do here
               	if(VPLMIntegChangeUtil.getActiveChangeOnContext(iContext) == null && !MDCollabSessionUtils.isSynchronizing(iContext))
               	{

               		String startBusId = iArgs[0];



               		String relId = null;
               		String relType = null;

               		boolean isRelTypeManaged = true;

               		// Only an argument containing '.' is taken as a relationship id; any other
               		// value leaves relId null.
               		if(iArgs[2].indexOf('.') >= 0)
               		{
               			relId = iArgs[2];
               		}


               		// The literal "${RELTYPE}" means the macro was not substituted, so relType
               		// stays null, isRelTypeManaged keeps its default true, and null is passed as
               		// the type to getIngoingConnections.
               		if (!iArgs[3].equals("${RELTYPE}")) {
               			relType = iArgs[3];
               		}
               		// Old-style tracing dumps the trigger's environment variables and the parsed
               		// arguments before any work is done.
               		if(VPLMIntegTraceUtil.isOldTracingActive(iContext)){
               			VPLMIntegTraceUtil.trace(iContext, "000000 VPLMIntegTransferVPLMControl.deleteVPMReference 000000");
               			VPLMIntegTraceUtil.trace(iContext,"EVENT:"+MqlUtil.mqlCommand(iContext,"get env $1;", new String[] { "EVENT" }));
               			VPLMIntegTraceUtil.trace(iContext,"OBJECTID:"+MqlUtil.mqlCommand(iContext,"get env $1;", new String[] { "OBJECTID" }));
               			VPLMIntegTraceUtil.trace(iContext,"ID:"+MqlUtil.mqlCommand(iContext,"get env $1;", new String[] { "ID" }));
               			VPLMIntegTraceUtil.trace(iContext,"FROMOBJECTID:"+MqlUtil.mqlCommand(iContext,"get env $1;", new String[] { "FROMOBJECTID" }));
               			VPLMIntegTraceUtil.trace(iContext,"TOOBJECTID:"+MqlUtil.mqlCommand(iContext,"get env $1;", new String[] { "TOOBJECTID" }));
               			VPLMIntegTraceUtil.trace(iContext,"RELID:"+MqlUtil.mqlCommand(iContext,"get env $1;", new String[] { "RELID" }));
               			VPLMIntegTraceUtil.trace(iContext,"RELTYPE:"+MqlUtil.mqlCommand(iContext,"get env $1;", new String[] { "RELTYPE" }));
               			VPLMIntegTraceUtil.trace(iContext,"CONNECTION:"+MqlUtil.mqlCommand(iContext,"get env $1;", new String[] { "CONNECTION" }));
               			VPLMIntegTraceUtil.trace(iContext,"USER:"+MqlUtil.mqlCommand(iContext,"get env $1;", new String[] { "USER" }));
               			VPLMIntegTraceUtil.trace(iContext,"APPREALUSER:"+MqlUtil.mqlCommand(iContext,"get env $1;", new String[] { "APPREALUSER" }));

               			VPLMIntegTraceUtil.trace(iContext, "startBOID: " + startBusId);
               			VPLMIntegTraceUtil.trace(iContext, "relId: " + relId);
               			VPLMIntegTraceUtil.trace(iContext, "relType: " + relType);
               			VPLMIntegTraceUtil.trace(iContext, "000000 VPLMIntegTransferVPLMControl.deleteVPMReference 000000");
               		}
               		// Synchronization parameters read from the "vplm" vault; isMappingRelation
               		// decides whether relType is a mapping relationship, and an unmapped type
               		// skips straight to the commit.
               		MDCollabParamObject paramObject = MDCollabParamObject.getInstance(iContext, "VPLMInteg-SynchParameters", "vplm");

               		if (relType != null) {
               			isRelTypeManaged = paramObject.isMappingRelation(relType);
               		}


               		// All four conditions must hold: for example, a mapped type with a non-empty
               		// start id and no "calledFromVPM" flag proceeds, while an empty iArgs[0] does
               		// nothing.
               		if ( isRelTypeManaged && !isCalledFromCDMObject && startBusId != null && startBusId.length() > 0)
               		{

               			
               			// A trigger event is raised
               			VPLMBusObject startBO = new VPLMBusObject(iContext, startBusId);
               			if(VPLMIntegChangeUtil.isChangeControl(iContext, startBO))
               			{
               				// On these early returns the transaction started here, which holds no
               				// change, is aborted and the context restored in the finally block.
               				return iResult;//nothing to do on change objects
               			}

               			VPLMBusObject objectToBeAccessed = null;
               			// A start object that is itself a core reference is the target; any other
               			// object is resolved to the object at the other end.
               			boolean mightBeDeletingCDM = startBO.matchWithTypes(IRPCNaming.TYPE_PLMCOREREFERENCE);

               			if(mightBeDeletingCDM)
               				objectToBeAccessed = startBO;
               			else
               			{
               				VPLMBusObject mappedObject = null;
               				VPLMBusObject linkedObjToMappedObject = null;

               				// The TOOBJECTID environment variable takes precedence over
               				// getMappedObjectBO, which is used only when that variable is null or
               				// empty.
               				if(MqlUtil.mqlCommand(iContext,"get env TOOBJECTID;") != null && !MqlUtil.mqlCommand(iContext,"get env TOOBJECTID;").isEmpty())
               					linkedObjToMappedObject = new VPLMBusObject(iContext, MqlUtil.mqlCommand(iContext,"get env TOOBJECTID;"));
               				else
               					linkedObjToMappedObject = MDCollabIntegrationUtilities.getMappedObjectBO(iContext, startBO);

               				// A null or non-existent object leaves mappedObject null and the
               				// method returns 0 below; an existing object of another type returns 0
               				// at once.
               				if(linkedObjToMappedObject != null && linkedObjToMappedObject.exists())
               				{
               					// only core references are handled
               					if(linkedObjToMappedObject.matchWithTypes(IRPCNaming.TYPE_PLMCOREREFERENCE))
               					{
               						mappedObject = linkedObjToMappedObject;
               					}
               					else
               					{
               						//nothing to do on this object
               						return iResult;
               					}

               				}
               				objectToBeAccessed = mappedObject;

               				if (objectToBeAccessed == null) {
               					return iResult;
               				}
               			}

               			// Ingoing connections of relType that still reach the reference; each is
               			// flagged for update during sync before the emptiness check.
               			Set<VPLMBusConnection> cdmInstance2cdmRef = objectToBeAccessed.getIngoingConnections(relType, null);

               			// Connections are flagged for sync before the throw, so the flag only
               			// takes effect if the transaction is not rolled back.
               			for(VPLMBusConnection cdmInstance2cdmRefConnection : cdmInstance2cdmRef)
               				MDCollabIntegrationUtilities.markForUpdateDuringSync(iContext, cdmInstance2cdmRefConnection);
               			// Even one remaining connection blocks the deletion: a warning is issued
               			// and the exception makes the finally block abort a transaction started
               			// here.
               			if(!cdmInstance2cdmRef.isEmpty())
               			{
               				String errorString = VPLMIntegrationReporter.getMessage(iContext,"emxVPLMSynchroStringResource",
               						"emxVPLMSynchro.Error.Delete.MoreThanOneMappingRel",new Object[0]);
               				// A warning is raised, and a dedicated exception thrown
               				MqlUtil.mqlCommand(iContext,"warning $1 ",errorString);
               				throw new VPLMIntegException(errorString);//error is thrown
               			}
               			try {    

               				// delete the reference together with its VPMRepReference children that are not VPLM controlled
               				boolean isDeletePermission = MqlUtil.mqlCommand(iContext,"print bus $1 select $2 dump",objectToBeAccessed.getIdPhysical(),"current.access[delete]").equalsIgnoreCase("TRUE");
               				// The type filter is a comma-separated list of three types, so a core
               				// reference outside them is left in place.
               				if(isDeletePermission && objectToBeAccessed.matchWithTypes(IRPCNaming.TYPE_ENOFLD_CORE_REF + "," + IRPCNaming.TYPE_RFLPLMREQUIREMENT_ABSTRACT_REF + "," + IRPCNaming.TYPE_VPMREFERENCE)) {
               					// The reference is wrapped as a navigation object so that the
               					// expand service can list its outgoing "VPMRepInstance"
               					// connections.
               					INavBusObject bo = NavigationServicesProvider.getNavBusProvider().createNavBusObject(iContext, objectToBeAccessed.getHandlerForADK());
               					IPLMDictionaryPublicFactory dictionaryservice = new IPLMDictionaryPublicFactory();
               					IPLMDictionaryPublicItf dico = dictionaryservice.getDictionary();
               					IMdExpandBaseServices mdService = MdExpandBaseServicesProvider.getMdExpandBaseServices();
               					IPLMDictionaryPublicRelationClassItf relClass = dico.getRelationClass(iContext, "VPMRepInstance");
               					List<INavBusObject> navBO = new ArrayList<INavBusObject>();
               					navBO.add(bo);
               					Map<INavBusObject, List<INavBusConnection>> resultMap = mdService.getConnectionsFrom(iContext, navBO, relClass);
               					
               					Set<INavBusObject> clonesToDelete = new HashSet<INavBusObject>();

               					if (null != resultMap && !resultMap.isEmpty()) {
               						// The connection list is looked up by the same bo object that
               						// was passed to getConnectionsFrom.
               						List<INavBusConnection> connectionList  = resultMap.get(bo);
               						for (INavBusConnection connectionObj : connectionList) {
               							INavBusObject child =  connectionObj.getTo();
               							String childType = ((IOxIdentifiable)child).getOxid().getType();
               							// For example, a child of a kind of VPMRepReference whose
               							// V_IsVPLMControlled value is "FALSE" or empty is
               							// collected, while one with "true" is kept.
               							boolean kindOf = MdDictionaryServices.getDictionaryServices().isKindOf(iContext, childType, "VPMRepReference");
               							if(kindOf) {
               								VPLMBusObject childBO = new VPLMBusObject(iContext, child);
               								// Check, not to delete all VPM. Check Attribute "V_IsVPLMControlled" for the same. 
               								if(!childBO.getAttributeValue(IRPCNaming.ATTRIB_PLMREF_V_ISVPLMCONTROLLED).equalsIgnoreCase("TRUE")) {
               									clonesToDelete.add(child);
               								}
               							}
               						}
               					}
               					// Children are gathered before the reference is deleted because
               					// the expansion starts from the reference; both deletions use this
               					// one parameter table.
               					Hashtable oldParamTable = new Hashtable();

               					oldParamTable.put("PARAM_SKIPRETRIVECONNECTIONOUTSIDESCOPE", true);
               					MdAuthoringBaseServices.deleteObjects(iContext, navBO, oldParamTable);
               					if(!clonesToDelete.isEmpty()){
               						MdAuthoringBaseServices.deleteObjects(iContext, new ArrayList<INavBusObject>(clonesToDelete), oldParamTable);
               					}
               				}
               			} catch (Exception exp) {
               				// Any failure while expanding or deleting is shown as a warning and
               				// rethrown wrapped, which leads the finally block to abort a
               				// transaction started here.
               				MqlUtil.mqlCommand(iContext,"warning $1",exp.getMessage());
               				throw new VPLMIntegException(exp);
               			}

               		}
               	}
               	// Only this normal end of the method commits, and only when this call started the
               	// transaction and it is still active.
               	if(this.myTrans){

               		if(iContext.isTransactionActive()){
               			VPLMIntegTraceUtil.traceMethodCall(iContext, "VPLMIntegTransferVPLMControl_mxJPO.deleteVPMReference", "Context.commit", new Object[] {});
               			iContext.commit();
               			VPLMIntegTraceUtil.traceMethodReturn(iContext, "VPLMIntegTransferVPLMControl_mxJPO.deleteVPMReference", "Context.commit");
               		}
               	}

               	return iResult;
    		}else {
    			// When the unit test is running the trigger must be do nothing  
    			return 0;
    		}
		}
		catch (MatrixException e) {
			// MatrixException from the context calls is wrapped so that callers see only
			// VPLMIntegException.
			throw new VPLMIntegException(e);	
		}
		finally {
			// Errors during cleanup are printed and swallowed, so they never replace the method's
			// result or its exception.
			try{
				// A return or an error before the commit would leave the transaction started here
				// open: it is aborted.
				if(this.myTrans && iContext.isTransactionActive())
					iContext.abort();
				// The context is reset to the saved vault after any abort, so the caller's vault
				// comes back even on early returns.
				iContext.resetContext(iContext.getUser(), iContext.getPassword(),oldVault);

				// The application is set back only when it differs from the saved one, ignoring
				// case.
				if(!oldApplication.equalsIgnoreCase(iContext.getApplication()))
					iContext.setApplication(oldApplication);

			}catch(Exception e){
				e.printStackTrace();
			}
		}
    }
    	
    /**
     * Transfers the design control of the core reference reached from the trigger object.
     */
    public  int transferVPMControl(
			Context iContext,
			String[] iArgs
			) throws VPLMIntegException {
   	
    
    	// Vault and application are saved first, because the finally block restores them even when
    	// the unit-test mode skips all work.
    	String oldVault = iContext.getVault().toString();
    	String oldApplication = iContext.getApplication();	
    	try {

    		int iResult = 0;

    		// In unit-test mode the whole body is skipped and iResult, still 0, is returned at the
    		// end.
    		boolean isITOfBlockingTriggerActive =  VPLMIntegrationEnvVariable.isJPOunitTestModeActiveForActionTrigger(iContext);

    		if(!isITOfBlockingTriggerActive) {

    			//set Vault vplm
    			try{
    				// As in deleteVPMReference, a failed vault switch is printed and ignored.
    				iContext.resetContext(iContext.getUser(), iContext.getPassword(),"vplm");
    			}catch(Exception e){
    				e.printStackTrace();
    			}

    			try {
    				if(!iContext.isTransactionActive() ) {
    					// A failure to start only traces a warning; myTrans then stays false, so
    					// the commit below and the abort in finally do not run.
    					iContext.start(true);
    					this.myTrans = true;
    				}
    			}
    			catch(Exception e) {
    				VPLMIntegTraceUtil.trace(iContext, "WARNING: Unable to start new transaction");
    			}

    			boolean calledFromCDMObject   = false;
    			// The flag set by checkControl for reference deletions makes this trigger skip the
    			// transfer.
    			if( Boolean.parseBoolean(iContext.getCustomData("calledFromVPM")) ){
    				calledFromCDMObject   = true;
    			}

    			// If we are in a change process we have nothing to do here

    			if(VPLMIntegChangeUtil.getActiveChangeOnContext(iContext) == null  && !MDCollabSessionUtils.isSynchronizing(iContext))
    			{
    				// Arguments are parsed as in deleteVPMReference: the start id is iArgs[0], the
    				// relationship id is iArgs[2] only if it contains '.', and the type is
    				// iArgs[3] unless it is "${RELTYPE}".
    				String startBusId = iArgs[0];
    				String relId = null;
    				String relType = null;
    				boolean isRelTypeMapped = true;

    				if (iArgs[2].indexOf('.') >= 0) {
    					relId = iArgs[2];
    				}

    				if (!iArgs[3].equals("${RELTYPE}")) {
    					relType = iArgs[3];
    				} 
    				// With relType null the mapped check is skipped and isRelTypeMapped stays
    				// true.
    				MDCollabParamObject paramObject = MDCollabParamObject.getInstance(iContext, "VPLMInteg-SynchParameters", "vplm");

    				if(relType != null)
    					isRelTypeMapped = paramObject.isMappingRelation(relType);

    				if(isRelTypeMapped && !calledFromCDMObject && startBusId != null && !startBusId.isEmpty()) {
    					// A trigger event is raised
    					VPLMBusObject startBO = new VPLMBusObject(iContext, startBusId);

    					// On the early returns here and below the transaction started here, which
    					// holds no change, is aborted and the vault restored in the finally block.
    					if(VPLMIntegChangeUtil.isChangeControl(iContext, startBO))
    						return iResult; //nothing to do on change objects

    					// The core reference is resolved as in deleteVPMReference: the start
    					// object itself, otherwise the TOOBJECTID object or the mapped object.
    					boolean mightBeChangingCDM = startBO.matchWithTypes(IRPCNaming.TYPE_PLMCOREREFERENCE);
    					VPLMBusObject cdmObj = null;

    					if(mightBeChangingCDM)
    						cdmObj = startBO;
    					else {
    						VPLMBusObject cdmInstance = null;
    						// TOOBJECTID is read once here and reused for the emptiness test and
    						// the lookup.
    						String toObjectId = MqlUtil.mqlCommand(iContext,"get env $1;", new String[] {"TOOBJECTID"});

    						if(toObjectId != null && !toObjectId.isEmpty())
    							cdmInstance = new VPLMBusObject(iContext, toObjectId);
    						else
    							cdmInstance = MDCollabIntegrationUtilities.getMappedObjectBO(iContext, startBO);

    						if(cdmInstance != null && cdmInstance.exists()) {
    							boolean match = cdmInstance.matchWithTypes(IRPCNaming.TYPE_PLMCOREREFERENCE);
    							if(match)
    								cdmObj = cdmInstance;
    							else
    								return iResult;//nothing to do
    						}

    						if(cdmObj == null)
    							return iResult;//nothing to do
    					}

    					// The check counts ingoing mapping connections on the core reference. Zero or
    					// one connection is allowed, and more raises the MoreThanOneMappingRel error.
    					boolean hasOnlyOneMap = cdmObj.getIngoingConnections(relType, null).size() <= 1;

    					// For example, with one remaining mapping connection the transfer runs,
    					// while with two the MoreThanOneMappingRel error is raised.
    					if(hasOnlyOneMap)
    					{
    						try {
    							// The reference's ADK id is set as the current root on a new
    							// reporter before design control is modified.
    							new VPLMIntegrationReporter().setCurrentRootID(cdmObj.getIdForADK());
    							INavBusObject olddco = NavigationServicesProvider.getNavBusProvider().createNavBusObject(iContext, cdmObj.getHandlerForADK());
    							{
    								Set roots = new HashSet<>();
    								roots.add(olddco);
    								// modifyDesignControl receives the synchronization parameters
    								// and a one-element set holding the reference as its only
    								// root.
    								VPLMIntegControlTransferUtil.modifyDesignControl(iContext,paramObject,roots,null,true);
    							}
    						} catch (Exception exp) {

    							// A failure during the transfer is shown as a warning and rethrown
    							// wrapped, so the finally block aborts a transaction started here.
    							MqlUtil.mqlCommand(iContext,"warning $1",exp.getMessage());
    							throw new VPLMIntegException(exp);
    						}
    					} else{
    						// The same message key as the delete trigger is used; the throw aborts
    						// a transaction started here in the finally block.
    						String errorString = VPLMIntegrationReporter.getMessage(iContext,"emxVPLMSynchroStringResource","emxVPLMSynchro.Error.Delete.MoreThanOneMappingRel",new Object[0]);
    						MqlUtil.mqlCommand(iContext,"warning $1",errorString);
    						throw new VPLMIntegException(errorString);//error is thrown	
    					}
    				}
    			}


    			// The commit happens only when this instance started a transaction, with or
    			// without an active change.
    			if(this.myTrans)
    				iContext.commit();
    		}

    		// Every path that does not throw returns 0.
    		return iResult;
    	} catch (MatrixException e) {
    		throw new VPLMIntegException(e);	
    	} finally {
    		//set Vault old value
    		try{
    			// A return or an error before the commit would leave the transaction started here
    			// open: it is aborted.
    			if(this.myTrans && iContext.isTransactionActive())
    				iContext.abort();
    			// After any abort, the context is reset to the saved vault; cleanup errors are
    			// only printed.
    			iContext.resetContext(iContext.getUser(), iContext.getPassword(),oldVault);
    			//If old value of application is different from current one set it back.
    			if(!oldApplication.equalsIgnoreCase(iContext.getApplication()))
    				iContext.setApplication(oldApplication);

    		}catch(Exception e){
    			e.printStackTrace();
    		}
    	}
    }

    /**
	 * Trigger to verify control on synchronized data
	 * 
	 * @param iContext Context variables
	 * @param iArgs not used
	 * @return int zero for successful check
	 */
    public  int checkControl(
    		Context iContext,
    		String[] iArgs
    		) throws VPLMIntegException
			{

    	try {

    		// Only the Disconnect event is checked; every other event returns 0 and lets the
    		// operation through.
    		String sEvent = MqlUtil.mqlCommand(iContext, "get env $1;", new String[] {"EVENT"});
    		// If called on disconnect event
    		if (sEvent.equalsIgnoreCase("Disconnect")) {

    			// The check trigger has its own unit-test switch; when it is on, the check always
    			// passes.
    			boolean isITOfBlockingTriggerActive = VPLMIntegrationEnvVariable.isJPOunitTestModeActiveForCheckTrigger(iContext);
    			if(isITOfBlockingTriggerActive) {
    				// When the unit test is running the trigger must be do nothing 
    				return 0;
    			}

    			// An empty or missing OBJECTID makes the check return 1, which per its contract is
    			// not a successful check.
    			String sObjectID    = MqlUtil.mqlCommand(iContext, "get env $1;", new String[] {"OBJECTID"});
    			// Assert that the object has been found with his id
    			if (sObjectID != null && !sObjectID.isEmpty()) {

    				// If we are in a change process we have nothing to do here
    				if(VPLMIntegChangeUtil.getActiveChangeOnContext(iContext) == null && !MDCollabSessionUtils.isSynchronizing(iContext) && !"true".equalsIgnoreCase(iContext.getCustomData("BOM_GO_TO_PRODUCTION")))
    				{
    					int iResult = 0;

    					// A deleted object that is a core reference, or the command name
    					// "DeleteReference", marks the context as called from VPM.
    					String iCommandName = MqlUtil.mqlCommand(iContext, "get env $1;", new String[] {"IPMLCommandName"});
    					String objIdToBeDeleted = MqlUtil.mqlCommand(iContext, "get env $1;", new String[] {"MX_OBJECTS_BEING_DELETED"});
    					boolean isReferenceDocToBeDeleted = false;
    					boolean isCommandNameDeleteReference = false;
    					if(objIdToBeDeleted != null && !objIdToBeDeleted.isEmpty() ){
    						VPLMBusObject referenceDocObjToBeDeleted  = new VPLMBusObject(iContext,objIdToBeDeleted);
    						isReferenceDocToBeDeleted = referenceDocObjToBeDeleted.matchWithTypes(IRPCNaming.TYPE_PLMCOREREFERENCE);
    					}
    					if(iCommandName  != null && !iCommandName .isEmpty() && iCommandName.equals("DeleteReference")){
    						isCommandNameDeleteReference = true;
    					}

    					if(isReferenceDocToBeDeleted || isCommandNameDeleteReference ){
    						// This must run before the flag is read below; the flag stays on the
    						// context, so the action triggers later skip their work too.
    						iContext.setCustomData("calledFromVPM", "true");
    					}
    					String sConnection  = MqlUtil.mqlCommand(iContext, "get env $1;", new String[] {"CONNECTION"});
    					String sRelType     = MqlUtil.mqlCommand(iContext, "get env $1;", new String[] {"RELTYPE"});
    					String sRelId = MqlUtil.mqlCommand(iContext,"get env $1;", new String[] { "RELID" });
    					VPLMBusObject objectBO = new VPLMBusObject(iContext, sObjectID);
    					boolean vpmControlled = false;
    					String errMsg="";

    					VPLMBusObject part = null;
    					// Parts reach the object through Part Specification; only the first part
    					// returned by the set's iterator is checked, and with no part the check
    					// passes.
    					Set partConnectedObjectSet = objectBO.getIngoingRelatedObjects(DomainConstants.RELATIONSHIP_PART_SPECIFICATION, null, "Part", null).keySet();


    					if(partConnectedObjectSet != null && !partConnectedObjectSet.isEmpty()) {
    						part = (VPLMBusObject)partConnectedObjectSet.iterator().next();
    					}
    					else
    						return iResult;//nothing to do

    					// A change-controlled part skips the check, and the method returns 0.
    					if(!VPLMIntegChangeUtil.isChangeControl(iContext, part))
    					{
    						vpmControlled = MdCollabVPMUtil.isVPMControlledObject(iContext, part);
    						boolean isCalledFromCDMObject  = Boolean.parseBoolean(iContext.getCustomData("calledFromVPM")) ;
    						// All conditions must hold: the part is controlled, a type is given,
    						// CONNECTION is "To" or empty, the flag is unset, and the type is a
    						// mapping relationship. For example, removing a mapping from a
    						// controlled part fails here.
    						if (vpmControlled && sRelType != null && sEvent.equalsIgnoreCase("Disconnect") && sConnection != null && (sConnection.equals("To") || sConnection.isEmpty()) && !isCalledFromCDMObject) {
    							MDCollabParamObject paramObject = MDCollabParamObject.getInstance(iContext, "VPLMInteg-SynchParameters", "vplm");
    							if(paramObject.isMappingRelation(sRelType)){
    								iResult = 1;
    								errMsg = VPLMIntegrationReporter.getMessage(iContext,"emxVPLMSynchroStringResource","emxVPLMSynchro.Event.Disconnect",new Object[0]);
    							}
    						}



    						// A failure is reported by throwing, with the Disconnect text and the
    						// part passed into the isVPLMControlled message, not by returning 1.
    						if (iResult != 0) {
    							errMsg = VPLMIntegrationReporter.getMessage(iContext,"emxVPLMSynchroStringResource",
    									"emxVPLMSynchro.Error.isVPLMControlled", new Object[]{errMsg,part});

    							throw new VPLMIntegException(errMsg);
    						}
    					}
    					// iResult is 0 whenever this line is reached, because a non-zero value
    					// always throws above.
    					return iResult;
    				}else {
    					return 0;
    				}
    			} else {
    				// Make it fail, objectId is null or empty
    				return 1;
    			}

    		} else {
    			return 0;
    		}
    	} catch (MatrixException e) {
    		throw new VPLMIntegException(e);
    	}
	}
}
