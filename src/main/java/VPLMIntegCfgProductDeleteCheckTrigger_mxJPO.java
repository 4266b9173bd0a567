/*
 * Checks whether a product may be deleted. mxMain loads the product from args[0] and runs three
 * checks in order, stopping at the first that fails. It blocks the delete when a Product
 * Specification connection yields a PLM external id, when the product has later major revisions,
 * or when a model related through Product Build has a VPLM Projection to an inclusion-rule type.
 * Each failure raises a localized message through MQL "error $1" and returns 1. It returns 0 when
 * all checks pass, and rethrows a MatrixException wrapped in VPLMIntegException.
 */
import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.vplmintegration.util.VPLMIntegRevisionUtil;
import com.matrixone.vplmintegrationitf.util.IRPCNaming;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationConstants;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationReporter;

import java.util.Iterator;

import matrix.db.Context;
import matrix.util.MatrixException;

public class VPLMIntegCfgProductDeleteCheckTrigger_mxJPO
{

    public VPLMIntegCfgProductDeleteCheckTrigger_mxJPO()
    {
    }

    public int mxMain(Context context, String[] args)
            throws VPLMIntegException
    {
        try 
        {
            VPLMBusObject product = new VPLMBusObject(context,args[0]);
            // Define pattern to check if Product Specification
            // is already connected      
            
            String relToSpecPattern = "from[Product Specification].to."
            		+ VPLMIntegrationConstants.SEL_ATT_VPM_PLMEXTERNALID;

            // A non-empty value means a connected specification carries an external id; that id is
            // placed in the error message.
            String plmExternalId = product.getSelectableValue(relToSpecPattern);
            if(!plmExternalId.isEmpty())
            {
                String strMessage = VPLMIntegrationReporter.getMessage(context, "emxVPLMSynchroCfg.ErrorUsr.ProductDeleteTrigger", plmExternalId, new Object[] {});        
                String commandStatement = "error $1";
                MqlUtil.mqlCommand(context, commandStatement, strMessage);
                return 1;
            }

            // Any later major revision of the product blocks the delete, whatever the other checks
            // would find.
            if(!VPLMIntegRevisionUtil.getNextMajorRevisions(context, product,true).isEmpty() )
            {
                String strMessage = VPLMIntegrationReporter.getMessage(context, "emxVPLMSynchroCfgStringResource" , "emxVPLMSynchroCfg.ErrorUsr.ProductDeleteTrigger2", new Object[] {});
                String commandStatement = "error $1";
                MqlUtil.mqlCommand(context, commandStatement, strMessage);
                return 1;
            }    

            // The models are the keys of the returned map; the loop stops at the first model that
            // matches.
            Iterator iterVplmModel = product.getOutgoingRelatedObjects("Product Build", null, null, null).keySet().iterator();
            while(iterVplmModel.hasNext())
            {
                VPLMBusObject model = (VPLMBusObject)iterVplmModel.next();

                // if the model is related to connected product line (ie: CONNECTED type)
                // do not allow to delete product

                // If INCLUSION_RULE is found, it means that connected product line 
                // has been created and is connected to product
                String pattern = "from[VPLM Projection].to.type == const\'"+ IRPCNaming.TYPE_PLMCFG_INCLUSION_RULE +"\'";
                // The const'…' form compares the projected object's type name literally against
                // the inclusion-rule type.
                if(model.matchWith(pattern))
                {
                    String strMessage = VPLMIntegrationReporter.getMessage(context, "emxVPLMSynchroCfgStringResource" , "emxVPLMSynchroCfg.ErrorUsr.ProductDeleteTrigger3", new Object[] {});
                    String commandStatement = "error $1";
                    MqlUtil.mqlCommand(context, commandStatement, strMessage);
                    return 1;
                }
            }



        }
        catch (MatrixException ex)
        {
            throw new VPLMIntegException(ex);
        }

        return 0;
    }


}
