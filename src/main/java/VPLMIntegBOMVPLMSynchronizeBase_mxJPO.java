import com.matrixone.vplmintegration.util.VPLMIntegTraceUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import matrix.db.Context;
import matrix.db.JPO;

/**
 * The <code>VPLMIntegBOMVPLMSynchronizeBase</code> class represents the JPO used by 3DExp contect for the synchronization
 * 
 */
public class VPLMIntegBOMVPLMSynchronizeBase_mxJPO
{
	/**
	 * Default constructor.
	 */
	
	public VPLMIntegBOMVPLMSynchronizeBase_mxJPO(){
	}
		
/**
 * Synchronize VPLM from Matrix
 * 
 * @param context the eMatrix <code>Context</code> object
 * @param args an array of String arguments for this method
 * @return  Hashtable
 */
public static Map synchronizeFromMatrixToVPM(Context context, String[] args)
{
	// Starts empty, so any exception below (bad args, a failed invoke, a missing report list)
	// returns an empty map rather than propagating; the error message is only traced.
	Map returnMap = new Hashtable(0);
	try
	{
		Map params= (Hashtable)JPO.unpackArgs(args);
		// Marks the call as coming from the Matrix side before the parameters are repacked for the
		// invoked JPO.
		params.put("MATRIX_API","true");
		Map retMap = (Map)JPO.invoke(context, "VPLMIntegSyncWithVPLM", null, "execute", JPO.packArgs(params), Map.class);
		// Each value of retMap must be a map holding all three report lists; a missing list throws
		// a NullPointerException that is caught above.
		returnMap = createReturnHashTable(retMap,returnMap);			
	}	
    catch(Exception e)
	{				
		VPLMIntegTraceUtil.trace(context, e.getMessage());
	}
	return returnMap;
}

/**
 * Synchronize Matrix from VPLM
 * 
 * @param context the eMatrix <code>Context</code> object
 * @param args an array of String arguments for this method
 * @return  Hashtable
 */
public static Map synchronizeFromVPMToMatrix(Context context, String[] args)
{
	// As in the other direction, any failure yields an empty map and only a trace.
	Map returnMap = new Hashtable(0);
	try
	{
		Map params= (Hashtable)JPO.unpackArgs(args);
		// Marks the call as coming from the VPLM side before the parameters are repacked for the
		// invoked JPO.
		params.put("VPLM_API","true");
		Map retMap = (Map)JPO.invoke(context, "VPLMIntegSyncWithMatrix", null, "execute", JPO.packArgs(params), Map.class);
		returnMap = createReturnHashTable(retMap,returnMap);			
	}	
    catch(Exception e)
	{				
		VPLMIntegTraceUtil.trace(context, e.getMessage());
	}
	return returnMap;
}

/**
 * Copies each key's three ArrayList reports into Vectors inside a new Hashtable and adds it to
 * returnMap under the same key. Keys must be Strings and values Maps, or a ClassCastException is
 * thrown.
 */
private static Map createReturnHashTable(Map retMap, Map returnMap) {
	Set entryset = retMap.entrySet();
    Iterator iterator = entryset.iterator();
	while(iterator.hasNext())
	{
		Map.Entry mapEntry=(Map.Entry)iterator.next();
		String key = (String)mapEntry.getKey();
		Map map = (Map)mapEntry.getValue();
		Map reportsLocalHashTable = new Hashtable(map.size());
		ArrayList detailedReport		= (ArrayList)map.get("DETAILED_REPORT");
		ArrayList shortReport			= (ArrayList)map.get("SHORT_REPORT");
		ArrayList errorsMessages		= (ArrayList)map.get("ERROR_MESSAGES");
		
		// Each Vector is pre-sized to its source list; the lists are copied, not shared.
		Vector detailedVector = new Vector(detailedReport.size());
		Vector shortVector    = new Vector(shortReport.size());
		Vector errorMessageVector = new Vector(errorsMessages.size());
		detailedVector.addAll(detailedReport);
		shortVector.addAll(shortReport);
		errorMessageVector.addAll(errorsMessages);
		
		reportsLocalHashTable.put("DETAILED_REPORT", detailedVector);
		reportsLocalHashTable.put("SHORT_REPORT", shortVector);
		reportsLocalHashTable.put("ERROR_MESSAGES", errorMessageVector);
		
		returnMap.put(key, reportsLocalHashTable);
	}
	return returnMap;
}
}
