/*
 * Checks the library rules the trigger programs depend on: how settings and messages are resolved,
 * how parts map to VPM references, how revisions and clone histories are ordered, and when objects
 * and connections count as VPM controlled. Each test builds its objects on the server through the
 * fixture and calls the library directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dassault_systemes.vplmintegration.adapter.relationship.MDCollabRelationshipSyncAdapter;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusConnection;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.vplmintegration.util.MDCollabIntegrationUtilities;
import com.matrixone.vplmintegration.util.MDCollabMatrixUtil;
import com.matrixone.vplmintegration.util.MDCollabParamObject;
import com.matrixone.vplmintegration.util.MdCollabVPMUtil;
import com.matrixone.vplmintegration.util.VPLMIntegRevisionUtil;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationEnvVariable;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationReporter;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The rules of the integration library that the jobs rest on.
 */
public class IntegrationRulesTest extends ServerFixture
{
    private VPLMBusObject object(String id)
    {
        // Wraps an id for the library calls. The assertions compare these wrappers with equals, so
        // two wrappers of one id must be equal for the tests to pass.
        return new VPLMBusObject(context, id);
    }

    @Test
    public void settingIsOnFor1OrTrueAndTheContextsCustomDataWins() throws Exception
    {
        // Traced through isOn: an unset setting reads as off, "TRUE" matches ignoring case, and
        // "yes" is neither "1" nor "true". Custom data "1" turns the setting on, and custom data
        // "0" wins over the environment's "1" because custom data is read first.
        assertFalse(VPLMIntegrationEnvVariable.isUnifiedChangeActivated(context));
        env("UNIFIED_CHANGE_COLLABORATION", "TRUE");
        assertTrue(VPLMIntegrationEnvVariable.isUnifiedChangeActivated(context));
        env("UNIFIED_CHANGE_COLLABORATION", "yes");
        assertFalse(VPLMIntegrationEnvVariable.isUnifiedChangeActivated(context));
        context.setCustomData("UNIFIED_CHANGE_COLLABORATION", "1");
        assertTrue(VPLMIntegrationEnvVariable.isUnifiedChangeActivated(context));
        env("UNIFIED_CHANGE_COLLABORATION", "1");
        context.setCustomData("UNIFIED_CHANGE_COLLABORATION", "0");
        assertFalse(VPLMIntegrationEnvVariable.isUnifiedChangeActivated(context));
    }

    @Test
    public void messageComesFromTheNamedBundleOrFromTheKeysOwnWithTheFirstArgument()
    {
        // A named bundle: keyOrArg is the key, and both arguments fill the pattern.
        assertEquals("Delete is not allowed: P1 is controlled by VPM.", VPLMIntegrationReporter.getMessage(context,
                "emxVPLMSynchroStringResource", "emxVPLMSynchro.Error.isVPLMControlled", new Object[] { "Delete", "P1" }));
        // Not a bundle name, so the bundle becomes emxVPLMSynchroCfgStringResource, the whole
        // string is the key, and the arguments become {"F1", "Configuration"}. The pattern
        // therefore places argument 1 before argument 0.
        assertEquals("The Configuration F1 is shared with VPM and cannot be revised.", VPLMIntegrationReporter.getMessage(context,
                "emxVPLMSynchroCfg.ErrorUsr.ConfigFeatureReviseTrigger", "F1", new Object[] { "Configuration" }));
        // An unknown key comes back as the key itself.
        assertEquals("emxVPLMSynchro.Event.delete", VPLMIntegrationReporter.getMessage(context,
                "emxVPLMSynchroStringResource", "emxVPLMSynchro.Event.delete", new Object[0]));
    }

