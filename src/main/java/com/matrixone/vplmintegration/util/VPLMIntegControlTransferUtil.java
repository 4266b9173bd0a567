package com.matrixone.vplmintegration.util;

import com.dassault_systemes.platform.model.itf.nav.INavBusObject;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.vplmintegrationitf.util.IRPCNaming;

import java.util.Set;

import matrix.db.Context;

/**
 * The transfer of design control between the two sides.
 */
public class VPLMIntegControlTransferUtil
{
    /**
     * Gives the design control of each root (a navigation object) to VPM, or takes it back.
     */
    public static void modifyDesignControl(Context context, MDCollabParamObject parameters, Set roots, String unused, boolean toVPM) throws FrameworkException
    {
        // Each element must be an INavBusObject, because the cast below fails on anything else. An
        // exception stops the loop at that root.
        for (Object root : roots)
        {
            // The attribute is written as the literal "TRUE" or "FALSE", which is what
            // isVPMControlledObject reads back.
            MqlUtil.mqlCommand(context, "modify bus $1 $2 $3", new VPLMBusObject(context, (INavBusObject) root).getIdForADK(),
                               IRPCNaming.ATTRIB_PLMREF_V_ISVPLMCONTROLLED, toVPM ? "TRUE" : "FALSE");
        }
    }
}
