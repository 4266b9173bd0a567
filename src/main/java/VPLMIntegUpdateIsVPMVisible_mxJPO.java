import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusConnection;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationEnvVariable;

import java.util.Iterator;
import java.util.Map;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * The <code>VPLMIntegUpdateIsVPMVisible_mxJPO</code> class contains the code handling the isVPMVisible attribute of the connection between part and 3DPart.
 */
public class VPLMIntegUpdateIsVPMVisible_mxJPO {

	/**
	 * Update hook for the isVPMVisible column: it unpacks the relId and "New Value" parameters and
	 * writes the new value to the connection's isVPMVisible attribute, then returns TRUE.
	 */
	@SuppressWarnings("unchecked")
	public static Boolean updateIsVPMVisible(Context context, String[] args) throws VPLMIntegException {
		Map mp;
		String relationShipId;
		String newValue;

		try {
			// Any failure while unpacking the packed arguments is rethrown wrapped in
			// VPLMIntegException.
			mp = (Map) JPO.unpackArgs(args);
		} catch (Exception e) {
			throw new VPLMIntegException(e);
		}

		// Retrieve Map parameters
		Map myParamMap = (Map) mp.get("paramMap");
		relationShipId = (String) myParamMap.get("relId");
		newValue = (String) myParamMap.get("New Value");

		VPLMBusConnection connection = new VPLMBusConnection(context, relationShipId);
		try {
			connection.setAttributeValue("isVPMVisible", newValue);
		} catch (MatrixException e) {
			throw new VPLMIntegException(e);
		}

		return Boolean.TRUE;
	}

	/**
	 * Returns one display value per row of objectList, in the same order, so the column stays
	 * aligned with the table rows.
	 */
	public static StringList getIsVPMVisible(Context context, String[] args) throws VPLMIntegException {
		Map map = null;
		try {
			map = (Map) JPO.unpackArgs(args);
		} catch (Exception e) {
			throw new VPLMIntegException(e);
		}

		MapList objectList = (MapList) map.get("objectList");
		StringList displayValues = new StringList();
		Iterator itr = objectList.iterator();

		// TRIGGER VALIDATION IN JPO UNIT TEST MODE
		if (VPLMIntegrationEnvVariable.isJPOunitTestModeActiveForCheckTrigger(context)) return displayValues;
		while (itr.hasNext()) {
			Map m = (Map) itr.next();
			String value = "";
			// Rows with no connection id keep the empty value, and they still add an element to
			// preserve alignment.
			String id = (String) m.get("id[connection]");
			if (id != null && id.length() > 0) {
				try {
					VPLMBusConnection connection = new VPLMBusConnection(context, id);
					value = connection.getAttributeValue("isVPMVisible");
				} catch (Exception e) {
					// A read failure on one connection yields an empty cell instead of aborting
					// the whole column.
					value = "";
				}
			}
			displayValues.addElement(value);
		}
		return displayValues;
	}

} // end VPLMIntegUpdateIsVPMVisible
