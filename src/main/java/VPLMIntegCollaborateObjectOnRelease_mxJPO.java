/*
 * When a VPM design object is promoted into its policy's Release or Approved state, this trigger
 * launches an EBOM synchronization by invoking the execute method of VPLMIntegSyncWithMatrix. It
 * runs only if automatic collaboration on design release is enabled, ENG is installed, and exactly
 * one Part is linked through Part Specification. It returns 0 when it succeeds or skips; any
 * exception is traced, posted as a notice and yields 1.
 */
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.vplmintegration.util.MdCollabVPMUtil;
import com.matrixone.vplmintegration.util.VPLMIntegChangeUtil;
import com.matrixone.vplmintegration.util.VPLMIntegTraceUtil;
import com.matrixone.vplmintegration.util.VPLMxInstallationUtilities;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationEnvVariable;

import java.util.Set;

import matrix.db.Context;
import matrix.db.JPO;

/**
 * Trigger on promote to Released (Release / Approved state)
 * 
 *
 */
public class VPLMIntegCollaborateObjectOnRelease_mxJPO {

	 /**
     * Trigger method to launch automatic EBOM synchronization to ENO environment on VPM design objects promotion
     * Triggered from Promote (state - Release , Approved)
     */
	public int collaborateOnDesignRelease(Context context, String[] args) throws Exception {
		try {
			VPLMIntegTraceUtil.trace(context,">> VPLMIntegCollaborateObjectOnRelease.collaborateOnDesignRelease");

			if(VPLMIntegrationEnvVariable.isAutoCollaborationOnDesignReleaseEnabled(context)) {
				VPLMIntegTraceUtil.trace(context,"collaborateOnDesignRelease - AUTOMATIC_COLLABORATION_ON_DESIGN_RELEASE enabled");
				if(VPLMxInstallationUtilities.isENGInstalled(context)) {
					// args hold the object id, the current state and the target state. Only the id
					// and the target state are required; the current state is used only in traces.
					String objectId = args[0];
					String fromState = args[1];
					String toState = args[2];

					if (objectId!=null && !objectId.isEmpty()  && toState!=null && !toState.isEmpty()) {
						VPLMIntegTraceUtil.trace(context,"collaborateOnDesignRelease - Trigger inputs: OBJECTID="+ objectId + " STATENAME=" +fromState+" NEXTSTATE="+toState);

						VPLMBusObject vpmObject = new VPLMBusObject(context, objectId);
						if(vpmObject!= null && vpmObject.exists()) {

							// Release and Approved state names of the object's policy
							String releaseStates = vpmObject.getSelectableValue("policy.property[state_Release].value");
							String approveStates = vpmObject.getSelectableValue("policy.property[state_Approved].value");

							if (toState.equalsIgnoreCase(releaseStates) || toState.equalsIgnoreCase(approveStates)) {
								// the automatic trigger should be activated only for Part Specification linked object scenario
								Set partSpecObjects = vpmObject.getIngoingRelatedObjects("Part Specification", null, "Part", null).keySet();
								if(partSpecObjects != null && partSpecObjects.size()==1){
									VPLMIntegTraceUtil.trace(context,"collaborateOnDesignRelease - "+vpmObject+" <---- Part Specification ---- "+partSpecObjects.iterator().next());

									// Synchronization is skipped when unified change is active and
									// the object is under change control, or when the object is
									// not visible in the BOM.
									if(!(VPLMIntegrationEnvVariable.isUnifiedChangeActivated(context)
											&& VPLMIntegChangeUtil.isChangeControl(context, vpmObject))
											&& MdCollabVPMUtil.isVPMEntityVisibleInBOM(vpmObject)) {
										// call EBOM synchro if ENO change not collaborating vpm object
										String[] args1 = new String[3];
										// The synchronization receives the VPM object id, the
										// current context role, and a fixed option string.
										args1[0] = objectId;// VPM object
										args1[1] = context.getRole();// context role
										// synchronization options
										args1[2] = "SYNC_DEPTH=1&SYNC_AND_TRANSFER=No&ODTMODE=false";
										JPO.invoke(context, "VPLMIntegSyncWithMatrix", null, "execute",args1 );
									}
								} else if(partSpecObjects == null || partSpecObjects.isEmpty()){
									VPLMIntegTraceUtil.trace(context,"collaborateOnDesignRelease - No mapped BOM object to "+vpmObject);
								}

							}
						}
					} else{
						VPLMIntegTraceUtil.trace(context,"collaborateOnDesignRelease - Missing inputs: OBJECTID="+ objectId + " STATENAME=" +fromState+" NEXTSTATE="+toState);
					}
				} else {
					VPLMIntegTraceUtil.trace(context,"collaborateOnDesignRelease - ENG not installed on the server");
				}
			}
			VPLMIntegTraceUtil.trace(context,"<< VPLMIntegCollaborateObjectOnRelease.collaborateOnDesignRelease");
			return 0;
		}catch(Exception e) {
			VPLMIntegTraceUtil.trace(context,"[ERROR] collaborateOnDesignRelease - Exception occured: " + e.getMessage());
			if(e.getMessage()!=null) {
				// Line separators are removed from the message before the notice. A null message
				// skips the notice, but the method still returns 1.
				MqlUtil.mqlCommand(context, "notice $1",e.getMessage().replace(System.getProperty("line.separator"), ""));
			}
			return 1;
		}
	}

}
