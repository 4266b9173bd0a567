/*
 * Holds trigger entry points that check events on part-to-part connections and on part attributes
 * against the mapped VPM-side data. When a check fails, the trigger posts an MQL error and throws
 * VPLMIntegException. The instance entry points mxMain, verifyAttributeModification and
 * setVPMVisible first skip when a synchronization or go-to-production command is running. They
 * then call initEvent to read EVENT, and initVariables to load the connection, from-object,
 * attribute name and new value into instance fields, which the private checks then read. _status
 * is shared instance state: a failing check sets it to 1, and setIsVPMVisible returns it.
 * checkProductType and its helpers are static and read the trigger environment themselves.
 */
import com.dassault_systemes.vplmintegration.MDCollabSynchronizerObject;
import com.dassault_systemes.vplmintegration.adapter.relationship.MDCollabRelationshipSyncAdapter;
import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusConnection;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.vplmintegration.util.MDCollabIntegrationUtilities;
import com.matrixone.vplmintegration.util.MDCollabMatrixUtil;
import com.matrixone.vplmintegration.util.MDCollabParamObject;
import com.matrixone.vplmintegration.util.MDCollabSessionUtils;
import com.matrixone.vplmintegration.util.MdCollabVPMUtil;
import com.matrixone.vplmintegration.util.VPLMIntegChangeUtil;
import com.matrixone.vplmintegration.util.VPLMIntegTraceUtil;
import com.matrixone.vplmintegrationitf.util.IRPCNaming;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationEnvVariable;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationReporter;

import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * The <code>VPLMIntegEBOMAttrModifCheckTrigger</code> class contains the EBOM connection
 * trigger related methods.
 */
public class VPLMIntegEBOMAttrModifCheckTrigger_mxJPO
{

    /**
     * Filled by initVariables from the FROMOBJECTID trigger environment variable; _fromBO is built
     * from it.
     */
    private String _sFromObjectId;
    /**
     * ATTRNAME and NEWATTRVALUE only matter for ModifyAttribute events;
     * checkNewQuantityForPhantomMultiplier parses the new value as a number.
     */
    private String _sAttrName;
    private String _sNewAttrValue;
    /**
     * Set by initEvent; callers branch on it through isEventModifyAttribute, so initEvent must run
     * first or that call gets a null.
     */
    private String _sEventName;
    /**
     * _fromBO and _rel stay null until initVariables builds them, and stay null when their ids are
     * null.
     */
    private VPLMBusObject _fromBO = null;
    private VPLMBusConnection _rel = null;
    /**
     * Starts at 0 and is set to 1 right before a check throws; the entry points return it
     * otherwise.
     */
    private int _status = 0;
    /**
     * Keeps its default of 1 unless the quantity check fails, in which case it holds the
     * multiplier that the error message reports.
     */
    private int _phantomMultiplier = 1;
    /**
     * The connection's isVPMVisible text as read in initVariables; setVPMVisible overwrites it
     * with "FALSE" before writing it back.
     */
    private String _isRelVPMVisible = null;

    /**
     * Compared case-insensitively with the EVENT variable, so "modifyattribute" also matches.
     */
    private static final String MODIFY_ATTRIBUTE = "ModifyAttribute";
    private static final String CREATE = "Create";
    
