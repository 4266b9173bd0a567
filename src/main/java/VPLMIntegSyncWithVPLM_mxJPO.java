import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.vplmintegration.engine.MDCollabSynchronizeEngineFactory;
import com.matrixone.vplmintegration.engine.MdCollabSynchronizeEngine;
import com.matrixone.vplmintegration.util.VPLMIntegTraceUtil;

import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import matrix.db.Context;
import matrix.db.JPO;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class VPLMIntegSyncWithVPLM_mxJPO {

  /**
   * 
   * Constructor of VPLMIntegSyncWithVPLM_mxJPO
   */
  public VPLMIntegSyncWithVPLM_mxJPO() {
    super();
  }

  /**
   * This static method (JPO internal call) is responsible for:
   * 1) Instantiating the "MATRIX" synchronization engine.
   * 2) Calling the concrete engine code to process the synchronization.
   * 
   * @param context
   *            The context object provides information about the current application
   *            or tool and grants access to the object through API methods.
   * @param args
   *            Packed arguments containing the parameters for the synchronization process.     
   * @return
   *              A map containing the main report of the operation; on error,
   *              the results built from the error message.
   * 
   */

  public static Map execute(final Context context, final String args[]) {
    VPLMIntegTraceUtil.trace(context, "VPLMIntegSyncWithVPLM.execute");
    Map mapResults = null;
    MdCollabSynchronizeEngine engine = null;
    Map connectionMap = new Hashtable(0);
    // Any exception, not only VPLMIntegException, is turned into an error result map instead of
    // propagating.
    try {

      // Unpacks the passed parameters and invokes the synchronization engine
      // to execute the synchronization process. The results are then returned
    	connectionMap = (Map) JPO.unpackArgs(args);
	  	// The args are unpacked before the engine is obtained, so unreadable args reach the error
	  	// result with engine still null.
	  	engine = MDCollabSynchronizeEngineFactory.getSynchronizerEngine(context,"MATRIX");
	  	// The engine receives the packed args as passed in, not the unpacked map.
	  	engine.initialize(context, args);
    	mapResults = engine.execute(context);
        
    } catch (Exception e) {
    	//Constructing the error message. 
    	mapResults = MdCollabSynchronizeEngine.getResults(args, e.getMessage());
    } finally {
    	// finalizeSync runs whether or not execute succeeded, but only when an engine was
    	// obtained. Its failure is traced and leaves mapResults unchanged.
    	try {
    		
    		if (null != engine) {
    			engine.finalizeSync(context);
    		}
    	} catch (final Exception ex) {
    		ex.printStackTrace();
    		VPLMIntegTraceUtil.trace(context, "ERROR: VPLMIntegSyncWithVPLM.execute - Error setting the Result Message");
    	}
    }
    VPLMIntegTraceUtil.trace(context, "VPLMIntegSyncWithVPLM.execute");
    return mapResults;
}

  /**
   * Runs the synchronization for the given root in ODT mode.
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

      // These are the same keys as the VPLMIntegSyncWithMatrix ODT call, except that ROOTID is
      // passed through without conversion.
      Hashtable<String, String> inlineArgsMap = new Hashtable<String, String>(4);
      inlineArgsMap.put("ROOTID", VPDMGUID);
      inlineArgsMap.put("SYNC_DEPTH", syncLevel);
      inlineArgsMap.put("SYNC_AND_TRANSFER", matrixContext);
      inlineArgsMap.put("vplmContext", vplmContext);
      inlineArgsMap.put("ODTMODE", "true");

      // execute returns error maps instead of throwing, so this catch mostly sees failures of
      // packArgs.
      mapResults = VPLMIntegSyncWithVPLM_mxJPO.execute(context, JPO.packArgs(inlineArgsMap));

    } catch (Exception e) {
      throw new VPLMIntegException(e);
    }
    return mapResults;
  }

  /**
   * Runs the synchronization for the given root in ODT mode and writes the
   * report to an XML output file.
   * 
   * @param context
   * @param VPDMGUID
   * @param syncLevel
   * @param vplmContext
   * @param matrixContext
   * @param odtOutputFile
   * @param detailedOutput
   * @throws VPLMIntegException
   */
  public static Map executeFromODT(final Context context, final String VPDMGUID, final String syncLevel,
      final String vplmContext, final String matrixContext, final String odtOutputFile, final String detailedOutput)
      throws VPLMIntegException {

    Map mapResults = null;

    try {

      Hashtable<String, String> inlineArgsMap = new Hashtable<String, String>(4);
      inlineArgsMap.put("ROOTID", VPDMGUID);
      inlineArgsMap.put("SYNC_DEPTH", syncLevel);
      inlineArgsMap.put("SYNC_AND_TRANSFER", matrixContext);
      inlineArgsMap.put("vplmContext", vplmContext);
      inlineArgsMap.put("ODTMODE", "true");

      mapResults = VPLMIntegSyncWithVPLM_mxJPO.execute(context, JPO.packArgs(inlineArgsMap));
      // The XML file is written from whatever execute returned, including an error map. A write
      // failure becomes a VPLMIntegException and the results are not returned.
      putResultinsideXML(context, mapResults, odtOutputFile, detailedOutput);
    } catch (Exception e) {
      throw new VPLMIntegException(e);
    }

    return mapResults;

  }

  /**
   * Returns the type and policy mapping used in ODT mode.
   * 
   * @param context
   * @param VPDMGUID
   */
  public static Map setJPOMappingFromODT(final Context context, final String VPDMGUID[]) {
    // The mapping is fixed and does not depend on context or VPDMGUID.
    Map mapJPOMapping = new Hashtable();
    mapJPOMapping.put("TYPE_NAME", "VPMReference");
    mapJPOMapping.put("POLICY_NAME", "VPLM_SMB_Definition");
    mapJPOMapping.put("Change Controlled", "False");
    return mapJPOMapping;
  }

  public static Map setVPLMToMxJPOMappingFromODT(final Context context, final String VPDMGUID[]) {
    Map mapJPOMapping = new Hashtable();
    // The mapping is fixed and independent of the arguments: Part type, EC Part policy and the
    // Development release phase.
    mapJPOMapping.put("TYPE_NAME", DomainConstants.TYPE_PART);
    mapJPOMapping.put("POLICY_NAME", DomainConstants.POLICY_EC_PART);
    mapJPOMapping.put("RELEASE_PHASE", "Development");
    return mapJPOMapping;
  }

  /**
   * Writes the collaboration report of the result map into an XML file
   * in the ODT temporary directory.
   * 
   * @param context
   * @param searchResult
   * @param fileName
   * @param detailedReport
   * @throws VPLMIntegException
   */

  private static void putResultinsideXML(final Context context, final Map searchResult, final String fileName,
      final String detailedReport) throws VPLMIntegException {

    String result;
    String globalReport = "";
    String reportList = "";
    String status = "";
    String delimiter = ",";

    // The result map must hold COLLAB_REPORT containing the ERROR_MESSAGES, SHORT_REPORT and
    // DETAILED_REPORT lists.
    Map collaborationReport = (Map) searchResult.get("COLLAB_REPORT");

    List errorMessage = (List) collaborationReport.get("ERROR_MESSAGES");

    List shortReportList = (List) collaborationReport.get("SHORT_REPORT");
    List extendedList = (List) collaborationReport.get("DETAILED_REPORT");

    // Any error message sets the status to FAILED, and the text is the error messages concatenated
    // with no separator. The short and detailed reports are then ignored.
    if (!errorMessage.isEmpty()) {
      Iterator itrError = errorMessage.iterator();
      while (itrError.hasNext()) {
        String errorName = (String) itrError.next();
        globalReport = globalReport.concat(errorName);
      }

      result = globalReport;
      status = "FAILED";

    } else {
      status = "SUCCEEDED";
      // On success each short report entry is followed by a comma, e.g. ["A","B"] gives "A,B,".
      if (!shortReportList.isEmpty()) {
        Iterator itrShort = shortReportList.iterator();
        while (itrShort.hasNext()) {
          String shortName = (String) itrShort.next();
          reportList = reportList.concat(shortName).concat(delimiter);
        }

        globalReport = globalReport.concat(reportList);

      }

      String extendedReport = "";
      // Detailed entries are appended after the short ones only when detailedReport is exactly
      // "true". Empty lists give an empty text with status SUCCEEDED.
      if (detailedReport.equals("true")) {
        if (!extendedList.isEmpty()) {
          Iterator itrExt = extendedList.iterator();
          while (itrExt.hasNext()) {
            String extName = (String) itrExt.next();
            extendedReport = extendedReport.concat(extName).concat(delimiter);
          }

          globalReport = globalReport.concat(extendedReport);

        }

      }
      result = globalReport;
    }

    try {
      Document doc = null;
      Element root = null;
      Element child = null;
      Element subelem = null;

      DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
      doc = docBuilder.newDocument();

      // The output shape is PROCRESULT containing OUTPUT NAME="out" with a VAL text, followed by
      // an empty GLOBALREPORT carrying STATUS.
      root = doc.createElement("PROCRESULT");

      child = doc.createElement("OUTPUT");
      Attr name = doc.createAttribute("NAME");
      name.setValue("out");
      child.setAttributeNode(name);
      Element subchild = doc.createElement("VAL");

      subchild.appendChild(doc.createTextNode(result));
      child.appendChild(subchild);

      root.appendChild(child);
      subelem = doc.createElement("GLOBALREPORT");
      Attr stat = doc.createAttribute("STATUS");
      stat.setValue(status);
      subelem.setAttributeNode(stat);
      root.appendChild(subelem);

      doc.appendChild(root);
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      // The path is ADL_ODT_TMP, then ADL_ODT_SLASH, then fileName, concatenated with no other
      // separator.
      transformer.transform(new DOMSource(doc), new StreamResult(new File(System.getenv("ADL_ODT_TMP") + System.getenv("ADL_ODT_SLASH") + fileName)));
      System.out.println("File saved!");
    } catch (Exception e) {
      throw new VPLMIntegException(e);
    }

  }

}
