/*
 * Release trigger that acts only when the MQL environment variable NEXTSTATE equals RELEASED,
 * ignoring case. It loads the object whose id is the first argument. Only if that object has an
 * incoming Part Specification relationship does it run the execute method of the
 * VPLMIntegSyncWithMatrix JPO on it. Database errors are rethrown as VPLMIntegException.
 */
import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.vplmintegration.util.VPLMIntegTraceUtil;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.MatrixException;

public class VPLMIntegConfigPartSyncOnRelease_mxJPO {

	public int mxMain(Context context, String[] argsO) throws VPLMIntegException{
		 
		VPLMIntegTraceUtil.trace(context, ">> VPLMIntegConfigPartSyncOnRelease");
		
		try {
			String NEXTSTATE = MqlUtil.mqlCommand(context,"get env $1;",new String[]{"NEXTSTATE"});
			if ((null != NEXTSTATE) && "RELEASED".equalsIgnoreCase(NEXTSTATE)) {
				VPLMBusObject ObjectToSync = new VPLMBusObject(context,argsO[0]);
				boolean isConfigPartEngineering = ObjectToSync.matchWith("to["+DomainConstants.RELATIONSHIP_PART_SPECIFICATION+"]");
				if (isConfigPartEngineering) { 
					// Passes the object id, the session role and a fixed option string, unchanged.
					JPO.invoke(context, "VPLMIntegSyncWithMatrix", null, "execute", new String [] { argsO[0], context.getRole(),"SYNC_DEPTH=-1&SYNC_AND_TRANSFER=No&ODTMODE=false" });
				}
			}
		} catch (MatrixException e) {
			throw new VPLMIntegException(e);
		}
		VPLMIntegTraceUtil.trace(context, "<< VPLMIntegConfigPartSyncOnRelease");
		return 0;
	}
}
