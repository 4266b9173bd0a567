/*
 * Runs the integrity trigger programs against objects built on the server, passing event data and
 * settings as env entries or context custom data. It then checks return codes, failure texts,
 * logged notices, and the resulting attributes and existence of objects. Several tests also
 * require that a program ends its transaction and puts the context's vault back. The helpers build
 * two recurring setups, a phantom BOM under a reference and a part mapped to a frozen reference,
 * and invoke a program directly to see whether a transaction stays open.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import matrix.db.JPO;

import org.junit.Test;

/**
 * Jobs 18 to 25: the integrity triggers.
 */
public class IntegrityTriggersTest extends ServerFixture
{
    /**
     * The relationship that maps a part to its VPM reference in these tests.
     */
    private static final String SPEC = "Part Specification";
    /**
     * The same attribute name as IRPCNaming.ATTRIB_PLMREF_V_ISVPLMCONTROLLED; set to "TRUE", it
     * makes a reference VPM controlled.
     */
    private static final String CONTROLLED = "PLMReference.V_isVPLMControlled";
    /**
     * The connection attribute the programs set to "TRUE" to mark a connection for update.
     */
    private static final String UPDATE = "VPLMInteg-UpdateDuringSync";
    private static final String ALIGN = "VPLMIntegCheckForRevisionOrdersAlignment";
    private static final String TRANSFER = "VPLMIntegTransferVPLMControl";
    private static final String EBOM = "VPLMIntegEBOMAttrModifCheckTrigger";
    private static final String STILL_MAPPED = "The VPM reference is still mapped by another object.";
    /**
     * Names R5 1, the frozen reference that frozenProductBom creates.
     */
    private static final String DENIED = "Access denied: modify is not granted on VPMReference R5 1.";

    @Test
    public void deleteAndRevisionOfVPMControlledObjectsAreRefused() throws Exception
    {
        String p1 = part("P1");
        String r1 = reference("R1", CONTROLLED, "TRUE");
        connect(p1, SPEC, r1);
        String p2 = part("P2");
        connect(p2, SPEC, reference("R2"));
        String trigger = "VPLMIntegVPLMControlCheckTrigger";
        env("EVENT", "Delete", "OBJECTID", p1);
        // P1 is refused through its mapped R1, which carries the control attribute; P2's R2 does
        // not, so P2 passes.
        assertEquals("Delete is not allowed: Part P1 A is controlled by VPM.", failure(trigger, "mxMain"));
        env("OBJECTID", p2);
        assertEquals("0", run(trigger, "mxMain"));
        // A reference that is itself controlled is refused under its own type and name.
        env("OBJECTID", bus("ENOSTProductReference", "E1", "1", CONTROLLED, "TRUE"));
        assertEquals("Delete is not allowed: ENOSTProductReference E1 1 is controlled by VPM.", failure(trigger, "mxMain"));
        // A Revision event is reported with the verb Revise.
        env("EVENT", "Revision", "OBJECTID", r1);
        assertEquals("Revise is not allowed: VPMReference R1 1 is controlled by VPM.", failure(trigger, "mxMain"));
        env("EVENT", "Modify");
        // Only Delete and Revision are expected to be refused, so a Modify on the controlled R1
        // passes.
        assertEquals("0", run(trigger, "mxMain"));
    }