    @Test
    public void mappedObjectIsTheMappedTypeAcrossTheMappingRelationshipEitherWay() throws Exception
    {
        String part = part("P1");
        String reference = reference("R1");
        // The drawing shares the relationship with the reference but is expected to be ignored,
        // and the mapping is expected to be found from either end.
        connect(part, "Part Specification", bus("CAD Drawing", "D1", "A"));
        connect(part, "Part Specification", reference);
        assertEquals(object(reference), MDCollabIntegrationUtilities.getMappedObjectBO(context, object(part)));
        assertEquals(object(part), MDCollabIntegrationUtilities.getMappedObjectBO(context, object(reference)));
        // An unmapped part and a type outside the mapping both give null.
        assertNull(MDCollabIntegrationUtilities.getMappedObjectBO(context, object(part("P2"))));
        assertNull(MDCollabIntegrationUtilities.getMappedObjectBO(context, object(bus("Model", "M1", "A"))));
    }

    @Test
    public void mappingParametersNameTheRelationshipsAndTheCarriedAttributes() throws Exception
    {
        // The expectations below depend on what the server's VPLMInteg-SynchParameters
        // configuration declares.
        MDCollabParamObject parameters = MDCollabParamObject.getInstance(context, "VPLMInteg-SynchParameters", "vplm");
        assertTrue(parameters.isMappingRelation("Part Specification"));
        assertFalse(parameters.isMappingRelation("EBOM"));
        assertEquals("VPMInstance", parameters.getNavigationRelation(context, "VPMReference"));
        String ebom = connect(part("P1"), "EBOM", part("P2"));
        VPLMBusConnection connection = new VPLMBusConnection(context, ebom);
        // Find Number is expected to count as carried on a ModifyAttribute event while Usage is
        // not, and a Create event reports no modification even for Quantity.
        assertTrue(MDCollabIntegrationUtilities.isMappedRelAttributeModified(context, parameters, connection, "ModifyAttribute", "Find Number"));
        assertFalse(MDCollabIntegrationUtilities.isMappedRelAttributeModified(context, parameters, connection, "ModifyAttribute", "Usage"));
        assertFalse(MDCollabIntegrationUtilities.isMappedRelAttributeModified(context, parameters, connection, "Create", "Quantity"));
    }

    @Test
    public void revisionsAreListedNearestFirst() throws Exception
    {
        String a = part("P1");
        String b = mql("revise bus $1 to B", a);
        String c = mql("revise bus $1 to C", b);
        // Next from A walks B then C, and previous from C walks B then A. C has no next revision,
        // so its set is empty; the boolean is not read.
        assertEquals(Arrays.asList(object(b), object(c)), Arrays.asList(VPLMIntegRevisionUtil.getNextMajorRevisions(context, object(a), true).toArray()));
        assertEquals(Arrays.asList(object(b), object(a)), Arrays.asList(VPLMIntegRevisionUtil.getPreviousMajorRevisions(context, object(c), true).toArray()));
        assertTrue(VPLMIntegRevisionUtil.getNextMajorRevisions(context, object(c), true).isEmpty());
    }

    @Test
    public void cloneChainFollowsTheCloneHistoryUntilALoopOrAMissingSource() throws Exception
    {
        String p1 = part("P1");
        String p2 = part("P2");
        String p3 = part("P3");
        // Each clone is recorded as a history entry whose comment names the source's type, name
        // and revision.
        mql("modify bus $1 add history clone comment $2", p2, "cloned from: Part P1 A");
        mql("modify bus $1 add history clone comment $2", p3, "cloned from: Part P2 A");
        List<VPLMBusObject> chain = MDCollabMatrixUtil.getSourceCloneChainObjects(object(p3));
        // Nearest source first: P3 was cloned from P2, and P2 from P1.
        assertEquals(Arrays.asList(object(p2), object(p1)), chain);
        String reference = reference("R1");
        connect(p1, "Part Specification", reference);
        connect(p2, "Part Specification", reference);
        // Both P1 and P2 map the reference, and P1 is the farther of the two in the chain.
        assertEquals(object(p1), MDCollabMatrixUtil.findFarthestDuplicate(context, chain, object(reference), "Part Specification"));
        // P1 now names P3 as its source, which closes a loop; the walk from P3 stops when it comes
        // back, so the chain is unchanged.
        mql("modify bus $1 add history clone comment $2", p1, "cloned from: Part P3 A");
        assertEquals(Arrays.asList(object(p2), object(p1)), MDCollabMatrixUtil.getSourceCloneChainObjects(object(p3)));
        mql("modify bus $1 add history clone comment $2", p1, "cloned from: Part P9 A");
        // A newer entry on P1 names P9, which doesn't exist, so the walk from P2 stops after P1.
        assertEquals(Arrays.asList(object(p1)), MDCollabMatrixUtil.getSourceCloneChainObjects(object(p2)));
    }