    /**
     * Must run after initEvent and before any check that uses _rel, _fromBO, _sAttrName or
     * _sNewAttrValue.
     */
    private void initVariables(Context context) throws VPLMIntegException
    {
        VPLMIntegTraceUtil.trace(context, ">> VPLMIntegEBOMAttrModifCheckTrigger_mxJPO.initVariables");
        // Reads and object loading run as super user; the finally block pops the context so the
        // caller's user is restored even when a read fails.
        MDCollabSessionUtils.pushContextSuperUser(context);
        try 
        {
            // The connection id is kept local because only _rel, built from it, is needed later.
            String sRelId = MqlUtil.mqlCommand(context, "get env $1;","RELID");
            _sFromObjectId = MqlUtil.mqlCommand(context, "get env $1;","FROMOBJECTID");
            _sAttrName = MqlUtil.mqlCommand(context, "get env $1;","ATTRNAME");
            _sNewAttrValue = MqlUtil.mqlCommand(context, "get env $1;","NEWATTRVALUE");

            VPLMIntegTraceUtil.trace(context,"Rel ID = "+ sRelId +  "From-Object ID = "+ _sFromObjectId + "Attribute name = "+ _sAttrName +"Attribute's new value = "+ _sNewAttrValue);
            
            // A null id leaves _fromBO null, and toDenyAttribModification then falls back to the
            // connection's backside object.
            if(_sFromObjectId != null)
            {
            	_fromBO = new VPLMBusObject(context, _sFromObjectId);
            	VPLMIntegTraceUtil.trace(context,"From-Object = "+ _fromBO.toString());
            }
            
            // The visibility attribute is cached here so mxMain can test it without another read.
            if(sRelId != null)
            {
            	_rel = new VPLMBusConnection(context, sRelId);
            	_isRelVPMVisible = _rel.getAttributeValue("isVPMVisible");
            }                
        } 
        catch (FrameworkException frameworkEx) 
        {
            // Wrapped so every entry point only has to handle VPLMIntegException.
            throw new VPLMIntegException(frameworkEx);
        }
        finally 
        {
            MDCollabSessionUtils.popContext(context);
            VPLMIntegTraceUtil.trace(context, "<< VPLMIntegEBOMAttrModifCheckTrigger_mxJPO.initVariables");
        }
    }
    
    /**
     * Kept apart from initVariables so callers can test the event name before paying for loading
     * the connection and objects.
     */
    private void initEvent(Context context) throws VPLMIntegException
    {
        VPLMIntegTraceUtil.trace(context, ">> VPLMIntegEBOMAttrModifCheckTrigger_mxJPO.init");
        // Same super-user push/pop pattern as initVariables; the pop happens in finally.
        MDCollabSessionUtils.pushContextSuperUser(context);
        try 
        {
            _sEventName = MqlUtil.mqlCommand(context, "get env $1;","EVENT");
            VPLMIntegTraceUtil.trace(context,"Event Name = "+ _sEventName);
        } 
        catch (FrameworkException frameworkEx) 
        {
            throw new VPLMIntegException(frameworkEx);
        }
        finally 
        {
            MDCollabSessionUtils.popContext(context);
        }
        VPLMIntegTraceUtil.trace(context, "<< VPLMIntegEBOMAttrModifCheckTrigger_mxJPO.init");
    }    
    
    /**
     * Returns back true if command is go to production and false if not.
     * @param context
     */
    private static boolean isCommandGoToProduction(Context context)
    {
        VPLMIntegTraceUtil.trace(context, ">> VPLMIntegEBOMAttrModifCheckTrigger_mxJPO.isCommandGoToProduction");
        boolean isGoToProductionCommand = false;
        final String BOM_GO_TO_PRODUCTION = "BOM_GO_TO_PRODUCTION";
        // The flag travels as context custom data rather than as a trigger environment variable.
        String isGoToProduction = context.getCustomData(BOM_GO_TO_PRODUCTION);
              if (null != isGoToProduction)
                {
            // Compared case-insensitively with "true", so "TRUE" counts; an absent key or any
            // other text gives false.
            isGoToProductionCommand = Boolean.TRUE.toString().equalsIgnoreCase(isGoToProduction);
            
            }
        VPLMIntegTraceUtil.trace(context, "isCommandGoToProduction = " + isGoToProductionCommand);
        VPLMIntegTraceUtil.trace(context, "<< VPLMIntegEBOMAttrModifCheckTrigger_mxJPO.isCommandGoToProduction");
        return isGoToProductionCommand;
    }
    
    private static boolean isEventModifyAttribute(String sEvent)
    {
        // sEvent must be non-null, which holds once initEvent has filled _sEventName.
        return sEvent.equalsIgnoreCase(VPLMIntegEBOMAttrModifCheckTrigger_mxJPO.MODIFY_ATTRIBUTE);
    }
    