    @Test
    public void deletingAMappingMarksTheCoreReferenceConnectionsForUpdate() throws Exception
    {
        String r1 = reference("R1");
        String r2 = reference("R2");
        String p3 = part("P3");
        String spec1 = connect(part("P1"), SPEC, r1);
        String spec2 = connect(part("P2"), SPEC, r2);
        String spec3 = connect(p3, SPEC, reference("R3"));
        String program = "VPLMIntegDeleteVPLMReference";
        env("RELTYPE", "VPMInstance", "OBJECTID", r1);
        // A VPMInstance relationship is expected to leave the mapping connections unmarked.
        assertEquals("0", run(program, "mxMain"));
        assertEquals("", attributeOf(spec1, UPDATE));
        env("RELTYPE", SPEC);
        assertEquals("0", run(program, "mxMain"));
        // With the mapping relationship, the Part Specification of R1 is marked; the object may be
        // at either end of that connection, as P3 shows next.
        assertEquals("TRUE", attributeOf(spec1, UPDATE));
        env("OBJECTID", p3);
        assertEquals("0", run(program, "mxMain"));
        assertEquals("TRUE", attributeOf(spec3, UPDATE));
        env("TOOBJECTID", p3);
        // The program must not return with a transaction still open.
        assertFalse(leavesATransactionOpen(program, "mxMain"));
        env("TOOBJECTID", r2);
        // The to-object R2 selects the mapping of R2 for marking.
        assertEquals("0", run(program, "mxMain"));
        assertEquals("TRUE", attributeOf(spec2, UPDATE));
    }

    @Test
    public void deletionFromVPMMarksOrDeletesTheFromObject() throws Exception
    {
        String p1 = part("P1");
        String p2 = part("P2");
        String p3 = part("P3");
        String ebom = connect(p1, "EBOM", p2);
        String r1 = reference("R1", CONTROLLED, "TRUE");
        String program = "VPLMIntegDeleteMatrixBOTrigger";
        env("RELTYPE", "EBOM", "FROMOBJECTID", p3, "TOOBJECTID", r1);
        // When the call does not come from VPM, the from-object P3 is kept.
        assertEquals("0", run(program, "mxMain"));
        assertEquals("TRUE", select(p3, "exists"));
        // With the custom data calledFromVPM set, the same deletion removes P3, and the flag stays
        // set for the rest of this test.
        mql("set context customdata calledFromVPM true");
        assertEquals("0", run(program, "mxMain"));
        assertEquals("FALSE", select(p3, "exists"));
        env("FROMOBJECTID", p2);
        assertEquals("0", run(program, "mxMain"));
        // P2 is the child of an EBOM, so that EBOM is expected to be marked for update while P2 is
        // kept.
        assertEquals("TRUE", attributeOf(ebom, UPDATE));
        assertEquals("TRUE", select(p2, "exists"));
        env("FROMOBJECTID", part("P4", "Change Controlled", "True"));
        // A change-controlled part must not leave a transaction open.
        assertFalse(leavesATransactionOpen(program, "mxMain"));
        env("FROMOBJECTID", p1, "TOOBJECTID", reference("R2"));
        assertEquals("0", run(program, "mxMain"));
        // R2 is not VPM controlled, so P1 is kept.
        assertEquals("TRUE", select(p1, "exists"));
        env("TOOBJECTID", r1, "DISCONNECT_BEFORE_DELETE", "1");
        assertEquals("0", run(program, "mxMain"));
        // With DISCONNECT_BEFORE_DELETE on, P1 is deleted even though it is still the parent of an
        // EBOM.
        assertEquals("FALSE", select(p1, "exists"));
    }

    @Test
    public void mappingBackupIsLoggedForBothSidesOfAProjection() throws Exception
    {
        String p1 = part("P1");
        String p2 = part("P2");
        String ebom = connect(p1, "EBOM", p2);
        String r1 = reference("R1");
        String r2 = reference("R2");
        String instance = connect(r1, "VPMInstance", r2);
        project(ebom, instance);
        String program = "VPLMIntegBackupMappingProjection";
        // The connection's own id fills the id, the logical id and the major id.
        String event = "Event: MappingBackup %1$s %2$s (logical id %2$s, major id %2$s), instanceOf %3$s, owner %4$s, derivedFrom %5$s";
        mql("set context customdata 'Change Id' CA-1");
        assertEquals("0", run(program, "backupConnectionMapping", ebom));
        // A change id alone logs nothing while unified change is off.
        assertEquals(Arrays.asList(), messages());
        env("UNIFIED_CHANGE_COLLABORATION", "1");
        assertEquals("0", run(program, "backupConnectionMapping", ebom));
        // From the EBOM side, instanceOf is its to-end P2, owner is its from-end P1, and
        // derivedFrom is the projected VPM instance.
        assertEquals(Arrays.asList(String.format(event, "EBOM", ebom, "Part " + p2, "Part " + p1, "VPMInstance " + instance)), messages());
        assertEquals("0", run(program, "backupConnectionMapping", instance));
        // From the instance side the roles mirror: R2, R1 and the EBOM. The list holds only this
        // event, because the earlier one was already read.
        assertEquals(Arrays.asList(String.format(event, "VPMInstance", instance, "VPMReference " + r2, "VPMReference " + r1, "EBOM " + ebom)), messages());
        // An empty id fails with this message.
        assertEquals("relation id is null or empty", failure(program, "backupConnectionMapping", ""));
    }

