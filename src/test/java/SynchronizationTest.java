/*
 * Drives the synchronization programs through MQL, or one of them through a direct JPO call, and
 * checks what each run reports. A run leaves one "Sync:" message naming the engine, root id, depth
 * and visited objects, and can return a COLLAB_REPORT map with detailed, short and error lists.
 * Tests set env values such as EVENT or NEXTSTATE, run mxMain or a named method several times,
 * then read messages() once. That list holds every run since the last read, in call order, so runs
 * that sync nothing are seen only by their absence. ODT runs may also write an XML result file,
 * which the test reads and deletes.
 */
import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import matrix.db.JPO;

import org.junit.Test;

/**
 * Jobs 5 to 11: the synchronization programs, seen through the "Sync: ..." message of the
 * synchronizer stand-in (engine, root, depth, objects visited) or the report they return.
 */
public class SynchronizationTest extends ServerFixture
{
    /**
     * Report for a root id with no object: the detailed and short lists stay empty and only the
     * error is filled. Both sync programs return it.
     */
    private static final String MISSING = "{COLLAB_REPORT={DETAILED_REPORT=[], SHORT_REPORT=[], ERROR_MESSAGES=[The root object 99.0.0.0 does not exist]}}";

    @Test
    public void syncWithMatrixRunsTheVplmEngineFromAMapATriggerOrOdt() throws Exception
    {
        String part = part("P1");
        connect(part, "EBOM", part("P2"));
        String program = "VPLMIntegSyncWithMatrix";
        // Depth 0 visits only the root, so the EBOM child P2 is left out.
        assertEquals("{COLLAB_REPORT={DETAILED_REPORT=[Part P1 A: not mapped], SHORT_REPORT=[Part P1 A], ERROR_MESSAGES=[]}}",
                     run(program, "execute", "-map", "ROOTID=" + part, "SYNC_DEPTH=0"));
        // mxMain takes the root, a role and the settings joined with &; SYNC_DEPTH=1 reaches P2
        // through EBOM.
        run(program, "mxMain", part, "role", "SYNC_DEPTH=1&SYNC_AND_TRANSFER=No&ODTMODE=false");
        // The ODT form takes a path that ends in the id, and depth -1 visits the whole structure.
        run(program, "executeFromODT", "vplm/ref/" + part, "-1", "ctx", "No");
        assertEquals(Arrays.asList("Sync: VPLM synchronization of " + part + " to depth 0 visited: Part P1 A",
                                   "Sync: VPLM synchronization of " + part + " to depth 1 visited: Part P1 A; Part P2 A",
                                   "Sync: VPLM synchronization of " + part + " to depth -1 visited: Part P1 A; Part P2 A"),
                     messages());
        // A missing root is returned as a report rather than raised as a failure.
        assertEquals(MISSING, run(program, "execute", "99.0.0.0", "role", "SYNC_DEPTH=1&SYNC_AND_TRANSFER=No&ODTMODE=false"));
    }

    @Test
    public void syncWithVplmRunsTheMatrixEngineAndWritesTheOdtResult() throws Exception
    {
        String part = part("P1");
        String program = "VPLMIntegSyncWithVPLM";
        run(program, "execute", "-map", "ROOTID=" + part, "SYNC_DEPTH=1");
        // With no file name and flag, this run writes no ODT file.
        run(program, "executeFromODT", part, "0", "ctx", "No");
        run(program, "executeFromODT", part, "-1", "ctx", "No", "odt-ok.xml", "true");
        assertEquals(Arrays.asList("Sync: MATRIX synchronization of " + part + " to depth 1 visited: Part P1 A",
                                   "Sync: MATRIX synchronization of " + part + " to depth 0 visited: Part P1 A",
                                   "Sync: MATRIX synchronization of " + part + " to depth -1 visited: Part P1 A"),
                     messages());
        // VAL holds the report entries, each followed by a comma, and the status is SUCCEEDED.
        assertEquals(odt("Part P1 A,Part P1 A: not mapped,", "SUCCEEDED"), readAndDelete("odt-ok.xml"));
        assertEquals(MISSING, run(program, "executeFromODT", "99.0.0.0", "-1", "ctx", "No", "odt-ko.xml", "true"));
        // A failed run writes the error text with status FAILED.
        assertEquals(odt("The root object 99.0.0.0 does not exist", "FAILED"), readAndDelete("odt-ko.xml"));
        // The two mapping methods return the type, policy and one attribute value used for each
        // direction.
        assertEquals("{Change Controlled=False, TYPE_NAME=VPMReference, POLICY_NAME=VPLM_SMB_Definition}", run(program, "setJPOMappingFromODT"));
        assertEquals("{RELEASE_PHASE=Development, TYPE_NAME=Part, POLICY_NAME=EC Part}", run(program, "setVPLMToMxJPOMappingFromODT"));
    }

