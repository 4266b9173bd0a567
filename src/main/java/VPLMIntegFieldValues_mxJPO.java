import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.vplmintegration.util.MDCollabIntegrationUtilities;
import com.matrixone.vplmintegration.util.MDCollabMatrixUtil;
import com.matrixone.vplmintegrationitf.util.IRPCNaming;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationEnvVariable;

import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.db.JPO;

/**
 * The <cite>VPLMIntegFieldValues</cite> JPO class contains methods 
 * executable when the user accesses a field that will contain  
 * such code.
 */
public class VPLMIntegFieldValues_mxJPO {

    /**
     * Returns true if this object has been forced as VPLM controlled.
     * This obtained by logic "V_Isvplmcontrolled and not [exists in a PartSpec relationship as a child]"
     * @param context
     *            the eMatrix <code>Context</code> object.
     * @param args
     *            holds the following arguments:<se>
     *                  <li>objectId:  the object (should be of type Part only)</li>
     *            </se>
     * @returns the attribute value as a String
     * @throws VPLMIntegException
     */
    public static String getAttrVPMControlledValue(Context context, String[] args) throws VPLMIntegException
    {
        String result = "";
        if (!VPLMIntegrationEnvVariable.isJPOunitTestModeActiveForCheckTrigger(context))
        {
            final String STRING_OBJECTID  = "objectId";
            Map programMap = null;
            try
            {
                // Any unpacking failure is wrapped so callers see a single exception type.
                programMap = (Map) JPO.unpackArgs(args);
            }
            catch (Exception exception)
            {
                throw new VPLMIntegException(exception);
            }
            Map requestMap = (Map) programMap.get("requestMap");
            // Expects requestMap with an objectId entry; a missing map fails with
            // NullPointerException.
            final VPLMBusObject rawPart = new VPLMBusObject(context, (String) requestMap.get(STRING_OBJECTID));

            VPLMBusObject delmiaPart = MDCollabIntegrationUtilities.getMappedObjectBO(context, rawPart);
            if(null != delmiaPart )
            {

                /* Get the data */
                String attributeValue = delmiaPart.getAttributeValue(IRPCNaming.ATTRIB_PLMREF_V_ISVPLMCONTROLLED);
                // A controlled part with a duplicate found in its clone chain is reported as FALSE
                List<VPLMBusObject> sourceClonechainObjects = MDCollabMatrixUtil.getSourceCloneChainObjects(rawPart);
                // A missing attribute leaves the result "", not "FALSE".
                if (null != attributeValue)
                {
                // A part that is controlled but has a duplicate reached through Part Specification
                // is shown as not controlled; otherwise the raw value is returned unchanged.
                if (Boolean.parseBoolean(attributeValue) &&  null != MDCollabMatrixUtil.findFarthestDuplicate(context, sourceClonechainObjects, delmiaPart, "Part Specification"))
                {
                    result = "FALSE";
                }
                else         
                    result = attributeValue;
                }
            }
        }
        return result;
    }

}