    @Test
    public void revisionOrdersMustStayAlignedWithTheMappedSide() throws Exception
    {
        // P1 A is released, change controlled and visible in VPM, and maps R1 1; its revision B
        // keeps that mapping.
        String a = part("P1", "current", "Release", "Change Controlled", "True", "isVPMVisible", "TRUE");
        String r1 = reference("R1", "Change Controlled", "True", "isVPMVisible", "TRUE");
        connect(a, SPEC, r1);
        String b = mql("revise bus $1 to B", a);
        String check = "checkForRevisionOrdersAlignment";
        // With REVISION_ORDERS_CHECK_BEFORE_PROMOTE off, the check passes whatever the orders.
        assertEquals("0", run(ALIGN, check, b));
        env("REVISION_ORDERS_CHECK_BEFORE_PROMOTE", "1");
        assertEquals("0", run(ALIGN, check, a));
        // A is first in its order like R1 1, so it passes; B is second but still maps R1 1, so it
        // fails.
        assertEquals("1", run(ALIGN, check, b));
        assertEquals(Arrays.asList("Notice: The revision order of Part P1 B is not aligned with the revision order of its physical product VPMReference R1 1."), messages());
        mql("modify bus $1 current Release", b);
        String c = mql("revise bus $1 to C", b);
        mql("delete connection $1", select(c, "from[Part Specification]"));
        String r2 = mql("revise bus $1 to 2", r1);
        // C, third in its order, now maps R1 2, which is second in its own order, so it fails.
        connect(c, SPEC, r2);
        assertEquals("1", run(ALIGN, check, c));
        env("BACKGROUND_POLDWAY_SUPPORT", "1");
        // With BACKGROUND_POLDWAY_SUPPORT on, C is expected to pass while B still fails.
        assertEquals("0", run(ALIGN, check, c));
        assertEquals("1", run(ALIGN, check, b));
        String p9 = part("P9");
        connect(p9, SPEC, r2);
        // P9 A is first in its order, but it maps R1 2, which is second in its own.
        assertEquals("1", run(ALIGN, check, p9));
        assertEquals(Arrays.asList("Notice: The revision order of Part P1 B is not aligned with the revision order of its physical product VPMReference R1 1.",
                "Notice: The revision order of Part P9 A is not aligned with the revision order of its physical product VPMReference R1 2."), messages());
        env("UNIFIED_CHANGE_COLLABORATION", "1");
        // Under unified change, passing the same id twice passes, while passing B as the second
        // argument blocks the promotion of A.
        assertEquals("0", run(ALIGN, "blockIfExistingProductRevision", a, a));
        assertEquals("1", run(ALIGN, "blockIfExistingProductRevision", a, b));
        assertEquals(Arrays.asList("Notice: Part P1 A cannot be promoted: VPMReference R1 2 already has the same revision order."), messages());
        assertEquals("0", run(ALIGN, "blockIfExistingPartRevision", r1, r1));
        assertEquals("1", run(ALIGN, "blockIfExistingPartRevision", r1, r2));
        assertEquals(Arrays.asList("Notice: VPMReference R1 1 cannot be promoted: Part P1 B already has the same revision order."), messages());
    }