    @Test
    public void controlIsTheCoreReferencesOwnAndAConnectionNeedsAProjection() throws Exception
    {
        String p1 = part("P1");
        String p2 = part("P2");
        String r1 = reference("R1", "PLMReference.V_isVPLMControlled", "TRUE");
        String r2 = reference("R2");
        connect(p1, "Part Specification", r1);
        connect(p2, "Part Specification", r2);
        // P1 is controlled through its mapped R1, and R1 by its own attribute. P2's R2 lacks the
        // attribute and P3 has no mapping, so both read false.
        assertTrue(MdCollabVPMUtil.isVPMControlledObject(context, object(p1)));
        assertTrue(MdCollabVPMUtil.isVPMControlledObject(context, object(r1)));
        assertFalse(MdCollabVPMUtil.isVPMControlledObject(context, object(p2)));
        assertFalse(MdCollabVPMUtil.isVPMControlledObject(context, object(part("P3"))));
        MDCollabParamObject parameters = MDCollabParamObject.getInstance(context, "VPLMInteg-SynchParameters", "vplm");
        VPLMBusConnection ebom = new VPLMBusConnection(context, connect(p1, "EBOM", p2));
        // Without a projection the EBOM has no outgoing projection connection, so it is not
        // controlled. Once it is projected onto R1's instance it is controlled, because its
        // from-end P1 is controlled.
        assertFalse(MdCollabVPMUtil.isVPMControlledConnection(context, parameters, ebom));
        project(ebom.getIdForADK(), connect(r1, "VPMInstance", r2));
        assertTrue(MdCollabVPMUtil.isVPMControlledConnection(context, parameters, ebom));
        assertTrue(MDCollabMatrixUtil.isEBOMTriggerNeedToBeExecuted(context, ebom, object(p1)));
        // An EBOM connection is expected to need the EBOM trigger, and a Reference connection not.
        assertFalse(MDCollabMatrixUtil.isEBOMTriggerNeedToBeExecuted(context, new VPLMBusConnection(context, connect(p1, "Reference", p2)), object(p1)));
        // The id names no object created in this test.
        assertFalse(MDCollabMatrixUtil.isPartTriggerNeedToBeExecuted(context, object("99.0.0.0"), parameters));
    }

    @Test
    public void phantomMultiplierCountsTheInstancesOfThePhantomUnderTheParent() throws Exception
    {
        String parent = reference("RA");
        String phantom = reference("RP");
        connect(parent, "VPMInstance", phantom);
        connect(parent, "VPMInstance", phantom);
        VPLMBusConnection instance = new VPLMBusConnection(context, connect(phantom, "VPMInstance", reference("RC")));
        // RA instantiates the phantom RP twice, so an instance under RP counts two; with no parent
        // the multiplier is 1.
        assertEquals(2, MDCollabRelationshipSyncAdapter.getPhantomMultiplier(context, null, object(parent), instance, null, null));
        assertEquals(1, MDCollabRelationshipSyncAdapter.getPhantomMultiplier(context, null, null, instance, null, null));
    }

    @Test
    public void physicalIdIsTheLastPartOfAPLMID()
    {
        // lastIndexOf('/') finds the second slash, so only the text after it is kept. With no
        // slash it returns -1, and substring(0) returns the whole string.
        assertEquals("12.0.0.0", MdCollabVPMUtil.getPhysicalIdFromPLMID("VPMReference/R1/12.0.0.0"));
        assertEquals("12.0.0.0", MdCollabVPMUtil.getPhysicalIdFromPLMID("12.0.0.0"));
    }
}