    private static void showErrorMsg(Context context, String strErrorMsg) throws VPLMIntegException
    {
         try
         {
             // The MQL "error" command posts the message to the user's session; every caller then
             // throws as well, so the event is also aborted by the exception.
             MqlUtil.mqlCommand(context, "error $1", strErrorMsg);
         }
         catch(FrameworkException frameworkEx)
         {
             throw new VPLMIntegException(frameworkEx);
         }
    }
    
    /**
     * This method is used to deny operations on EBOM links if the connection is VPM controlled or modification on the mapped product is not allowed.
     * 
     * @param context
     * @param args
     * @return status
     * @throws VPLMIntegException
     */
    public int mxMain(Context context, String[] args) throws VPLMIntegException
    {
        VPLMIntegTraceUtil.trace(context, ">> VPLMIntegEBOMAttrModifCheckTrigger_mxJPO.mxMain");
        // Four guards skip the whole check: an active change on the context, a call flagged
        // CalledFromVPM, a running synchronization, or a go-to-production command.
        // Boolean.parseBoolean turns a missing flag into false.
        String sChangeName = VPLMIntegChangeUtil.getActiveChangeOnContext(context);
        boolean isCalledFromCAT = Boolean.parseBoolean(context.getCustomData("CalledFromVPM"));
        if (!(isCalledFromCAT) && (null == sChangeName) && !(MDCollabSessionUtils.isSynchronizing(context)) && !(isCommandGoToProduction(context)))
        {
            initEvent(context);
            // ModifyAttribute events are left to verifyAttributeModification, so this entry point
            // only handles other events on the connection.
            if (!isEventModifyAttribute(_sEventName))
            {
                initVariables(context);
                // Both the connection and the from-object gate the check; a change-controlled
                // from-object also skips it.
                boolean allowToRun = MDCollabMatrixUtil.isEBOMTriggerNeedToBeExecuted(context, _rel, _fromBO);
                if (allowToRun && !VPLMIntegChangeUtil.isChangeControl(context, _fromBO))
                {        
                    // The synchronization parameter object supplies the mapping and control rules
                    // used by the checks below.
                    MDCollabParamObject paramObj = MDCollabParamObject.getInstance(context, "VPLMInteg-SynchParameters", "vplm");
                    boolean isRelVPMControlled = MdCollabVPMUtil.isVPMControlledConnection(context, paramObj, _rel);
                    // A VPM-controlled connection is refused before visibility is even considered.
                    if(isRelVPMControlled)
                    {
                        // The message names the event and the connection's foreside object.
                        String errorMsg = VPLMIntegrationReporter.getMessage(context,"emxVPLMSynchroStringResource","emxVPLMSynchro.Error.isDesignControlledConnection", new Object[] {  _sEventName,_rel.getForesideObject() });
                        VPLMIntegTraceUtil.trace(context, "[ERROR]"+errorMsg);
                        showErrorMsg(context,errorMsg);
                        _status = 1;
                        throw new VPLMIntegException(errorMsg);
                    }
                    
                    // Only a connection marked visible on the VPM side gets the access check on
                    // the product mapped behind its backside object.
                    if(_isRelVPMVisible.equalsIgnoreCase(Boolean.TRUE.toString()))
                    {
                        VPLMBusObject boToPart = _rel.getBacksideObject();
                        StringBuffer sbError = new StringBuffer();
                        // isAllowedModifyOnProduct fills sbError only when it returns false.
                        boolean isOk = isAllowedModifyOnProduct(context,boToPart,paramObj,sbError);
                        if(!isOk)
                        {
                            _status = 1;
                            showErrorMsg(context,sbError.toString());
                            throw new VPLMIntegException(sbError.toString());
                        }
                    }
                }
            }
        }
        VPLMIntegTraceUtil.trace(context, "VPLMIntegEBOMAttrModifCheckTrigger.mxMain _status: "+ _status);
        VPLMIntegTraceUtil.trace(context, "<< VPLMIntegEBOMAttrModifCheckTrigger_mxJPO.mxMain");
        // 0 whenever a guard skipped the checks or all checks passed.
        return _status;
    }
    
