/*
 * Trigger checks that keep a part's minor revision order in step with the major revision order of
 * the object mapped to it through the relationship named in the "VPLMInteg-SynchParameters"
 * synchronization parameters. checkForRevisionOrdersAlignment compares a part's "minororder" with
 * the count of earlier major revisions of its mapped PLMCoreReference, and fails on a mismatch
 * unless the previous-revision exemption holds. blockIfExistingProductRevision and
 * blockIfExistingPartRevision both delegate to checkMappedRevision, which starts from either side,
 * finds the next revision of the mapped object and fails when that revision's order already equals
 * the counterpart's. Every method returns 0 to pass and 1 to fail, posting any message as an MQL
 * notice.
 */
import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusCollections;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.vplmintegration.util.MDCollabMatrixUtil;
import com.matrixone.vplmintegration.util.MDCollabParamObject;
import com.matrixone.vplmintegration.util.MdCollabVPMUtil;
import com.matrixone.vplmintegration.util.VPLMIntegChangeUtil;
import com.matrixone.vplmintegration.util.VPLMIntegRevisionUtil;
import com.matrixone.vplmintegration.util.VPLMIntegTraceUtil;
import com.matrixone.vplmintegrationitf.util.IRPCNaming;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationEnvVariable;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationReporter;

import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * This class provides trigger method to detect and prevent alignment issue on
 * revision orders between Matrix/Enovia and enterprise components.
 * 
 */
public class VPLMIntegCheckForRevisionOrdersAlignment_mxJPO {

	/**
	 * Trigger on apply of revision orders Pre-release promote
	 */
	public int checkForRevisionOrdersAlignment(Context context, String[] args) throws VPLMIntegException {
		VPLMIntegTraceUtil.trace(context,">> VPLMIntegCheckForRevisionOrdersAlignment.checkForRevisionOrdersAlignment");
		
		// When the environment disables the check, the method only traces and returns 0.
		if (VPLMIntegrationEnvVariable.isRevisionOrdersCheckBeforePromoteEnabled(context)) {
			VPLMIntegTraceUtil.trace(context,"REVISION_ORDERS_CHECK_BEFORE_PROMOTE=1");
			
			// In unit-test mode for action triggers every check is skipped and 0 is returned.
			if (!VPLMIntegrationEnvVariable.isJPOunitTestModeActiveForActionTrigger(context)) {
				// args[0] is the part's object id; a null or empty id skips all checks, and the
				// method returns 0.
				String partId = args[0];
				if (partId!=null && !partId.isEmpty()) {
					VPLMBusObject part = new VPLMBusObject(context,partId);
					VPLMIntegTraceUtil.trace(context,"Input Part : "+part);
					
					// The parameters give both the mapping relationship for the part's basic type
					// and the type expected on the mapped side; with no relationship nothing is
					// compared.
					MDCollabParamObject paramObject = MDCollabParamObject.getInstance(context, "VPLMInteg-SynchParameters", "vplm");
					String relationship = paramObject.getMappingRelationForBus(context, part.getBasicTypeName());
					String mappedType = paramObject.getMappedTypeForBus(context, part.getBasicTypeName(), true, part, null);
					
					if (relationship!=null) {
						// Only PLMCoreReference objects reached outgoing through the mapping
						// relationship are candidates. They are filtered to kinds of mappedType,
						// and only the first match is used.
						Map productAreas = part.getOutgoingRelatedObjects(relationship, null, IRPCNaming.TYPE_PLMCOREREFERENCE, null);
						if (productAreas != null && !productAreas.isEmpty()) {
							Map temp = VPLMBusCollections.getObjectFilteredMap(context, productAreas, MDCollabMatrixUtil.ENOEntityFilters.isKindOfTypes(mappedType, true));
							VPLMBusObject mappedProduct = temp.isEmpty() ? null : (VPLMBusObject) temp.keySet().iterator().next();

							VPLMIntegTraceUtil.trace(context,"Mapped Physical Product: "+ mappedProduct);
							if (mappedProduct!=null) {
								// The product's order is the number of its previous major
								// revisions, so a product at its third major revision gives "2".
								// It is compared as a string, ignoring case, with the part's
								// minororder: part "2" passes, part "1" fails.
								String mappedProductOrderNumber = String.valueOf(VPLMIntegRevisionUtil.getPreviousMajorRevisions(context, mappedProduct, true).size());
								String partRevisionOrderNumber = part.getSelectableValue("minororder");

								VPLMIntegTraceUtil.trace(context,"Physical Product revision number="+ mappedProductOrderNumber+ ". Part minororder="+ partRevisionOrderNumber);
								if (!partRevisionOrderNumber.equalsIgnoreCase(mappedProductOrderNumber)) {
									// The notice is posted only when more than one object points
									// at the mapped product through the relationship; with a
									// single part the check still fails below, but without a
									// message.
									Map partAreas = mappedProduct.getIngoingRelatedObjects(relationship, null, null, null);
									if (partAreas != null && !partAreas.isEmpty() && partAreas.keySet().size()>1) {
										String errorMessage = VPLMIntegrationReporter.getMessage(
												context,
												"emxVPLMSynchroStringResource",
												"emxVPLMSynchro.Error.RevisionOrders", 
												new Object[]{ part,mappedProduct});
										try {
											MqlUtil.mqlCommand(context, "notice $1", errorMessage);
										} catch (FrameworkException e) {
											new VPLMIntegException(e);
										}
									}
									
									 /**
									 * Revision order check failed
									 * If BACKGROUND_POLDWAY_SUPPORT activated, check if part modification should be allowed or not
									 * 
									 * To be possible, this situation must be respected:
									 * checked out released part (Part previous revision) is connected to Physical Product previous revision
									 */
									if(VPLMIntegrationEnvVariable.isBGTPOLDWaySupportEnabled(context)) {
										// N-4 : evaluate if part is in a released or obsolete status
										// N-3 : get part revision previous
										VPLMBusObject previousPart = part.getRevisionPreviousObject();
										// The exemption needs a previous part, released or
										// obsolete, and its mapped PLMCoreReference equal to the
										// previous product revision; otherwise 1 is returned.
										if(null!=previousPart && (MDCollabMatrixUtil.isReleasedPart(context, previousPart) || isPartObsolete(context, previousPart))) {
											// N-2 : get Physical Product previous revision
											VPLMBusObject previousProduct = mappedProduct.getRevisionPreviousObject();
											// N-1 : from previous released Part, get the connected PLMCoreReference
											Map mappedPRCs = previousPart.getOutgoingRelatedObjects(relationship, null, IRPCNaming.TYPE_PLMCOREREFERENCE, null);
											final VPLMBusObject mappedPRC = mappedPRCs.isEmpty() ? null : (VPLMBusObject) mappedPRCs.keySet().iterator().next();
											// N : previous Physical Product revision must be the one mapped to the previous Part
											if(null!=mappedPRC && mappedPRC.equals(previousProduct)){
												// Part minor order should be allowed
												return 0;
											}
										}
									}
									// Reached on every mismatch where the exemption is off or its
									// conditions are not all met.
									return 1;
								}
							}
						}
					}
				}
			}
		}else {
			VPLMIntegTraceUtil.trace(context,"REVISION_ORDERS_CHECK_BEFORE_PROMOTE=0");
		}

		VPLMIntegTraceUtil.trace(context,"<< VPLMIntegCheckForRevisionOrdersAlignment.checkForRevisionOrdersAlignment");
		// Reached on every path without a mismatch: disabled check, test mode, missing id, no
		// relationship, no mapped product, or equal orders.
		return 0;
	}