    @Test
    public void bomSynchronizeReturnsEachReportAsVectors() throws Exception
    {
        String part = part("P1");
        Map<?, ?> toVpm = bomReport("synchronizeFromMatrixToVPM", part);
        assertEquals(Arrays.asList("Sync: MATRIX synchronization of " + part + " to depth 1 visited: Part P1 A"), messages());
        assertEquals("{ERROR_MESSAGES=[], DETAILED_REPORT=[Part P1 A: not mapped], SHORT_REPORT=[Part P1 A]}", toVpm.toString());
        Map<?, ?> toMatrix = bomReport("synchronizeFromVPMToMatrix", "99.0.0.0");
        assertEquals("[The root object 99.0.0.0 does not exist]", toMatrix.get("ERROR_MESSAGES").toString());
        for (Map<?, ?> report : Arrays.asList(toVpm, toMatrix))
        {
            for (Object list : report.values())
            {
                // Each list in both reports, including empty ones, is a Vector.
                assertEquals(Vector.class, list.getClass());
            }
        }
    }

    @Test
    public void automationFromEnterpriseFiltersTheEventAndSyncsTheRightObject() throws Exception
    {
        String part = part("P1");
        // Revising P1 gives revision B, whose id is kept to match the second sync below.
        String next = mql("revise bus $1 to B", part);
        String program = "emxVPMSyncAutomationFromEnterprise";
        env("EVENT", "Promote", "OBJECTID", part);
        assertEquals("0", run(program, "mxMain", "Development", "EBOM"));
        assertEquals("0", run(program, "mxMain", "EC Part,Development", "EBOM"));
        env("EVENT", "Revision", "USER", "User Agent", "APPREALUSER", "bob");
        assertEquals("0", run(program, "mxMain", "Development", "EBOM"));
        // Running as User Agent with APPREALUSER set does not leave the context switched to
        // another user.
        assertEquals("admin", context.getUser());
        env("EVENT", "Connect", "CONNECTION", "From", "POLICY", "EC Part", "RELTYPE", "Part Specification");
        assertEquals("0", run(program, "mxMain", "Development", "EBOM"));
        env("RELTYPE", "EBOM");
        assertEquals("0", run(program, "mxMain", "Development", "EBOM"));
        // The five runs all return 0, but only three sync, and the middle sync is of revision B
        // rather than the OBJECTID part.
        assertEquals(Arrays.asList("Sync: MATRIX synchronization of " + part + " to depth 1 visited: Part P1 A",
                                   "Sync: MATRIX synchronization of " + next + " to depth 1 visited: Part P1 B",
                                   "Sync: MATRIX synchronization of " + part + " to depth 1 visited: Part P1 A"),
                     messages());
    }

    @Test
    public void ecoWrapperSyncsASpecifiedProductReferenceOnRelease() throws Exception
    {
        String product = bus("ENOSTProductReference", "E1", "1");
        String reference = reference("R1");
        String part = part("P1");
        connect(part, "Part Specification", product);
        connect(part, "Part Specification", reference);
        String program = "VPLMIntegSyncWithMatrixWrapperForECO";
        env("NEXTSTATE", "RELEASED");
        // Only the product reference specified by a part syncs on RELEASED; the plain reference
        // and the FROZEN run do not.
        assertEquals("0", run(program, "mxMain", product));
        assertEquals("0", run(program, "mxMain", reference));
        env("NEXTSTATE", "FROZEN");
        assertEquals("0", run(program, "mxMain", product));
        assertEquals(Arrays.asList("Sync: VPLM synchronization of " + product + " to depth 1 visited: ENOSTProductReference E1 1"), messages());
    }

