/*
 * Records mapping-backup events when a connection that carries a mapping is removed.
 * backupConnectionMapping acts only when unified change is activated, no MDCollab synchronization
 * is running and the context carries a non-empty "Change Id". It opens the connection from args[0]
 * and collects the relations on the other side of its mapping. It then builds one LWCEvent per
 * mapping, with the connection as subject, its foreside object as instance-of, its backside object
 * as owner and the mapped relation as derived-from. All events are logged in a single call, inside
 * a MODIFY userfact that is opened here if the context has none.
 */
import com.dassault_systemes.i3dx.lwc.LWCEvent;
import com.dassault_systemes.i3dx.lwc.LWCServices;
import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusConnection;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.vplmintegration.util.MDCollabIntegrationUtilities;
import com.matrixone.vplmintegration.util.MDCollabSessionUtils;
import com.matrixone.vplmintegrationitf.util.IRPCNaming;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationEnvVariable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import matrix.db.Context;
import matrix.util.MatrixException;

public class VPLMIntegBackupMappingProjection_mxJPO
{

	/**
	 * Current-state names a mapped relation's backside object must have to get a backup event in
	 * the several-mappings case; a mapping in any other state is skipped.
	 */
	private static List<String>	authorizedPartStates	= Arrays.asList(new String[] { "Preliminary",
			"Review" });

	private static List<String>	authorizedPrdStates		= Arrays.asList(new String[] { "PRIVATE",
			"IN_WORK", "FROZEN" });

	public VPLMIntegBackupMappingProjection_mxJPO()
	{
	}

