import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.domain.util.PropertyUtil;
import com.matrixone.vplmintegration.util.VPLMIntegTraceUtil;
import com.matrixone.vplmintegration.util.VPLMxInstallationUtilities;
import com.matrixone.vplmintegrationitf.util.IRPCNaming;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.MatrixException;

public class VPLMIntegCheckCommandAccess_mxJPO {
	/**
	 * Access check for VPM related RMB commands: the context user must hold one
	 * of the VPM licenses and a role assigned to the VPM synchronization
	 * commands, and the part must be neither specified by a CAD model nor a
	 * development part.
	 * 
	 * @return true if the user is considered a VPM user for this object
	 */
	public static boolean isVPMUser(Context context, String[] args) throws VPLMIntegException {
		VPLMIntegTraceUtil.trace(context, ">> VPLMIntegCheckCommandAccess_mxJPO.isVPMUser");

		Date startTime = new Date();
		Date currentTime = null;

		boolean isVpmUser = false;
		HashMap programMap = null;
		try {
			programMap = (HashMap) JPO.unpackArgs(args);
		} catch (Exception e) {
			throw new VPLMIntegException(e);
		}

		try {
			// RMB commands explicitly hidden by the caller
			String hideRMBCommands = (String) programMap.get("hideRMBCommands");
			// An explicit hide request returns false before any license or role lookup.
			if (Boolean.parseBoolean(hideRMBCommands)) {
				return isVpmUser;
			}

			// only if ENOVIA license , further checks needed
			isVpmUser = VPLMxInstallationUtilities.isAuthorizedLicense(context,
					new String[] { "ENO_ENG_TP", "ENO_TBE_TP", "ENOLIIN_AP", "CATVPE_AP", "PAU" });
			if (isVpmUser) {
				String currentRole = context.getRole();
				String delim = "|";
				StringBuilder rolesBuffer = new StringBuilder();
				rolesBuffer.append(MqlUtil.mqlCommand(context,
						"print command $1 select user dump $2;", "VPLMIntegSynchWithVPLM", delim));
				// Joins the two dumps with the same delimiter so one split yields the users of
				// both commands.
				rolesBuffer.append(delim);
				rolesBuffer.append(MqlUtil.mqlCommand(context,
						"print command $1 select user dump $2;", "vplm::SynchronizeWithMatrix", delim));
				// split takes a regex, so the pipe delimiter must be escaped or it would split
				// between every character.
				String preStr = "\\" + delim;
				String[] rolesProtected = rolesBuffer.toString().split(preStr);

				Set<String> protectedRolesSet = new HashSet<String>(Arrays.asList(rolesProtected));
				// MQL role names carry a "ctx::" prefix; adding it when missing lets substring(5)
				// always strip exactly five characters.
				if(currentRole.indexOf("ctx::")!=0){
					currentRole = "ctx::" + currentRole;
				}
				VPLMIntegTraceUtil.trace(context, "user selected role : " + currentRole);
				// role name without the "ctx::" prefix and the organization/project suffix
				isVpmUser = protectedRolesSet.contains(currentRole.substring(5, !currentRole.contains(".") ? currentRole.length() : currentRole.indexOf(".")));

				VPLMBusObject part = new VPLMBusObject(context, (String) programMap.get("objectId"));
				if(isVpmUser && part.matchWith("from["+DomainConstants.RELATIONSHIP_PART_SPECIFICATION+"].to.type.kindof["+DomainConstants.TYPE_CAD_MODEL+"]")){
					// part specified by a CAD model
					isVpmUser = false;
				}
				
				// Only Part types are checked for a Development policy classification; other types
				// keep the result of the earlier checks.
				if (isVpmUser && part.matchWithTypes(DomainConstants.TYPE_PART)) {
					String partPolicy = part.getSelectableValue("policy");
					try {
						if (PropertyUtil.getAdminProperty(context, "Policy", partPolicy, "PolicyClassification")
								.equalsIgnoreCase("Development")) {
							// development parts are excluded
							isVpmUser = false;
						}
					} catch (Exception e) {
						throw new VPLMIntegException(e);
					}

				}
			}
		} catch (MatrixException e1) {
			// Any database failure during the checks denies access rather than propagating.
			isVpmUser = false;
		}

		currentTime = new Date();
		VPLMIntegTraceUtil.trace(context, "<< VPLMIntegCheckCommandAccess_mxJPO.isVPMUser: "
				+ (currentTime.getTime() - startTime.getTime()) + " ms.");

		return isVpmUser;
	}

		
	/**
	 * Returns false when the part or any EBOM descendant is specified by a PLMCoreReference.
	 */
	public static boolean allowCreatCADStructure(Context context, String[] args) throws VPLMIntegException {
		boolean allowCreate = true;
		HashMap programMap = null;
		try {
			programMap = (HashMap) JPO.unpackArgs(args);
		} catch (Exception e) {
			throw new VPLMIntegException(e);
		}
		VPLMBusObject part = new VPLMBusObject(context, (String) programMap.get("objectId"));
		if(part.matchWith("from["+DomainConstants.RELATIONSHIP_PART_SPECIFICATION+"].to.type.kindof["+IRPCNaming.TYPE_PLMCOREREFERENCE+"]")){
			// if part is linked to a PLMCoreReference, Create CAD structure Command Will be hidden.
			allowCreate = false;
		}else if(isChildConnectedToVPMObject(context,part)) {
			allowCreate = false;
		}
		return allowCreate;
	}
	
	/**
	 * Defines if one of the children of the assembly is linked to Product (recursively)
	 * return true if linked else false
	 *  
	 */
	public static boolean isChildConnectedToVPMObject(Context context, VPLMBusObject object) throws VPLMIntegException {
		boolean returnValue = false;
		Map allEBOM = object.getOutgoingRelatedObjects(DomainConstants.RELATIONSHIP_EBOM, null, null, null);
		Set<VPLMBusObject> eboms = allEBOM.keySet();
		// Depth-first over EBOM children, stopping at the first child specified by a
		// PLMCoreReference; a cyclic EBOM would recurse without end.
		for(VPLMBusObject ebom : eboms) {
			if(ebom.matchWith("from["+DomainConstants.RELATIONSHIP_PART_SPECIFICATION+"].to.type.kindof["+IRPCNaming.TYPE_PLMCOREREFERENCE+"]")){
				returnValue = true;
				break;
			}else{
				boolean iValue = isChildConnectedToVPMObject(context,ebom);
				if(iValue){
					returnValue = true;
					break;
				}
			}
		}
		
		return returnValue;
	}
}
