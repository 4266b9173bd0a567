import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.vplmintegration.util.MDCollabMatrixUtil;
import com.matrixone.vplmintegration.util.MDCollabSessionUtils;
import com.matrixone.vplmintegration.util.MdCollabVPMUtil;
import com.matrixone.vplmintegration.util.VPLMIntegChangeUtil;
import com.matrixone.vplmintegration.util.VPLMIntegTraceUtil;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationEnvVariable;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationReporter;

import matrix.db.Context;

/**
 * The <code>VPLMIntegVPLMControlCheckTrigger_mxJPO</code> class represents the JPO 
 * invoked to check if a change can be performed (because it is VPM Controlled).
 *
 * 
 */
public class VPLMIntegVPLMControlCheckTrigger_mxJPO 
{
  /**
   * The trigger entry point.
   * 
   * @param context   the eMatrix <code>Context</code> object
   * @param     args          holds no arguments
   * @return Integer, 0 if process OK; an exception is thrown if the event is prohibited
   */
  public int mxMain(Context context, String[] args) throws VPLMIntegException
  {   

    // TRIGGER VALIDATION IN JPO UNIT TEST MODE
    if (VPLMIntegrationEnvVariable.isJPOunitTestModeActiveForCheckTrigger(context)) return 0;
    // A BOM_GO_TO_PRODUCTION flag set to "true" on the context, compared case-insensitively,
    // bypasses the check.
    if ("true".equalsIgnoreCase(context.getCustomData("BOM_GO_TO_PRODUCTION")))
    {
      return 0;
    }

    // The check is skipped while a synchronization is running.
    if(MDCollabSessionUtils.isSynchronizing(context)) return 0;
    
    String event;
    try  {
      event = MqlUtil.mqlCommand(context, "get env $1;",new String[]{"EVENT"});
    }
    catch (FrameworkException fe) 
    {
      throw new VPLMIntegException(fe);
    }
    // With no EVENT in the environment there is nothing to check, so the operation is allowed.
    if (null == event) {
      return 0;
    }

    // To avoid including "Modify" and other events that should be managed by other triggers
    if(!event.equalsIgnoreCase("Delete") && !event.equalsIgnoreCase("Revision")){
  	  return 0;
    }
    boolean vpmControlled;
    String objectId;
    try  {
      objectId = MqlUtil.mqlCommand(context, "get env $1;",new String[]{"OBJECTID"});
    }
    catch (FrameworkException fe) 
    {
      throw new VPLMIntegException(fe);
    }
    
    // A missing or empty OBJECTID allows the operation without a check.
    if(objectId==null || objectId.isEmpty())return 0;
    
    VPLMBusObject obj = new VPLMBusObject(context,objectId);
    
    // Objects for which the part trigger is not required pass without the VPM-controlled check.
    if(!MDCollabMatrixUtil.isPartTriggerNeedToBeExecuted(context,obj,null))
  	  return 0;
    
    //
    // Exclude change-objects
    //-----------------------
    if (VPLMIntegChangeUtil.isChangeControl(context, obj)) 
    {// ignore in the case of change-object
      return 0;
    }


    vpmControlled = MdCollabVPMUtil.isVPMControlledObject(context,obj);
    
    // Only Delete and Revision events reach this point, and for a VPM-controlled object the
    // operation is blocked by throwing. The message key is built from the event name, for example
    // "emxVPMSynchro.Event.Delete".
    if (vpmControlled) 
    {
      // Prohibiting Event
      String eventLabel = VPLMIntegrationReporter.getMessage(context,"emxVPLMSynchroStringResource", "emxVPLMSynchro.Event." + event,new Object[]{});
      String errorMsg = VPLMIntegrationReporter.getMessage(context,"emxVPLMSynchroStringResource", "emxVPLMSynchro.Error.isVPLMControlled", new Object[]{
        eventLabel,
        obj
      });
      throw new VPLMIntegException(errorMsg);
    }

    return 0;
  }   

  /**
   * Method print data for debug mode
   * 
   * @param context   the eMatrix <code>Context</code> object
   * @param event the triggering event
   * @param objectId the id of the business object
   * @param isVPMControlled whether the object is VPM controlled
   */
  private void printDebugData(Context context, String event, String objectId , boolean isVPMControlled) throws VPLMIntegException {

    // Trace output only. The USER and APPREALUSER values are read here just for logging.
    try {
      VPLMIntegTraceUtil.trace(context,"000000 VPLMIntegVPLMControlCheckTrigger 000000");
      VPLMIntegTraceUtil.trace(context,"EVENT:"+event);
      VPLMIntegTraceUtil.trace(context,"OBJECTID:"+objectId);
      VPLMIntegTraceUtil.trace(context,"VPMCONTROLLED:"+isVPMControlled);

      String user = MqlUtil.mqlCommand(context,"get env $1;",new String[]{"USER"});
      VPLMIntegTraceUtil.trace(context,"USER:"+user);
      user = MqlUtil.mqlCommand(context,"get env $1;",new String[]{"APPREALUSER"});
      VPLMIntegTraceUtil.trace(context,"APPREALUSER:"+user);


      VPLMIntegTraceUtil.trace(context,"000000 VPLMIntegVPLMControlCheckTrigger 000000");
      
    } // end try
    catch (FrameworkException fe) {
      throw new VPLMIntegException(fe);
    }
  } // end printDebugData

}
