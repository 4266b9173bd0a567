/*
 * Entry points for unified-change collaboration that switch the context to the VPM application and
 * to a default admin role when the role is empty. executeMigration passes up to two arguments to
 * collaborationForUnifiedChangeMigration. repairChangeControlledObjects repairs an '&'-separated
 * list of VPMReference or Part ids in one transaction and commits it only on success. Both return
 * 0 on success and 1 on failure, and they print their progress to standard output.
 */
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.dassault_systemes.vplmintegration.unifiedchange.VPLMJChangeRepairCollaboration;
import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.vplmintegration.util.MDCollabSessionUtils;
import com.matrixone.vplmintegration.util.MdCollabDictionaryUtilities;
import com.matrixone.vplmintegration.util.VPLMIntegTraceUtil;
import com.matrixone.vplmintegrationitf.util.IRPCNaming;

import java.util.HashSet;
import java.util.Set;

import matrix.db.Context;

public class VPLMIntegUnifiedChangeCollabMigration_mxJPO {
        
    
    /**
     * Argument mapping: for example, {"false"} gives ("false", null), {"a","b"} gives ("a","b"),
     * and no arguments or more than two give ("true", null).
     */
    public static int executeMigration(Context context,String[] args)  
    {
        VPLMIntegTraceUtil.trace(context, ">> VPLMIntegUnifiedChangeCollabMigration_mxJPO.executeMigration");
        
        try{
            MDCollabSessionUtils.setContextApplicationToVPM(context);
            // The role is reset only when it is non-null and empty; a setup failure is printed and
            // the migration still runs.
            if(context.getRole() != null && context.getRole().isEmpty())
                context.resetRole("ctx::VPMADMIN.ADMIN.DEFAULT");
        }catch (Exception e) {
            System.out.println("VPLMIntegUnifiedChangeCollabMigration_mxJPO.executeMigration"+"  Exception : "+e.getMessage());
        }
        // first argument defaults to "true" when no arguments are given
        String firstArg;
        String secondArg = null;
        if(args != null && args.length==1){
            firstArg = args[0];
        } else if(args != null && args.length==2){
            firstArg = args[0];
            secondArg = args[1];
        } else {
            firstArg = "true";
        }
        boolean collaborateSeedChange = VPLMJChangeRepairCollaboration.collaborationForUnifiedChangeMigration(context,firstArg,secondArg);
        VPLMIntegTraceUtil.trace(context, "<< VPLMIntegUnifiedChangeCollabMigration_mxJPO.executeMigration");
    	
    	return (collaborateSeedChange == true)?0:1;
    }
    
    /**
     * Expects exactly one argument, for example "id1&id2"; any other count prints "Invalid
     * arguments" and returns 1.
     */
    public static int repairChangeControlledObjects(Context context,String[] args)  {
    	boolean statusOK = true;
    	Set objectsToRepair = new HashSet<>();
    	if(args != null && args.length==1){
    		String[] objIds = args[0].split("&");
        	try{
        		for(String objID : objIds){
        			System.out.println("objID : "+objID);
        			// The transaction is started on the first id and is still active for later
        			// ids, so all objects share it.
        			if(!context.isTransactionActive())
            			context.start(true);
            		// Ids that are neither a kind of VPMReference nor a kind of Part are dropped
            		// without a message.
            		if(MdCollabDictionaryUtilities.isPIdKindOf(context, objID, IRPCNaming.TYPE_VPMREFERENCE) || MdCollabDictionaryUtilities.isPIdKindOf(context, objID, DomainConstants.TYPE_PART))
            			objectsToRepair.add(new VPLMBusObject(context,objID));
        		}
            	context.setCustomData("UNIFIED_CHANGE_COLLABORATION", "0");
				MDCollabSessionUtils.setContextApplicationToVPM(context);
            	if(context.getRole() != null && context.getRole().isEmpty())
            		context.resetRole("ctx::VPMADMIN.ADMIN.DEFAULT");
            		
            	System.out.println("objects to repair : "+objectsToRepair.toString());
            		
            	// The repair runs only after the custom data, application and role are set.
            	VPLMJChangeRepairCollaboration.repairChangeControlledObjects(context,objectsToRepair,"1");
            	
            }
            catch (Exception e) {
            	// Any exception, including one from the type checks, marks failure and skips the
            	// commit.
            	System.out.println("ERROR during repair collaboration... "+e.getMessage());
            	statusOK = false;
            }

            if(statusOK){
            	System.out.println("No errors occured, committing the transation...");
            	try {
            		// A transaction is started when none is active, so the commit call always has
            		// one to end.
            		if(!context.isTransactionActive())
                		context.start(true);	
                	context.commit();
        		} catch (Exception e) {
        			statusOK = false;
        			System.out.println("ERROR during commit... "+e.getMessage());
        		}
            }
            if(statusOK)
            	System.out.println("Success... objects collaborated : "+objectsToRepair.toString());
            return (statusOK == true)?0:1;
    	}
    	else{
    		System.out.println("Invalid arguments");
    		return 1;
    	}
    }
}