    /**
     * This method is used to deny attribute modification on the mapped PLMReference and PLMCoreReference object.
     * 
     * @param context
     * @param args
     * @return status
     * @throws VPLMIntegException
     */
    public int verifyAttributeModification(Context context, String[] args) throws VPLMIntegException
    {
        VPLMIntegTraceUtil.trace(context, ">> VPLMIntegEBOMAttrModifCheckTrigger_mxJPO.verifyAttributeModification");
        // Only the synchronization and go-to-production guards apply here; unlike mxMain, an
        // active change or the CalledFromVPM flag does not skip this check.
        if(!(MDCollabSessionUtils.isSynchronizing(context)) && !(isCommandGoToProduction(context)))
        {
            initEvent(context);
            // Only attribute modifications are checked here; every other event falls through with
            // status 0.
            if(isEventModifyAttribute(_sEventName)) 
            {
                initVariables(context);          
                MDCollabParamObject paramObj = MDCollabParamObject.getInstance(context, "VPLMInteg-SynchParameters", "vplm");
                // Uses the part-level gate rather than the EBOM one used in mxMain.
                boolean allowToRun = MDCollabMatrixUtil.isPartTriggerNeedToBeExecuted(context, _fromBO, paramObj);
              
                //Added the below check for changeControl
                 if (allowToRun && !(VPLMIntegChangeUtil.isChangeControl(context, _fromBO)))
                 {
                    StringBuffer sbErrorMsg = new StringBuffer();
                    // The buffer collects the refusal text, which is only read when the result is
                    // true.
                    boolean denyAttribModification  = toDenyAttribModification(context,paramObj,sbErrorMsg);
                    if(denyAttribModification)
                    {
                        String errorMsg =   sbErrorMsg.toString();
                        showErrorMsg(context,errorMsg);
                        _status = 1;
                        throw new VPLMIntegException(errorMsg);
                    }
                 }
            }
        }
        VPLMIntegTraceUtil.trace(context, "VPLMIntegEBOMAttrModifCheckTrigger.verifyAttributeModification _status: "+ _status);
        VPLMIntegTraceUtil.trace(context, "<< VPLMIntegEBOMAttrModifCheckTrigger_mxJPO.verifyAttributeModification");
        return _status;
    }
    
    private boolean toDenyAttribModification(Context context,MDCollabParamObject paramObj, StringBuffer sbErrorMsg) throws VPLMIntegException
    {
        VPLMIntegTraceUtil.trace(context, ">> VPLMIntegEBOMAttrModifCheckTrigger_mxJPO.toDenyAttribModification");
        boolean denyAttribModification = false;
        
   	    String errorMsg              = null;
        // With no from-object loaded, the connection's backside object stands in for it.
        VPLMBusObject boFromObject = _fromBO;
        if(null == boFromObject)
        {
            boFromObject = _rel.getBacksideObject();
        }
        VPLMIntegTraceUtil.trace(context,"From-BO = "+ boFromObject.toString());
        
        // The checks run in priority order and the first one that matches decides. Changing
        // isVPMVisible on a connection to a local object is refused whether or not the attribute
        // is mapped.
        if(_sAttrName.equals("isVPMVisible") && MDCollabMatrixUtil.isENOLocalObject(context, boFromObject,_rel))
        {
            errorMsg = VPLMIntegrationReporter.getMessage(context,"emxVPLMSynchroStringResource","emxVPLMSynchro.Error.isConnectionToLocalPart", new Object[] { _sAttrName, _rel.getForesideObject() });
        }
        else if(MDCollabIntegrationUtilities.isMappedRelAttributeModified(context, paramObj, _rel, _sEventName, _sAttrName))
        {
            boolean isRelVPMControlled = MdCollabVPMUtil.isVPMControlledConnection(context, paramObj, _rel);
            if(isRelVPMControlled)
            {
                errorMsg = VPLMIntegrationReporter.getMessage(context,"emxVPLMSynchroStringResource","emxVPLMSynchro.Error.isVPLMControlledConnection", new Object[] { _sAttrName, _rel.getForesideObject() });
            }
            else if(!checkNewQuantityForPhantomMultiplier(context, paramObj))
            {
                errorMsg = VPLMIntegrationReporter.getMessage(context,"emxVPLMSynchroStringResource","emxVPLMSynchro.Error.QuantityShouldBeOfPhantomMultiplier",new Object[]{ _rel.getForesideObject(),String.valueOf(_phantomMultiplier) });
            }
            else if(VPLMIntegrationEnvVariable.isEnforceCheckAccessRulesOnMappedObject(context))
            {
                VPLMBusObject boToPart = _rel.getBacksideObject();
                denyAttribModification = !(isAllowedModifyOnProduct(context,boToPart,paramObj,sbErrorMsg) );
            }
        }    
        // Any message set above turns into a denial, with the message appended for the caller.
        if(null != errorMsg) 
        {
            denyAttribModification = true;
            sbErrorMsg.append(errorMsg);
        }
        
        VPLMIntegTraceUtil.trace(context, "denyAttribModification = "+ denyAttribModification);
        VPLMIntegTraceUtil.trace(context, "<< VPLMIntegEBOMAttrModifCheckTrigger_mxJPO.toDenyAttribModification");
        return denyAttribModification;
    }
    
