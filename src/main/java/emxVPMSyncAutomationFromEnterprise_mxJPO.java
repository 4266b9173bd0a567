import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.vplmintegration.util.VPLMIntegRevisionUtil;
import com.matrixone.vplmintegration.util.VPLMIntegTraceUtil;

import java.util.Hashtable;
import java.util.SortedSet;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.MatrixException;

/**
 * The <code>emxVPMSyncAutomationFromEnterprise_mxJPO</code> class represents the JPO associated to the trigger on connect, promote, revision 
 * used to automate the synchronization with Enovia VPM.
 * 
 */
public class emxVPMSyncAutomationFromEnterprise_mxJPO {

	/**
	 * The trigger entry point.
	 * 
	 * @param context   the eMatrix <code>Context</code> object
	 * @param     args      parameter list: POLICY_FILTER, RELTYPE_FILTER
	 * @returns 0 in case of no error 
	 * @throws VPLMIntegException if the operation fails
	 */

	// The mxMain
	public int mxMain(Context context, String args[])throws VPLMIntegException
	{
		// Each MatrixException, including a FrameworkException from an environment lookup, is
		// rethrown as VPLMIntegException.
		try{			
			//Trace
			VPLMIntegTraceUtil.trace(context,"###########################################################");
			// The arguments must hold at least two entries, or indexing throws. A null filter is
			// treated as an empty one.
			String strPolicyFilter  = args[0];
			if(strPolicyFilter==null){strPolicyFilter="";}
			String strRelTypeFilter = args[1];
			if(strRelTypeFilter==null){strRelTypeFilter="";}
			String objectId    = MqlUtil.mqlCommand(context, "get env $1;",new String[]{"OBJECTID"});
			String eventName   = MqlUtil.mqlCommand(context, "get env $1;",new String[]{"EVENT"});
			String id          = MqlUtil.mqlCommand(context, "get env $1;",new String[]{"ID"});
			String policy      = MqlUtil.mqlCommand(context, "get env $1;",new String[]{"POLICY"});
			String connection  = MqlUtil.mqlCommand(context, "get env $1;",new String[]{"CONNECTION"});
			String reltype     = MqlUtil.mqlCommand(context, "get env $1;",new String[]{"RELTYPE"});
			String user        = MqlUtil.mqlCommand(context, "get env $1;",new String[]{"USER"});
			String appRealUser = MqlUtil.mqlCommand(context, "get env $1;",new String[]{"APPREALUSER"});
			String owner       = MqlUtil.mqlCommand(context, "get env $1;",new String[]{"OWNER"});
			String attrName    = "";
			String fromObjectId= MqlUtil.mqlCommand(context, "get env $1;",new String[]{"FROMOBJECTID"});
			attrName           = MqlUtil.mqlCommand(context, "get env $1;",new String[]{"ATTRNAME"});
			VPLMIntegTraceUtil.trace(context,"[OBJECTID]:"+objectId);
			VPLMIntegTraceUtil.trace(context,"[EVENT]:"+eventName);
			VPLMIntegTraceUtil.trace(context,"[ID]:"+id);
			VPLMIntegTraceUtil.trace(context,"[CONNECTION]:"+connection);
			VPLMIntegTraceUtil.trace(context,"[RELTYPE]:"+reltype);
			VPLMIntegTraceUtil.trace(context,"[USER]:"+user);
			VPLMIntegTraceUtil.trace(context,"[APPREALUSER]:"+appRealUser);
			VPLMIntegTraceUtil.trace(context,"[OWNER]:"+owner);
			// ID, when set, takes precedence over OBJECTID as the object to synchronize.
			String idToSync = id!=null&&id.length()>0?id:objectId;  // Getting the id of the current object or the object to be synchronized
			if((policy==null||policy.length()==0)&&(connection==null||connection.length()==0)){
				// The policy is read from the object only when neither POLICY nor CONNECTION is
				// present in the environment.
				VPLMBusObject obj = new VPLMBusObject(context,idToSync);   //Doing it only if really necessary (Ex   Revision=BeginRevision due to not next revision)
				policy = obj.getSelectableValue("policy");  // Getting the policy to know if we have to automatically synchronize or not
			}
			VPLMIntegTraceUtil.trace(context,"[POLICY]:"+policy);
			// The check is a substring match on the filter string. For example, the filter "A,B"
			// excludes the policies "A", "B" and also ",". An empty policy always matches and is
			// therefore ignored.
			if(strPolicyFilter.indexOf(policy)==-1){  //only if policy not in the list 
					// A Connect or Disconnect seen from the "From" side is synchronized only when
					// the relation type occurs in the relation type filter.
					if(("Connect".equals(eventName)||"Disconnect".equals(eventName))&&"From".equals(connection) ){
					//Nothing if RelType not in Filter
					if(strRelTypeFilter.indexOf(reltype)==-1){
						idToSync =""; // Nothing (nothing to synchronize)
						VPLMIntegTraceUtil.trace(context,"INFO: Event ignored due to relation type filter.");
					}else{
						//idToSync from attribute Default (Keep the from Part) 
					}
				}
				else if (eventName.equals("ModifyAttribute") && attrName.equals("Sequence Order") && fromObjectId!=null && fromObjectId.length()>0) {
					//Sequence Order Modified idToSync upd it now (for Dgn order)					
				idToSync = fromObjectId;
				} 
				else if (eventName.equalsIgnoreCase("Revision")) {
					// On Revision the first next major revision is synchronized, when one exists.
					// Otherwise the current object is kept.
					SortedSet<VPLMBusObject> nextRev = VPLMIntegRevisionUtil.getNextMajorRevisions(context,new VPLMBusObject(context,idToSync), true); //find the next major revisions
					if (!nextRev.isEmpty()) {
						idToSync = nextRev.first().getIdForADK();
					}
				}
				//If user agent we push the right user.
				VPLMIntegTraceUtil.trace(context,"ID TO SYNC:"+idToSync);
				// An empty id means the event was filtered out above.
				if(idToSync.length()>0){ //Only if meaningful
					// In case of User Agent, we switch the user before launching the synchronization to get the proper access rights.
					boolean isUserAgent = false;
					if("User Agent".equals(user)){						 
						// When APPREALUSER is also "User Agent", the owner is used instead.
						if(appRealUser!=null&&appRealUser.length()>0&&appRealUser.equals("User Agent"))appRealUser=owner;
						ContextUtil.pushContext(context,appRealUser,null, null);  // push the user to access to the object from Engineering Central
						isUserAgent=true;
					}
					//Launching synchronization
					Hashtable<String, String> infoTable = new Hashtable<String, String>(2);
					infoTable.put("ROOTID",idToSync);
					// Synchronization is rooted at idToSync with depth 1.
					infoTable.put("SYNC_DEPTH","1");
					String[] args_JPO = null;  
					try {
						args_JPO = JPO.packArgs(infoTable);
					} catch (Exception e) {
						throw new VPLMIntegException(e);
					}
					VPLMIntegSyncWithVPLM_mxJPO.execute(context, args_JPO);
					// The popContext call matches the pushContext above. It is skipped if execute
					// throws.
					if(isUserAgent)ContextUtil.popContext(context);  // Restore the user after the synchronization
				}
			}else{
				// Events whose policy appears in the policy filter are not synchronized.
				VPLMIntegTraceUtil.trace(context,"INFO: Event ignored due to policy filter.");
			}
			VPLMIntegTraceUtil.trace(context,"###########################################################");
		}catch(MatrixException ex){
			throw new VPLMIntegException(ex);
		}
		return 0;
	} 

}