	/**
	 * check if part current is in 'Obsolete' status
	 */
	private boolean isPartObsolete(Context context,  VPLMBusObject part) throws VPLMIntegException {
		// The Obsolete state name comes from the policy's state_Obsolete property. If the policy
		// defines none, the part counts as not obsolete; otherwise its current state is matched
		// against that name.
		VPLMIntegTraceUtil.trace(context,">> VPLMIntegCheckForRevisionOrdersAlignment.isPartObsolete");
		
		boolean isObsolete = false;
		
		String valueStr = part.getSelectableValue("policy.property[state_Obsolete].value");
		if(null!=valueStr && !valueStr.isEmpty()) {
			isObsolete = part.matchWith("current == "+valueStr);
		}
		
		VPLMIntegTraceUtil.trace(context,"<< VPLMIntegCheckForRevisionOrdersAlignment.isPartObsolete");
		
		return isObsolete;
	}

	/**
	 * Checks from the part side: the flag value true makes checkMappedRevision follow the mapping
	 * relationship outgoing to PLMCoreReference objects.
	 */
	public int blockIfExistingProductRevision(Context context, String[] args) throws VPLMIntegException {
		//to promote Part and have to check whether the revisions between physical product and part are in synch, 
		//if not allow to release the part
		VPLMIntegTraceUtil.trace(context,"VPLMIntegCheckForRevisionOrdersAlignment.blockIfExistingProductRevision");
		return checkMappedRevision(context,args,true);
	}
	