    private boolean checkNewQuantityForPhantomMultiplier(Context context,MDCollabParamObject paramObj) throws VPLMIntegException
    {
        VPLMIntegTraceUtil.trace(context, ">> VPLMIntegEBOMAttrModifCheckTrigger_mxJPO.checkNewQuantityForPhantomMultiplier");
        boolean isOk = true;
        // Only a Quantity change with a non-empty new value is checked; anything else returns
        // true.
        if(_sAttrName.equals(DomainConstants.ATTRIBUTE_QUANTITY)
           && (null != _sNewAttrValue && !_sNewAttrValue.isEmpty()))
        {
            // Looks up the relationship that maps this connection type to the VPM side.
            String strMappedRel  = paramObj.getMappingRelationForRel(context, _rel.getBasicTypeName(), true);
            if(null != strMappedRel && !strMappedRel.isEmpty())
            {
                // Follows outgoing connections of the mapped relationship from the connection
                // itself, with no type or where filters.
                Map<VPLMBusConnection, VPLMBusObject> mapParentRel = _rel.getOutgoingRelatedConnections(strMappedRel,
                                                                                                         null,
                                                                                                         null,null);
                Set<VPLMBusConnection> setParentRel = mapParentRel.keySet();
               
                if(!setParentRel.isEmpty())
                {
                    // Only the first entry of the key set is examined.
                    VPLMBusConnection busConnection = setParentRel.iterator().next();
                    VPLMBusObject immediatePart = busConnection.getBacksideObject();
                    VPLMBusObject fromPart = busConnection.getForesideObject();
                    // The multiplier check applies only when the backside object of that mapped
                    // connection is a phantom in VPM.
                    if(MDCollabSynchronizerObject.isPhantomInVPLM(immediatePart))
                    {
                        VPLMIntegTraceUtil.trace(context, "Immediate Parent in VPM = "+ immediatePart+" is Phantom. Checking new quantity value.");
                        int multiplier = MDCollabRelationshipSyncAdapter.getPhantomMultiplier(context, paramObj,
                                                                                              MDCollabIntegrationUtilities.getMappedObjectBO(context, _fromBO), busConnection, fromPart, null);
                        // The value is parsed as a double, so "7.9" is checked as is;
                        // non-numeric text throws NumberFormatException.
                        double newQuantity = Double.valueOf((_sNewAttrValue));
                        // Example: multiplier 4, quantity 10 gives remainder 2, so the edit is
                        // refused and 4 is reported. A multiplier of 0 gives no remainder (NaN),
                        // so the edit is refused.
                        if(((newQuantity%multiplier) != 0))
                        {
                            isOk = false;
                            // Saved so the error message in toDenyAttribModification can report
                            // the expected multiplier.
                            _phantomMultiplier = multiplier;
                        }
                    }
                }
            }
        }
        
        VPLMIntegTraceUtil.trace(context, "<< VPLMIntegEBOMAttrModifCheckTrigger_mxJPO.checkNewQuantityForPhantomMultiplier");
        return isOk;
    }
    
    /**
     * This method is used to set initially IsVPMVisible type attribute to false.
     * 
     * @param context
     * @param args
     * @return status
     * @throws VPLMIntegException
     * 
     */
    
