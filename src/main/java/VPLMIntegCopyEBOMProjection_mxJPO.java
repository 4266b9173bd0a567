/*
 * Copies EBOM projection links from a part revision onto its next revision. copyEBOMProjection
 * pairs each outgoing navigation connection of the current revision with the next revision's
 * connection that has the same logical id. For each mapping-relation link hanging off a current
 * connection, it creates the same link on the paired connection when that link is missing, and
 * copies the link's attributes. Creation runs as super user between a context push and pop, and
 * database errors surface as VPLMIntegException.
 */
import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusConnection;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.apps.domain.DomainRelationship;
import com.matrixone.vplmintegration.util.MDCollabMatrixUtil;
import com.matrixone.vplmintegration.util.MDCollabParamObject;
import com.matrixone.vplmintegration.util.MDCollabSessionUtils;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationEnvVariable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;
import matrix.util.MatrixException;

public class VPLMIntegCopyEBOMProjection_mxJPO {

	/**
	 * Trigger used for copy the projection of EBOM from one revision to the
	 * next revision
	 * 
	 * @param aContext
	 * @param aArgs
	 * @throws VPLMIntegException
	 */
	public void copyEBOMProjection(Context aContext, String[] aArgs) throws VPLMIntegException {
		try {

			// In JPO unit-test mode the trigger does nothing.
			if (VPLMIntegrationEnvVariable.isJPOunitTestModeActiveForActionTrigger(aContext)) {
				return;
			}

			String lObjectId = aArgs[0];

			if (lObjectId != null && !lObjectId.isEmpty()) {
				VPLMBusObject lObject = new VPLMBusObject(aContext, lObjectId);
				VPLMBusObject lObjectNext = lObject.getRevisionNextObject();
				if (null != lObjectNext) {
					MDCollabParamObject lParamObj = MDCollabParamObject.getInstance(aContext, "VPLMInteg-SynchParameters", "vplm");
					// Check if trigger needs to be executed or not.

					if (MDCollabMatrixUtil.isPartTriggerNeedToBeExecuted(aContext, lObject, lParamObj))
					{
						String lNavType = lParamObj.getNavigationRelation(aContext, lObject.getBasicTypeName());

						// The navigation relation is looked up from the object's basic type in the
						// synchronization parameters. A null mapped relation means there is no
						// projection to copy.
						String lRelReferenceType = lParamObj.getMappingRelationForRel(aContext, lNavType, true);
						
						if (lRelReferenceType != null)
						{


							Set<VPLMBusConnection> lEBOMFromConnections = lObject.getOutgoingConnections(lNavType, null);
							Set<VPLMBusConnection> lEBOMFromConnectionsForNextRev = lObjectNext.getOutgoingConnections(lNavType, null);

							// Maps logical id to relationship id for the next revision's
							// connections. For example, a current connection with logical id L is
							// paired with the next-revision connection that also has logical id L
							// and id R2. If logical ids repeat, the last one put wins.
							Map<String, String> lNextRevToConnectionId = new HashMap<String, String>();

							for (VPLMBusConnection lFromConnectionForNextRev : lEBOMFromConnectionsForNextRev) {
								lNextRevToConnectionId.put(lFromConnectionForNextRev.getSelectableValue("logicalid"), lFromConnectionForNextRev
										.getSelectableValue("id"));
							}

							for (VPLMBusConnection lFromConnection : lEBOMFromConnections) {

								Set<VPLMBusConnection> lEBOMToConnections = lFromConnection.getOutgoingConnections(lRelReferenceType, null);

								// If the next revision has no connection with this logical id,
								// there is nothing to copy this connection's projection onto.
								String lNextRevConnectionId = lNextRevToConnectionId.get(lFromConnection.getSelectableValue("logicalid"));
								if (null == lNextRevConnectionId) {
									continue;
								}
								VPLMBusConnection lFromConnectionForNextRev = new VPLMBusConnection(aContext, lNextRevConnectionId);

								for (VPLMBusConnection lFromConnectionTo : lEBOMToConnections) {
									VPLMBusConnection lResshipFromTo = lFromConnectionTo.getForesideConnection();

									// The match looks for a mapping link from the next-revision
									// connection to a relationship with the same physical id. A
									// new link is created only when none is found, so running the
									// trigger again does not duplicate links.
									if (null != lResshipFromTo
											&& !lFromConnectionForNextRev.matchWith("frommid[" + lRelReferenceType + "].torel.physicalid" + " == const'" + lResshipFromTo.getIdPhysical() + "'")) {
										// If the same relation does not exist into next revision, need to create a new one.

										try {
											MDCollabSessionUtils.pushContextSuperUser(aContext);

											VPLMBusConnection lResshipForNextRev = lFromConnectionForNextRev.addOutgoingRelatedEntity(lRelReferenceType, lResshipFromTo, null, null);

											DomainRelationship lResshipFromToDomainRel = new DomainRelationship(lFromConnectionTo.getIdForADK());
											
											// Attributes are read from the source link, and the
											// original-instance physical id attribute is dropped
											// before they are copied onto the new link.
											Map lAttributeMap = lResshipFromToDomainRel.getAttributeMap(aContext,true);
											if(lAttributeMap != null)
												lAttributeMap.remove("VPLMInteg-OriginalInstancePhysicalId");

											DomainRelationship.setAttributeValues(aContext, lResshipForNextRev.getIdForADK(), lAttributeMap);

										} finally {
											// Popping in finally restores the caller's context
											// even when link creation or the attribute copy fails.
											MDCollabSessionUtils.popContext(aContext);

										}
									}
								}

							}
						}
					}
				}
			}
		} catch (MatrixException aSysErr) {
			throw new VPLMIntegException(aSysErr);
		}

	}
}