	/**
	 * Checks from the product side: the flag value false makes checkMappedRevision take mapped
	 * objects from ingoing connections of the mapping relationship, of any type.
	 */
	public int blockIfExistingPartRevision(Context context, String[] args) throws VPLMIntegException {
		//to promote Physical product and have to check whether the revisions between physical product and part are in synch, 
		//if not allow to release the physical product
		VPLMIntegTraceUtil.trace(context,"VPLMIntegCheckForRevisionOrdersAlignment.checkMappedRevisionFromVPM");
		return checkMappedRevision(context, args, false);
	}	
	
	/**
	 * args[0] is the object being promoted and args[1] its counterpart. The check runs only when
	 * unified change is activated. It returns 1 when a next revision of the mapped object already
	 * has the same order as the counterpart.
	 */
	private int checkMappedRevision(Context context, String[] args, boolean checkForVPLM) throws VPLMIntegException {
		VPLMIntegTraceUtil.trace(context,">> VPLMIntegCheckForRevisionOrdersAlignment.checkMappedRevision");

		if(args.length > 3) {
			VPLMIntegTraceUtil.trace(context, "Input arguments : "+args[0]+" "+args[1]+" "+args[2]);
		}

		if(VPLMIntegrationEnvVariable.isUnifiedChangeActivated(context)) {
			// Setting the context custom data IS_IN_SYNC to "true" (any case) turns the check off;
			// any other value, or none, keeps it on.
			String disablePartMinorOrderCheck = context.getCustomData("IS_IN_SYNC");
			
			if(disablePartMinorOrderCheck == null || (disablePartMinorOrderCheck != null && !disablePartMinorOrderCheck.equalsIgnoreCase(Boolean.toString(true)))) {
				VPLMIntegTraceUtil.trace(context,"UNIFIED_CHANGE_COLLABORATION=1");
				
				if (!VPLMIntegrationEnvVariable.isJPOunitTestModeActiveForActionTrigger(context)) {
					String inObjectId = args[0];
					String mappedObjectId = args[1];
					if (inObjectId!=null && !inObjectId.isEmpty() && mappedObjectId!=null && !mappedObjectId.isEmpty()) {
						VPLMBusObject inObject = new VPLMBusObject(context,inObjectId);
						VPLMBusObject counterPart = new VPLMBusObject(context,mappedObjectId);
						// All conditions must hold: the input is a VPMReference or Part, the
						// counterpart is visible on the other side (VPM for the product check, BOM
						// otherwise), and the input is under change control. If any fails, the
						// method returns 0 without tracing.
						if (null != counterPart && inObject != null 
								&& inObject.matchWithTypes(IRPCNaming.TYPE_VPMREFERENCE+","+"Part") 
								&& (checkForVPLM ? MDCollabMatrixUtil.isENOEntityVisibleInVPM(counterPart) : MdCollabVPMUtil.isVPMEntityVisibleInBOM(counterPart))
								&& VPLMIntegChangeUtil.isChangeControl(context, inObject)) {
							VPLMIntegTraceUtil.trace(context,"Input object : "+ inObject);
							
							MDCollabParamObject paramObject = MDCollabParamObject.getInstance(context, "VPLMInteg-SynchParameters", "vplm");
							String relationship = paramObject.getMappingRelationForBus(context, inObject.getBasicTypeName());
							// checkForVPLM is also passed as the direction flag when the expected
							// mapped type is resolved.
							String mappedType = paramObject.getMappedTypeForBus(context, inObject.getBasicTypeName(), checkForVPLM, inObject, null);
							Map mappedObjects = null;
							if (relationship!=null) {
								if(checkForVPLM) {
									mappedObjects = inObject.getOutgoingRelatedObjects(relationship, null, IRPCNaming.TYPE_PLMCOREREFERENCE, null);
								}else {
									mappedObjects = inObject.getIngoingRelatedObjects(relationship, null, null, null);
								}
								if (mappedObjects != null && !mappedObjects.isEmpty()) {
									Map temp = VPLMBusCollections.getObjectFilteredMap(context, mappedObjects, MDCollabMatrixUtil.ENOEntityFilters.isKindOfTypes(mappedType, true));
									Set mappedObjSet = temp.keySet();
									if (mappedObjSet != null && !mappedObjSet.isEmpty()) {
										VPLMBusObject mappedObject = (VPLMBusObject) mappedObjSet.iterator().next();
										// With several filtered candidates, the one whose order
										// equals the input's is chosen. For the product check, the
										// input's minororder is compared with each candidate's
										// previous-major count; for the other check, the input's
										// previous-major count is compared with each candidate's
										// minororder. If none matches, the first element of the
										// set stays selected.
										if(mappedObjSet.size() > 1){
											//select the Mapped Object with similar revision order as object OIDs sent
											String previousRevolutionId = "";
											if(checkForVPLM){
												previousRevolutionId = inObject.getSelectableValue("minororder");
											}else{
												previousRevolutionId = String.valueOf(VPLMIntegRevisionUtil.getPreviousMajorRevisions(context, inObject, true).size());
											}
											for(Object obj : mappedObjSet){
												VPLMBusObject eachMappedObject = (VPLMBusObject)obj;
												String tempMajorOrder = "";
												if(checkForVPLM){
													tempMajorOrder = String.valueOf(VPLMIntegRevisionUtil.getPreviousMajorRevisions(context, eachMappedObject, true).size());
												}else{
													tempMajorOrder = eachMappedObject.getSelectableValue("minororder");
												}
												if(previousRevolutionId.equalsIgnoreCase(tempMajorOrder)){
													mappedObject = eachMappedObject;
													break;
												}
											}
										}
										VPLMIntegTraceUtil.trace(context,"Mapped Object: "+ mappedObject);
										VPLMBusObject nextRevisionMappedObject = null;
										
										if(checkForVPLM){
											try{
												// A transaction is opened with start(false) only
												// when none is active, before the next major
												// revisions are read; an active transaction is left
												// as it is.
												if(!context.isTransactionActive()) {
													context.start(false);
												}
											}catch(MatrixException e){
												throw new VPLMIntegException(e);
											}
											// The first element of the sorted set of next major
											// revisions is taken as the next revision; an empty or
											// null set leaves it null.
											SortedSet objectSet = VPLMIntegRevisionUtil.getNextMajorRevisions(context, mappedObject, true);
											if (objectSet != null && !objectSet.isEmpty()) {
												nextRevisionMappedObject = (VPLMBusObject) objectSet.first();
											}
										}else{
											// For the part-side check, the next revision is the
											// next object in the mapped object's revision
											// sequence.
											nextRevisionMappedObject = mappedObject.getRevisionNextObject();
										}

										if (null != nextRevisionMappedObject ) {
											String mappedProductOrderNumber = "";
											String partRevisionOrderNumber = "";
											
											if(checkForVPLM){
												// Both branches compare the next revision's order
												// with the counterpart's, e.g. next product with
												// one earlier major gives "1" against part
												// minororder "1".
												mappedProductOrderNumber = String.valueOf(VPLMIntegRevisionUtil.getPreviousMajorRevisions(context, nextRevisionMappedObject, true).size());
												partRevisionOrderNumber = counterPart.getSelectableValue("minororder");
											}else{
												mappedProductOrderNumber = nextRevisionMappedObject.getSelectableValue("minororder");
												partRevisionOrderNumber = String.valueOf(VPLMIntegRevisionUtil.getPreviousMajorRevisions(context, counterPart, true).size());
											}
											if(checkForVPLM){
												VPLMIntegTraceUtil.trace(context,"Physical Product majororder="+ mappedProductOrderNumber+ ". Part minororder="+ partRevisionOrderNumber);
											}else{
												VPLMIntegTraceUtil.trace(context,"Part minororder="+ mappedProductOrderNumber+ ". Part Physical Product majororder=="+ partRevisionOrderNumber);
											}
											// The orders are compared as strings, ignoring case.
											// Example for the other direction: a next part with
											// minororder "2" against a product with two earlier
											// majors also gives "2" and fails. A difference falls
											// through to 0.
											if (mappedProductOrderNumber.equalsIgnoreCase(partRevisionOrderNumber)) {
												String errorMessage = VPLMIntegrationReporter.getMessage(
														context,
														"emxVPLMSynchroStringResource",
														"emxVPLMSynchro.Error.ReviseMatrixObject", 
														new Object[]{ inObject,"",nextRevisionMappedObject});
												try {
													MqlUtil.mqlCommand(context, "notice $1", errorMessage);
												} catch (FrameworkException e) {
													new VPLMIntegException(e);
												}
												return 1;
											}
										} else {
											// With no next revision there is nothing to compare,
											// so the check passes.
											VPLMIntegTraceUtil.trace(context,
													" No existing revision for " + mappedObject);
										}
									}else {
										VPLMIntegTraceUtil.trace(context,
												" No mapped object for " + inObject);
									}
								}
							}else {
								// This branch pairs with the relationship test: it is reached when
								// the parameters define no mapping relationship for the input's
								// basic type.
								VPLMIntegTraceUtil.trace(context,
										counterPart + " is not visible in "+(checkForVPLM ? "VPM" : "ENG"));
							}
						}
					}
				}
			}
			
			VPLMIntegTraceUtil.trace(context,"<< VPLMIntegCheckForRevisionOrdersAlignment.checkMappedRevision");
		}
		return 0;
	}


}