    @Test
    public void vpmControlMovesToACoreReferenceHeldByOneMappingOnly() throws Exception
    {
        String p1 = part("P1");
        String p2 = part("P2");
        String r1 = reference("R1");
        String rep1 = bus("VPMRepReference", "Rep1", "1");
        String rep2 = bus("VPMRepReference", "Rep2", "1", CONTROLLED, "TRUE");
        connect(r1, "VPMRepInstance", rep1);
        // R1 holds two representations, and only Rep2 is itself controlled.
        connect(r1, "VPMRepInstance", rep2);
        String spec1 = connect(p1, SPEC, r1);
        String spec2 = connect(p2, SPEC, r1);
        env("TOOBJECTID", r1);
        // P2 and P1 both map R1, so control can't move, and R1 stays uncontrolled.
        assertEquals(STILL_MAPPED, failure(TRANSFER, "transferVPMControl", p2, "-", spec2, SPEC));
        assertEquals(Arrays.asList("Warning: " + STILL_MAPPED), messages());
        // The context's vault is expected to be back at production even after a failure.
        assertEquals("production", context.getVault());
        assertEquals("", select(r1, "attribute[" + CONTROLLED + "]"));
        mql("delete connection $1", spec2);
        assertEquals("0", run(TRANSFER, "transferVPMControl", p1, "-", spec1, SPEC));
        // With only P1 left mapping R1, the transfer sets R1's control attribute.
        assertEquals("TRUE", select(r1, "attribute[" + CONTROLLED + "]"));
        env("EVENT", "Disconnect", "OBJECTID", r1, "CONNECTION", "To", "RELTYPE", SPEC);
        // Disconnecting the to-end of the mapping of a controlled R1 is refused, and the error
        // names the part P1.
        assertEquals("Disconnect is not allowed: Part P1 A is controlled by VPM.", failure(TRANSFER, "checkControl"));
        env("MX_OBJECTS_BEING_DELETED", r1);
        // The disconnect is allowed while R1 itself is being deleted.
        assertEquals("0", run(TRANSFER, "checkControl"));
        mql("set context customdata calledFromVPM false");
        // P1 still maps R1, so the reference is kept.
        assertEquals(STILL_MAPPED, failure(TRANSFER, "deleteVPMReference", p2, "-", spec2, SPEC));
        assertEquals("production", context.getVault());
        assertEquals("TRUE", select(r1, "exists"));
        mql("delete connection $1", spec1);
        assertEquals("0", run(TRANSFER, "deleteVPMReference", p1, "-", spec1, SPEC));
        assertEquals("FALSE", select(r1, "exists"));
        assertEquals("FALSE", select(rep1, "exists"));
        // Deleting R1 also removes Rep1 but keeps Rep2, which is controlled itself.
        assertEquals("TRUE", select(rep2, "exists"));
    }

    @Test
    public void controlTriggersWithNothingToDoEndTheirTransactionAndPutTheVaultBack() throws Exception
    {
        String p1 = part("P1", "Change Controlled", "True");
        String spec1 = connect(p1, SPEC, reference("R1"));
        String p2 = part("P2");
        String spec2 = connect(p2, SPEC, reference("R2"));
        for (String method : new String[] { "transferVPMControl", "deleteVPMReference" })
        {
            // A change-controlled part, and under an active change an uncontrolled one, give these
            // programs nothing to do; each run must still close its transaction and restore the
            // vault.
            assertFalse(leavesATransactionOpen(TRANSFER, method, p1, "-", spec1, SPEC));
            assertEquals("production", context.getVault());
            mql("set context customdata $1 $2", "Change Id", "CA-1");
            assertFalse(leavesATransactionOpen(TRANSFER, method, p2, "-", spec2, SPEC));
            // Removed so that the next method starts without an active change.
            context.removeFromCustomData("Change Id");
        }
    }