    public int setVPMVisible(Context context, String[] args) throws VPLMIntegException       
    {
        VPLMIntegTraceUtil.trace(context, ">> VPLMIntegEBOMAttrModifCheckTrigger_mxJPO.setVPMVisible");
        try 
        {
            // Same two guards as verifyAttributeModification; both initializers run because the
            // event name is not tested here.
            if(!(MDCollabSessionUtils.isSynchronizing(context)) && !(isCommandGoToProduction(context)))
            {
                initEvent(context);
                initVariables(context);
                // Without a connection there is nothing to update, and status 0 is returned.
                if(_rel != null)
                {
                    MDCollabParamObject paramObj = MDCollabParamObject.getInstance(context, "VPLMInteg-SynchParameters", "vplm");
                    boolean allowToRun = MDCollabMatrixUtil.isPartTriggerNeedToBeExecuted(context, _fromBO, paramObj);
                    
                    if (allowToRun && !(VPLMIntegChangeUtil.isChangeControl(context, _fromBO)))
                    {
                        //EBOM Relation
                        String strMappedRel  = paramObj.getNavigationRelation(context,_fromBO.getBasicTypeName());
                        boolean isMatch = _rel.matchWithTypes(strMappedRel);
                        if(isMatch)
                        {
                            // The clone chain, the mapped object and the mapped relationship name
                            // feed the duplicate search below.
                            List<VPLMBusObject> cloneChainObjects = MDCollabMatrixUtil.getSourceCloneChainObjects(_fromBO);
                            VPLMBusObject mappedBO = MDCollabIntegrationUtilities.getMappedObjectBO(context, _fromBO);
                            Map<String,String> mappedRelPolicyInfo = paramObj.getMappedTypeRelationAndPolicyInfo(context, true, _fromBO, null, null);
                            String strRelName = mappedRelPolicyInfo.get("RELATIONSHIP_NAME");

                            // Visibility is forced to FALSE only for a VPM-controlled from-object
                            // that has no duplicate in its clone chain.
                            if(MdCollabVPMUtil.isVPMControlledObject(context, _fromBO) && null == MDCollabMatrixUtil.findFarthestDuplicate(context, cloneChainObjects, mappedBO, strRelName)) {  // if control duplicate doesn't exist, we can modify
                                // IS_IN_SYNC is set only for the duration of the attribute write;
                                // the finally block removes it even when the write fails.
                                context.setCustomData("IS_IN_SYNC","true");
                            	_isRelVPMVisible = "FALSE";
                                try {
                                    _rel.setAttributeValue("isVPMVisible",_isRelVPMVisible);
                                } finally {
                                    context.removeFromCustomData("IS_IN_SYNC");
                                }
                            }
                            
                        }
                    }
                }
            }
            VPLMIntegTraceUtil.trace(context, "VPLMIntegEBOMAttrModifCheckTrigger.setVPMVisible _status: "+ _status);
            VPLMIntegTraceUtil.trace(context, "<< VPLMIntegEBOMAttrModifCheckTrigger_mxJPO.setVPMVisible");
            return _status;
        } 
        catch (MatrixException matrixEx) 
        {
            // MatrixException from the object calls is wrapped into the method's declared
            // exception.
            throw new VPLMIntegException(matrixEx);
        }
    }

    /**
     * Returns the status of this trigger, or 0 when the JPO unit test mode is active for action triggers.
     * 
     * @param context
     * @param args
     * @return status
     * @throws VPLMIntegException
     */
    public int setIsVPMVisible(Context context, String[] args) throws VPLMIntegException
    {
        VPLMIntegTraceUtil.trace(context, ">> VPLMIntegEBOMAttrModifCheckTrigger_mxJPO.setIsVPMVisible");
        // Returns 0 in unit-test mode. Otherwise it returns this instance's _status, which is 0
        // unless a check on this same instance set it to 1.
        int status = 0;
        boolean isJPOunitTestModeActive = VPLMIntegrationEnvVariable.isJPOunitTestModeActiveForActionTrigger(context);
        if (!isJPOunitTestModeActive)
        {
            status = _status;
        }
        VPLMIntegTraceUtil.trace(context, "<< VPLMIntegEBOMAttrModifCheckTrigger_mxJPO.setIsVPMVisible");
        return status;
    }

