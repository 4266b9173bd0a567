import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.vplmintegration.engine.MDCollabSynchronizeEngineFactory;
import com.matrixone.vplmintegration.engine.MdCollabSynchronizeEngine;
import com.matrixone.vplmintegration.util.MdCollabVPMUtil;
import com.matrixone.vplmintegration.util.VPLMIntegTraceUtil;

import java.util.Hashtable;
import java.util.Map;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.List;

public class VPLMIntegSyncWithMatrix_mxJPO {

  /**
   * 
   * Constructor of VPLMIntegSyncWithMatrix_mxJPO
   */
  public VPLMIntegSyncWithMatrix_mxJPO() {
    super();
  }

  /**
   * Entry point of the JPO; delegates to execute.
   * 
   * @param context
   *            The context object.
   * @param args
   *            Submitted arguments.
   * @return the results map of execute.
   * @exception VPLMIntegException
   *                If any error occurs.
   */
  public Map mxMain(final Context context, final String[] args) throws VPLMIntegException {
    return execute(context, args);
  }

  /**
   * This static method (JPO internal call) is responsible for:
   * 1) instantiating the "VPLM" synchro engine
   * 2) calling concrete engine code to process the synchro
   * 
   * @param context
   *            The context object.
   * @param args
   *            either packed arguments (2 entries)
   *            or args[0] : object ID and args[2] : block of parameters
   *            like: SYNC_DEPTH=1&SYNC_AND_TRANSFER=No&ODTMODE=false
   *            from which the IDLIST parameter is built
   *            
   * @return the results map.
   * @exception VPLMIntegException
   *                If any error occurs.
   */
  public static Map execute(final Context context, final String[] args) throws VPLMIntegException {

    VPLMIntegTraceUtil.trace(context, ">> VPLMIntegSyncWithMatrix.execute");

	String inputArgs[] = null;
	
    MdCollabSynchronizeEngine 	engine 		= null;
    Map 						mapResults 	= null;
    Map 						inputMap 	= new Hashtable(0);
    Map<String, Object> 		tempMap 	= new Hashtable<String, Object>();
    Map 						resultsMap = new Hashtable(2);

    // Analyze where is the call from
    if (args.length == 2) {
      // Two entries are treated as packed arguments. If unpacking fails, the error is only printed
      // and inputArgs stays null.
      try {
        inputMap = (Map) JPO.unpackArgs(args);
        inputArgs = args;
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else if (args.length == 3 && (inputMap == null || inputMap.isEmpty())) {

      // Three entries are the trigger form: args[0] is the object ID and args[2] holds key=value
      // pairs joined by '&'. For example, "SYNC_DEPTH=1&SYNC_AND_TRANSFER=No&ODTMODE=false" gives
      // three map entries.
      String tmpInput = args[2];

      // Get Parameters
      String tmpParam[] = tmpInput.split("&");
      for (String str : tmpParam) {
        // Every pair must contain '='; the value is the text after it.
        String tmp[] = str.split("=");
        tempMap.put(tmp[0], tmp[1]);
      }
      // Get Input ID
      VPLMBusObject bus = new VPLMBusObject(context, args[0]);
      // The engine receives the object as a one-element IDLIST built from its ADK id.
      List ids = new List();
      ids.add(bus.getIdForADK());
      tempMap.put("IDLIST", ids);

      try {
        inputArgs = JPO.packArgs(tempMap);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    try {

      if (inputMap != null) {
        engine = MDCollabSynchronizeEngineFactory.getSynchronizerEngine(context, "VPLM");
      }

      engine.initialize(context, inputArgs);
      mapResults = engine.execute(context);
      engine.finalizeSync(context);

      // Engine results are copied into resultsMap; a null result leaves the map empty.
      if (null != mapResults) {
        resultsMap.putAll(mapResults);
      }
    } catch (VPLMIntegException e) {
      // Constructing the error message
      resultsMap = new Hashtable(2);
      resultsMap.put("OPERATION_STATUS", "false");
      resultsMap.put("ERROR_MESSAGE", e.getMessage());
      if (inputMap != null) {
        resultsMap = MdCollabSynchronizeEngine.getResults(inputArgs, e.getMessage());
      }
    }

    VPLMIntegTraceUtil.trace(context, "<< VPLMIntegSyncWithMatrix.execute");
    return resultsMap;
  }

  /**
   * Function used by ODT programs ...
   * 
   * @param context
   * @param VPDMGUID
   * @param syncLevel
   * @param vplmContext
   * @param matrixContext
   * @throws VPLMIntegException
   */

  public static Map executeFromODT(final Context context, final String VPDMGUID, final String syncLevel,
      final String vplmContext, final String matrixContext) throws VPLMIntegException {

    Map mapResults = null;
    try {
      System.out.println("Root ID" + VPDMGUID);
      // ODT callers pass a PLMID, which is converted to a physical ID for ROOTID.
      String PLMPhysicalId = MdCollabVPMUtil.getPhysicalIdFromPLMID(VPDMGUID);
      Hashtable<String, String> inlineArgsMap = new Hashtable<String, String>(4);
      inlineArgsMap.put("ROOTID", PLMPhysicalId);
      inlineArgsMap.put("SYNC_DEPTH", syncLevel);
      inlineArgsMap.put("SYNC_AND_TRANSFER", matrixContext);
      inlineArgsMap.put("vplmContext", vplmContext);
      inlineArgsMap.put("ODTMODE", "true");

      // The map is packed with JPO.packArgs, the form that execute unpacks.
      mapResults = VPLMIntegSyncWithMatrix_mxJPO.execute(context, JPO.packArgs(inlineArgsMap));

    } catch (Exception e) {
      throw new VPLMIntegException(e);
    }
    return mapResults;

  }
}