    @Test
    public void configPartSyncsItsWholeStructureOnRelease() throws Exception
    {
        String reference = reference("R1");
        connect(part("P1"), "Part Specification", reference);
        String program = "VPLMIntegConfigPartSyncOnRelease";
        env("NEXTSTATE", "Released");
        // R1 is specified by P1 and syncs to depth -1; R2, which no part specifies, does not.
        assertEquals("0", run(program, "mxMain", reference));
        assertEquals("0", run(program, "mxMain", reference("R2")));
        env("NEXTSTATE", "FROZEN");
        // NEXTSTATE FROZEN gives no sync.
        assertEquals("0", run(program, "mxMain", reference));
        assertEquals(Arrays.asList("Sync: VPLM synchronization of " + reference + " to depth -1 visited: VPMReference R1 1"), messages());
    }

    @Test
    public void designReleaseCollaboratesAVisibleSpecifiedReference() throws Exception
    {
        String reference = reference("R1", "isVPMVisible", "TRUE");
        connect(part("P1"), "Part Specification", reference);
        String program = "VPLMIntegCollaborateObjectOnRelease";
        String method = "collaborateOnDesignRelease";
        assertEquals("0", run(program, method, reference, "FROZEN", "RELEASED"));
        env("AUTOMATIC_COLLABORATION_ON_DESIGN_RELEASE", "1");
        assertEquals("0", run(program, method, reference, "FROZEN", "RELEASED"));
        assertEquals("0", run(program, method, reference, "IN_WORK", "FROZEN"));
        env("UNIFIED_CHANGE_COLLABORATION", "1");
        mql("modify bus $1 $2 $3", reference, "Change Controlled", "True");
        assertEquals("0", run(program, method, reference, "FROZEN", "RELEASED"));
        // Of the four runs, only one syncs.
        assertEquals(Arrays.asList("Sync: VPLM synchronization of " + reference + " to depth 1 visited: VPMReference R1 1"), messages());
        // Without the two state arguments the run returns 1 and raises the index error as a
        // Notice.
        assertEquals("1", run(program, method, reference));
        assertEquals(Arrays.asList("Notice: Index 1 out of bounds for length 1"), messages());
    }

    /** The COLLAB_REPORT of BOMVPLMSynchronize's method, run at depth 1 from the root. */
    private Map<?, ?> bomReport(String method, String root) throws Exception
    {
        // JPO.packArgs carries the table to the method, which reads ROOTID and SYNC_DEPTH from it.
        Hashtable<String, String> table = new Hashtable<String, String>();
        table.put("ROOTID", root);
        table.put("SYNC_DEPTH", "1");
        Map<?, ?> results = JPO.invoke(context, "VPLMIntegBOMVPLMSynchronize", null, method, JPO.packArgs(table), Map.class);
        return (Map<?, ?>) results.get("COLLAB_REPORT");
    }

    private static String odt(String value, String status)
    {
        // Builds the expected ODT XML, byte for byte, with VAL holding the value and the status
        // written on GLOBALREPORT.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><PROCRESULT><OUTPUT NAME=\"out\"><VAL>" + value
               + "</VAL></OUTPUT><GLOBALREPORT STATUS=\"" + status + "\"/></PROCRESULT>";
    }

    private static String readAndDelete(String file) throws Exception
    {
        // ADL_ODT_TMP is read from the environment of the test process, not from the MQL env set
        // by env().
        Path path = Paths.get(System.getenv("ADL_ODT_TMP"), file);
        String xml = Files.readString(path);
        // Deleting the file means a later run must write it anew for the next read to find it.
        Files.delete(path);
        return xml;
    }
}