    /**
     * This method is used to check, on creation of an EBOM connection, that the from-part is not mapped to a product
     * holding a 3D part and that the connection does not lead to a hybrid sync.
     * 
     * @param context
     * @param args
     * @return status
     * @throws VPLMIntegException, FrameworkException
     * 
     */
    public static int checkProductType(Context context, String[] args) throws VPLMIntegException, FrameworkException
    {
        VPLMIntegTraceUtil.trace(context, ">> VPLMIntegEBOMAttrModifCheckTrigger_mxJPO.checkProductType");
        int sStatus = 0;
        // Runs only for Create events and only outside unit-test mode; any other event returns 0
        // without further reads.
        boolean isJPOunitTestModeActive = VPLMIntegrationEnvVariable.isJPOunitTestModeActiveForCheckTrigger(context);
        String sEvent = MqlUtil.mqlCommand(context, "get env $1;","EVENT");
        if (!isJPOunitTestModeActive && sEvent.equalsIgnoreCase(CREATE))
        {
            boolean isSyncing = MDCollabSessionUtils.isSynchronizing(context);
            if(!(isSyncing))
            {
                // Being static, this method reads the from-object id itself instead of using
                // initVariables.
                String sFromObjectId = MqlUtil.mqlCommand(context, "get env $1;","FROMOBJECTID");
                VPLMBusObject fromBO = new VPLMBusObject(context,sFromObjectId);
                MDCollabParamObject paramObj = MDCollabParamObject.getInstance(context, "VPLMInteg-SynchParameters", "vplm");
                boolean allowToRun = MDCollabMatrixUtil.isPartTriggerNeedToBeExecuted(context, fromBO, paramObj);
                if(allowToRun)
                {
                    // The 3D-part check runs only when the part gate allows it; it either returns
                    // 0 or throws.
                    sStatus = checkFor3DPart(context,paramObj,sEvent,fromBO);
                }
                // The hybrid-sync check runs whenever the previous step returned, even when the
                // part gate skipped the 3D-part check.
                if (sStatus == 0)
                    sStatus = checkForHybridSync(context,sEvent,fromBO);
                
                 
            }
            VPLMIntegTraceUtil.trace(context, "VPLMIntegEBOMAttrModifCheckTrigger.checkProductType sStatus: "+ sStatus);
        }
        
        VPLMIntegTraceUtil.trace(context, "<< VPLMIntegEBOMAttrModifCheckTrigger_mxJPO.checkProductType");
        return sStatus;
    }
    
    private static int checkFor3DPart(Context context,MDCollabParamObject paramObj,String sEvent,VPLMBusObject fromBO) throws VPLMIntegException, FrameworkException
    {  
         VPLMIntegTraceUtil.trace(context, ">> VPLMIntegEBOMAttrModifCheckTrigger_mxJPO.checkFor3DPart");
         int sStatus = 0;
         // The mapped relationship and type names come from the parameter object for the
         // from-part.
         Map<String,String>mappedTypeRelationAndPolicyInfo = paramObj.getMappedTypeRelationAndPolicyInfo(context, true, fromBO, null, null);
         // Any mapped object of that type whose usage attribute equals '3DPart' causes a refusal;
         // an empty result passes.
         Map<VPLMBusObject, VPLMBusConnection> mapProduct = fromBO.getOutgoingRelatedObjects(
                 mappedTypeRelationAndPolicyInfo.get("RELATIONSHIP_NAME"),                                                         
                 null,
                 mappedTypeRelationAndPolicyInfo.get("TYPE_NAME"),
                 "attribute[" + IRPCNaming.ATTRIB_PLMENTITY_V_USAGE + "] == '3DPart'");
         Set<VPLMBusObject> setProduct = mapProduct.keySet();
         if(!setProduct.isEmpty())
         {
             sStatus             = 1;
             // The message shows the event and the from-part as "name revision".
             throw new VPLMIntegException(VPLMIntegrationReporter.getMessage(context,"emxVPLMSynchroStringResource","emxVPLMSynchro.Error.3DPartMod", new Object[] { sEvent,fromBO.getSelectableValue("name") +" " +fromBO.getSelectableValue("revision")}));
         }
         VPLMIntegTraceUtil.trace(context, "<< VPLMIntegEBOMAttrModifCheckTrigger_mxJPO.checkFor3DPart");
         return sStatus;
    }
    