    @Test
    public void ebomEventsAreRefusedOnVPMControlledConnectionsAndDeniedProducts() throws Exception
    {
        phantomBom(reference("RA", CONTROLLED, "TRUE"));
        env("EVENT", "Delete");
        // RA is controlled and the EBOM is projected under it, so deleting the EBOM is refused,
        // naming its child PC.
        assertEquals("Delete is not allowed on the connection to Part PC A: it is controlled by VPM.", failure(EBOM, "mxMain"));
        frozenProductBom();
        // P5's EBOM passes until access rules are enforced on its mapped R5, whose frozen state
        // denies modify.
        assertEquals("0", run(EBOM, "mxMain"));
        env("ENFORCE_CHECK_ACCESS_RULES_ON_MAPPED_OBJECT", "1");
        assertEquals(DENIED, failure(EBOM, "mxMain"));
        assertEquals(Arrays.asList("Error: Delete is not allowed on the connection to Part PC A: it is controlled by VPM.", "Error: " + DENIED), messages());
        env("EVENT", "ModifyAttribute");
        // mxMain is expected to refuse only the Delete event here.
        assertEquals("0", run(EBOM, "mxMain"));
    }

    @Test
    public void attributeModificationsOfEBOMConnectionsAreVerified() throws Exception
    {
        String ra = reference("RA");
        phantomBom(ra);
        env("EVENT", "ModifyAttribute", "ATTRNAME", "Quantity", "NEWATTRVALUE", "3");
        // Quantity 3 is not a multiple of the phantom multiplier 2, which comes from RP being
        // instantiated twice under RA; 4 is a multiple, so it passes.
        assertEquals("The quantity of Part PC A must be a multiple of 2, the number of instances of its phantom parent in VPM.",
                failure(EBOM, "verifyAttributeModification"));
        env("NEWATTRVALUE", "4");
        assertEquals("0", run(EBOM, "verifyAttributeModification"));
        // Once RA is controlled, any Quantity change is refused, even one that is a valid
        // multiple.
        mql("modify bus $1 $2 TRUE", ra, CONTROLLED);
        assertEquals("The attribute Quantity of the connection to Part PC A is controlled by VPM and cannot be modified.",
                failure(EBOM, "verifyAttributeModification"));
        frozenProductBom();
        assertEquals("0", run(EBOM, "verifyAttributeModification"));
        env("ENFORCE_CHECK_ACCESS_RULES_ON_MAPPED_OBJECT", "1");
        assertEquals(DENIED, failure(EBOM, "verifyAttributeModification"));
        env("ATTRNAME", "isVPMVisible", "NEWATTRVALUE", "TRUE");
        // isVPMVisible may only be set toward a part visible in VPM, and P6 is not one.
        assertEquals("The attribute isVPMVisible cannot be set on the connection to Part P6 A: that part is not visible in VPM.",
                failure(EBOM, "verifyAttributeModification"));
        env("EVENT", "Delete");
        // This method does not check a Delete event.
        assertEquals("0", run(EBOM, "verifyAttributeModification"));
    }

    @Test
    public void newEBOMConnectionsAreHiddenFromVPMOrRefused() throws Exception
    {
        String ra = reference("RA", CONTROLLED, "TRUE");
        String pa = phantomBom(ra);
        String pd = part("PD");
        String hidden = connect(pa, "EBOM", pd, "isVPMVisible", "TRUE");
        env("EVENT", "Create", "RELID", hidden);
        assertEquals("0", run(EBOM, "setVPMVisible"));
        // A new EBOM under a part mapped to the controlled RA is hidden from VPM.
        assertEquals("FALSE", attributeOf(hidden, "isVPMVisible"));
        assertEquals("0", run(EBOM, "setIsVPMVisible"));
        String clone = part("PE");
        connect(clone, SPEC, ra);
        // PE maps the same RA but is recorded as cloned from PA, so its new EBOM keeps
        // isVPMVisible.
        mql("modify bus $1 add history clone comment $2", clone, "cloned from: Part PA A");
        String kept = connect(clone, "EBOM", pd, "isVPMVisible", "TRUE");
        env("RELID", kept, "FROMOBJECTID", clone);
        assertEquals("0", run(EBOM, "setVPMVisible"));
        assertEquals("TRUE", attributeOf(kept, "isVPMVisible"));
        String pf = part("PF");
        connect(pf, SPEC, reference("RF", "PLMEntity.V_usage", "3DPart"));
        env("FROMOBJECTID", pf);
        // A part mapped to a reference whose usage is 3DPart can't take a new EBOM.
        assertEquals("Create is not allowed on PF A: it is mapped to a 3D part.", failure(EBOM, "checkProductType"));
        String pg = part("PG");
        connect(pg, SPEC, bus("CAD Drawing", "D1", "A"));
        env("FROMOBJECTID", pg, "TOOBJECTID", pa);
        assertEquals("Create is not allowed: Part PA A is already mapped and Part PG A is specified by a CAD model.",
                failure(EBOM, "checkProductType"));
        env("TOOBJECTID", pd);
        // The same CAD-specified PG may take the unmapped child PD.
        assertEquals("0", run(EBOM, "checkProductType"));
    }