	/**
	 * args[0] is the connection id; the method returns 0 whenever it does not throw, and does
	 * nothing when the three activation conditions are not all met.
	 */
	public int backupConnectionMapping(Context context, String[] args)
			throws MatrixException, VPLMIntegException
	{
		String strConnection = args[0];

		String strChangeId = context.getCustomData("Change Id");
		LWCEvent event = null;
		VPLMBusObject vplmBusObjVplm = null;
		VPLMBusConnection vplmRel = null;
		int status = 0;
		List<LWCEvent> logEvents = null;
		List<VPLMBusConnection> listOfVplmObj = null;
		boolean isUserfactCreated = false;

		// Synchronization-driven deletions are skipped, so they log no backup events.
		boolean isUA = VPLMIntegrationEnvVariable.isUnifiedChangeActivated(context);
		if(isUA && !MDCollabSessionUtils.isSynchronizing(context))
		{
			boolean isContextCreatedWithCA = false;
			if(null != strChangeId && !strChangeId.isEmpty())
			{
				isContextCreatedWithCA = true;
			}

			if(isContextCreatedWithCA)
			{
				if(null != strConnection && !strConnection.isEmpty())
				{

					try
					{

						// The foreside and backside objects read here supply the instance-of and
						// owner references for every event built below.
						vplmRel = new VPLMBusConnection(context,strConnection);
						VPLMBusObject vplmBusObjEBOM = vplmRel.getForesideObject();
						VPLMBusObject vplmBusObjMB = vplmRel.getBacksideObject();

						listOfVplmObj = new ArrayList<VPLMBusConnection>();

						// For a VPLM-type connection, the list holds only the connection itself
						// and its mapped relations are looked up; otherwise the connection itself
						// is the mapped side, and the list gets the foreside connection of each
						// outgoing VPLMInteg-VPLMProjection connection.
						boolean isVPLMConnection = IRPCNaming.isVPLMType(vplmRel);

						VPLMBusConnection vplmVPLMRel = null;
						boolean isMultipleMappings = false;
						Set<VPLMBusConnection> foundVPLMRelations = null;
						if(isVPLMConnection)
						{
							listOfVplmObj.add(vplmRel);
							foundVPLMRelations = MDCollabIntegrationUtilities.getMappedConnectionsObj(context,vplmRel);
							// One mapped relation fills vplmVPLMRel; two or more switch to the
							// state-filtered path; none leaves both unset, so nothing is logged.
							if(null != foundVPLMRelations && !foundVPLMRelations.isEmpty())
							{
								if(foundVPLMRelations.size() == 1)
								{
									vplmVPLMRel = foundVPLMRelations.iterator().next();

								}
								else
								{
									isMultipleMappings = true;
								}
							}
						}
						else
						{
							vplmVPLMRel = vplmRel;
							Set<VPLMBusConnection> vLstRel2 = vplmRel.getOutgoingConnections("VPLMInteg-VPLMProjection",null);
							for(VPLMBusConnection rel2:vLstRel2)
							{
								listOfVplmObj.add(rel2.getForesideConnection());
							}
						}

						// For example, a VPLM connection with no mapped relation, or a non-VPLM
						// connection with no projection, fails this test and logs nothing.
						if((null != vplmVPLMRel || isMultipleMappings) && null != listOfVplmObj && !listOfVplmObj.isEmpty())
						{
							// A userfact is opened only when "userfactId" is empty, and it is
							// ended only when this method opened it, so an enclosing userfact is
							// left running.
							String strContextId = context.getCustomData("userfactId");
							if(null == strContextId || strContextId.isEmpty())
							{
								LWCServices.beginUserfact(context,"MODIFY","");
								isUserfactCreated = true;
							}
							logEvents = new ArrayList<LWCEvent>(listOfVplmObj.size());
							// With a single mapping, derived-from is the one mapped relation,
							// giving one event; otherwise derived-from is each projection's
							// foreside connection, giving one event per projection.
							if(!isMultipleMappings)
							{
								for(VPLMBusConnection busObjVPLM:listOfVplmObj)
								{
									event = new LWCEvent(vplmRel.getIdPhysical(),
											vplmRel.getSelectableValue("logicalid"),
											vplmRel.getSelectableValue("majorid"),
											vplmRel.getBasicTypeName(), //type
											true, "MappingBackup", "Mapping backup  during deletion of an instance or an ebom");
									event.setInstanceOf(vplmBusObjEBOM.getIdPhysical(), vplmBusObjEBOM.getSelectableValue("logicalid"), vplmBusObjEBOM.getSelectableValue("majorid"), vplmBusObjEBOM.getBasicTypeName());
									event.setOwner(vplmBusObjMB.getIdPhysical(), vplmBusObjMB.getSelectableValue("logicalid"), vplmBusObjMB.getSelectableValue("majorid"), vplmBusObjMB.getBasicTypeName());

									if(isVPLMConnection)
									{
										event.setDerivedFrom(vplmVPLMRel.getIdPhysical(), vplmVPLMRel.getSelectableValue("logicalid"),
											vplmVPLMRel.getSelectableValue("majorid"),
											vplmVPLMRel.getBasicTypeName());
									}
									else
									{
										event.setDerivedFrom(busObjVPLM.getIdPhysical(), busObjVPLM.getSelectableValue("logicalid"),
											busObjVPLM.getSelectableValue("majorid"), busObjVPLM.getBasicTypeName());
									}

									logEvents.add(event);
								}
							}
							else
							{

								String strState = "";
								// Example: three mappings whose backside states are Preliminary,
								// Released and Review yield two events, since Released is not in
								// authorizedPartStates.
								for(VPLMBusConnection rel2:foundVPLMRelations)
								{
									vplmBusObjVplm = rel2.getBacksideObject();
									strState = vplmBusObjVplm.getStateCurrentValue();
									if(authorizedPartStates.contains(strState))
									{
										event = new LWCEvent(vplmRel.getIdPhysical(),
												vplmRel.getSelectableValue("logicalid"),
												vplmRel.getSelectableValue("majorid"),
												vplmRel.getBasicTypeName(), //type
												true, "MappingBackup", "Mapping backup  during deletion of an instance or an ebom");
										event.setInstanceOf(vplmBusObjEBOM.getIdPhysical(), vplmBusObjEBOM.getSelectableValue("logicalid"), vplmBusObjEBOM.getSelectableValue("majorid"), vplmBusObjEBOM.getBasicTypeName());
										event.setOwner(vplmBusObjMB.getIdPhysical(), vplmBusObjMB.getSelectableValue("logicalid"), vplmBusObjMB.getSelectableValue("majorid"), vplmBusObjMB.getBasicTypeName());
										event.setDerivedFrom(rel2.getIdPhysical(), rel2.getSelectableValue("logicalid"),
												rel2.getSelectableValue("majorid"), rel2.getBasicTypeName());
										logEvents.add(event);
									}
								}

							}
							// The userfact opened here is ended only after logging succeeds; on
							// failure the catch block ends it instead.
							LWCServices.logEvents(context, logEvents);
							if(isUserfactCreated)
							{
								LWCServices.endUserfact(context);
							}
						}
					}
					catch(Exception ex)
					{
						// Any failure is rethrown here; a userfact opened above is ended first.
						if(isUserfactCreated)
						{
							LWCServices.endUserfact(context);
						}
						// The caught exception's text is appended to the message.
						throw new VPLMIntegException("An Error occured during the creation of the mapping backup."+ex);
					}
				}
				else
				{
					// Reached only when all activation conditions hold but the connection id is
					// null or empty.
					throw new VPLMIntegException("relation id is null or empty");
				}
			}			
		}
		return status;
	}
}