    /**
     * Method to deny the connection when the from-part is connected to a DEC object and the to-part is already mapped.
     * 
     * @param context
     * @return status
     * @throws VPLMIntegException
     */
    private static int checkForHybridSync(Context context,String sEvent,VPLMBusObject fromBO)throws VPLMIntegException
    {
        VPLMIntegTraceUtil.trace(context, ">> VPLMIntegEBOMAttrModifCheckTrigger_mxJPO.checkForHybridSync");
        try
        { 
            int sStatus = 0;
            VPLMBusObject c3DPart = null;
            // Applies only when the from-part has a connected DEC object; otherwise status 0 is
            // returned.
            if(MDCollabMatrixUtil.getConnectedDECObject(context, fromBO) != null)
            {
                // The to-side id comes from the TOOBJECTID trigger variable.
                String sToObjectId = MqlUtil.mqlCommand(context, "get env $1;","TOOBJECTID");
                VPLMBusObject toBO = new VPLMBusObject(context,sToObjectId);
                // A to-part that already has a mapped object is refused for this from-part.
                c3DPart = MDCollabIntegrationUtilities.getMappedObjectBO(context, toBO);
                if(c3DPart != null)
                {
                    sStatus = 1;
                    throw new VPLMIntegException(VPLMIntegrationReporter.getMessage(context,"emxVPLMSynchroStringResource","emxVPLMSynchro.Error.HybridSyncCheck", new Object[] { sEvent,toBO,fromBO}));
                }
            }
            VPLMIntegTraceUtil.trace(context, "<< VPLMIntegEBOMAttrModifCheckTrigger_mxJPO.checkForHybridSync");
            return sStatus;
        }
        catch(FrameworkException ex)
        {
            // FrameworkException from the environment read is wrapped.
            throw new VPLMIntegException(ex);
        }
    }
    
    private static boolean isAllowedModifyOnProduct(Context context,VPLMBusObject boMappedPart,MDCollabParamObject paramObj,StringBuffer sbErrorMsg) throws VPLMIntegException
    {
        VPLMIntegTraceUtil.trace(context,">>VPLMIntegEBOMAttrModifCheckTrigger.isAllowedModifyOnProduct");
        boolean bStatus = true;
        // Without the enforcement setting, this method returns true and leaves the buffer
        // untouched.
        if(VPLMIntegrationEnvVariable.isEnforceCheckAccessRulesOnMappedObject(context))
        {
            // Finds the root PLMCoreReference reached through the mapping relationship of the
            // part's basic type.
            String rootMappedRel  = paramObj.getMappingRelationForBus(context,boMappedPart.getBasicTypeName());
            Map<VPLMBusObject, VPLMBusConnection> mapRootRef = boMappedPart.getOutgoingRelatedObjects(rootMappedRel,
                                                                                                                   null,
                                                                                                                   IRPCNaming.TYPE_PLMCOREREFERENCE,null);
            Set<VPLMBusObject> setRootRef = mapRootRef.keySet();
            if(!(setRootRef.isEmpty()))
            {
                // Only the first root reference is checked; a status of 1 means access is denied.
                int status = MDCollabMatrixUtil.getMappedProductAccessStatus(context,boMappedPart,setRootRef.iterator().next(),paramObj);
                if(1 == status)
                {
                    // The message names the root reference; the caller raises the error from this
                    // buffer.
                    sbErrorMsg.append(VPLMIntegrationReporter.getMessage(context, "emxVPLMSynchroStringResource","emxVPLMSynchro.Failed.PLM_SecurityDenied", new Object[] { setRootRef.iterator().next() }));
                    bStatus = false;
                }
            }
            // This exit trace uses the same ">>" marker as the entry trace.
            VPLMIntegTraceUtil.trace(context,">>VPLMIntegEBOMAttrModifCheckTrigger.isAllowedModifyOnProduct");
        }
        return bStatus;
    }
}