    @Test
    public void ebomProjectionIsCopiedOnceOntoTheNextRevision() throws Exception
    {
        String p1 = part("P1");
        String ebom = connect(p1, "EBOM", part("P2"));
        String instance = connect(reference("R1"), "VPMInstance", reference("R2"));
        // The projection connection carries a plain Note and the original instance id, so the test
        // can check which values the copy keeps.
        mql("modify connection $1 Note kept VPLMInteg-OriginalInstancePhysicalId $2", project(ebom, instance), instance);
        String next = mql("revise bus $1 to B", p1);
        String program = "VPLMIntegCopyEBOMProjection";
        String projection = "from[EBOM].frommid[VPLMInteg-VPLMProjection]";
        // An empty id returns an empty result and copies nothing.
        assertEquals("", run(program, "copyEBOMProjection", ""));
        assertEquals("", select(next, projection));
        run(program, "copyEBOMProjection", p1);
        String copy = select(next, projection);
        assertEquals(instance, mql("print connection $1 select torel dump", copy));
        assertEquals("kept", attributeOf(copy, "Note"));
        // The copy points to the same VPM instance and keeps Note, but not the original instance
        // id.
        assertEquals("", attributeOf(copy, "VPLMInteg-OriginalInstancePhysicalId"));
        project(connect(p1, "EBOM", part("P3")), instance);
        run(program, "copyEBOMProjection", p1);
        // A second EBOM on P1, projected onto the same instance, adds no further copy on the next
        // revision.
        assertEquals(copy, select(next, projection));
    }

    /** Runs the program as JPO.invoke does, with no transaction active; whether it left one open. */
    private boolean leavesATransactionOpen(String program, String method, String... args) throws Exception
    {
        JPO.invoke(context, program, null, method, args);
        return context.isTransactionActive();
    }

    /**
     * PA (mapped to ra) -EBOM-> PC, projected onto RP -> RC, RP a phantom instantiated twice
     * under ra; sets RELID and FROMOBJECTID to that EBOM connection and PA. Returns PA.
     */
    private String phantomBom(String ra) throws Exception
    {
        String pa = part("PA");
        String ebom = connect(pa, "EBOM", part("PC"), "Quantity", "2");
        // RP is flagged as a phantom, and the two VPMInstance connections from ra give it the
        // multiplier 2 that Quantity must be a multiple of.
        String rp = reference("RP", "PLMReference.V_isPhantom", "TRUE");
        connect(pa, SPEC, ra);
        connect(ra, "VPMInstance", rp);
        connect(ra, "VPMInstance", rp);
        project(ebom, connect(rp, "VPMInstance", reference("RC")));
        // The EBOM trigger programs read these entries for the connection and its from-end.
        env("RELID", ebom, "FROMOBJECTID", pa);
        return pa;
    }

    /**
     * P5, mapped to R5 whose state denies modify, -EBOM (visible in VPM)-> the local P6; sets
     * RELID and FROMOBJECTID to that connection and P5.
     */
    private void frozenProductBom() throws Exception
    {
        String p5 = part("P5");
        connect(p5, SPEC, bus("VPMReference", "R5", "1", "policy", "VPLM_SMB_Definition", "current", "FROZEN"));
        env("RELID", connect(p5, "EBOM", part("P6"), "isVPMVisible", "TRUE"), "FROMOBJECTID", p5);
    }
}
