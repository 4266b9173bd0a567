/*
 * Runs the screen and command programs through MQL against a server built fresh for each test, and
 * checks the strings they return, the attributes and history they write, and the messages they
 * raise. Each test builds its parts, references and connections with the fixture helpers, then
 * calls a program method with -map or positional arguments. Several tests change env values or
 * data between two identical calls, so the same call is seen with both outcomes.
 */
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/**
 * Jobs 12 to 17: the screens and commands.
 */
public class ScreensAndCommandsTest extends ServerFixture
{
    private static final String ACCESS = "VPLMIntegCheckCommandAccess";
    private static final String MIGRATION = "VPLMIntegUnifiedChangeCollabMigration";
    /**
     * Read back with select() to see whether migration or repair marked an object; an object left
     * unmarked reads as the empty string.
     */
    private static final String COLLABORATED = "attribute[VPLMInteg-ChangeCollaborated]";

    @Test
    public void cadStructureIsOfferedOnlyWhenNoVPMReferenceSpecifiesThePartOrAChild() throws Exception
    {
        String p1 = part("P1");
        String p2 = part("P2");
        String p3 = part("P3");
        connect(p1, "EBOM", p2);
        connect(p2, "EBOM", p3);
        // Only P1 is specified by a reference so far, so P1 is refused and P2, whose child P3 has
        // no reference yet, is allowed.
        connect(p1, "Part Specification", reference("R1"));
        // isVPMUser gives false for this part both with and without hideRMBCommands in the map.
        assertEquals("false", run(ACCESS, "isVPMUser", "-map", "hideRMBCommands=true", "objectId=" + p1));
        assertEquals("false", run(ACCESS, "isVPMUser", "-map", "objectId=" + p1));
        assertEquals("false", run(ACCESS, "allowCreatCADStructure", "-map", "objectId=" + p1));
        assertEquals("true", run(ACCESS, "allowCreatCADStructure", "-map", "objectId=" + p2));
        // Giving the child P3 a reference withdraws the offer on P2, so the check looks below the
        // part as well as at it.
        connect(p3, "Part Specification", reference("R3"));
        assertEquals("false", run(ACCESS, "allowCreatCADStructure", "-map", "objectId=" + p2));
    }

    @Test
    public void vpmControlledValueIsFalseWhenADuplicateInTheCloneChainControlsIt() throws Exception
    {
        String p1 = part("P1");
        String p4 = part("P4");
        String r1 = reference("R1", "PLMReference.V_isVPLMControlled", "TRUE");
        connect(p1, "Part Specification", r1);
        connect(p4, "Part Specification", r1);
        // This history entry names P1 as the source of P4, so P4 is the duplicate in the chain: it
        // reads FALSE while P1 keeps TRUE from the shared reference R1.
        mql("modify bus $1 add history clone comment $2", p4, "cloned from: Part P1 A");
        String field = "VPLMIntegFieldValues";
        assertEquals("TRUE", run(field, "getAttrVPMControlledValue", "-map", "requestMap.objectId=" + p1));
        assertEquals("FALSE", run(field, "getAttrVPMControlledValue", "-map", "requestMap.objectId=" + p4));
        // A part with no specifying reference yields the empty string.
        assertEquals("", run(field, "getAttrVPMControlledValue", "-map", "requestMap.objectId=" + part("P2")));
    }

    @Test
    public void isVPMVisibleIsWrittenAndReadOneValueARow() throws Exception
    {
        String p2 = part("P2");
        String first = connect(part("P1"), "EBOM", p2);
        String second = connect(p2, "EBOM", part("P3"), "isVPMVisible", "TRUE");
        String program = "VPLMIntegUpdateIsVPMVisible";
        assertEquals("true", run(program, "updateIsVPMVisible", "-map", "paramMap.relId=" + first, "paramMap.New Value=FALSE"));
        assertEquals("FALSE", attributeOf(first, "isVPMVisible"));
        // The middle row has an empty connection id and yields an empty value, which keeps the
        // list aligned with the rows: [FALSE, , TRUE].
        assertEquals("[FALSE, , TRUE]", run(program, "getIsVPMVisible", "-map",
                "objectList.0.id[connection]=" + first, "objectList.1.id[connection]=", "objectList.2.id[connection]=" + second));
    }

    @Test
    public void cloneHistoryNamesTheSourceOnTheNewObject() throws Exception
    {
        part("P1");
        String p4 = part("P4");
        // The env names the source by type, name and revision, and the new object by NEWNAME and
        // NEWREV.
        env("TYPE", "Part", "NAME", "P1", "REVISION", "A", "NEWNAME", "P4", "NEWREV", "A");
        assertEquals("0", run("VPLMIntegSetVPMCloneHistory", "mxMain"));
        assertEquals("clone - user: admin - comment: cloned from: Part P1 A", select(p4, "history"));
        env("NEWNAME", "P9");
        // No P9 exists, so the program returns 1 and writes nothing.
        assertEquals("1", run("VPLMIntegSetVPMCloneHistory", "mxMain"));
        // Opens a transaction; the runs below happen inside it.
        context.start(true);
        assertEquals("1", run("VPLMIntegSetVPMCloneHistory", "mxMain"));
        env("NEWNAME", "P4");
        assertEquals("0", run("VPLMIntegSetVPMCloneHistory", "mxMain"));
        // Aborting rolls back the second clone entry written by the run just before, so only the
        // first entry remains.
        context.abort();
        assertEquals("clone - user: admin - comment: cloned from: Part P1 A", select(p4, "history"));
    }

    @Test
    public void migrationAndRepairCollaborateTheChangeControlledObjects() throws Exception
    {
        String p2 = part("P2", "Change Controlled", "True");
        String ca = bus("Change Action", "CA1", "1");
        connect(ca, "Change Affected Item", p2);
        // An id with no object fails with 1 before anything is written.
        assertEquals("1", run(MIGRATION, "executeMigration", "true", "99.0.0.0"));
        assertEquals("0", run(MIGRATION, "executeMigration", "true", ca));
        assertEquals("TRUE", select(p2, COLLABORATED));
        String p3 = part("P3");
        String r1 = reference("R1");
        // Arguments that are not one &-joined id list fail with 1.
        assertEquals("1", run(MIGRATION, "repairChangeControlledObjects", "a", "b"));
        // The ids go in one argument joined with &; the part and the reference are marked, but the
        // change action is not.
        assertEquals("0", run(MIGRATION, "repairChangeControlledObjects", p3 + "&" + r1 + "&" + ca));
        assertEquals("TRUE", select(p3, COLLABORATED));
        assertEquals("TRUE", select(r1, COLLABORATED));
        assertEquals("", select(ca, COLLABORATED));
    }

    @Test
    public void changeActionPromotionIsBlockedUntilItsObjectsAreCollaborated() throws Exception
    {
        String p2 = part("P2", "Change Controlled", "True");
        String ca = bus("Change Action", "CA1", "1");
        connect(ca, "Change Affected Item", p2);
        String trigger = "VPLMIntegChangeActionCollaborationCheckTrigger";
        // Without UNIFIED_CHANGE_COLLABORATION in the env the check passes even though P2 is not
        // collaborated.
        assertEquals("0", run(trigger, "isChangeActionCollaborated", ca));
        env("UNIFIED_CHANGE_COLLABORATION", "1");
        assertEquals("1", run(trigger, "isChangeActionCollaborated", ca));
        assertEquals(Arrays.asList("Error: The change action cannot be promoted: some of its change-controlled objects are not collaborated."), messages());
        // Setting the attribute directly is enough for the check to pass.
        mql("modify bus $1 $2 TRUE", p2, "VPLMInteg-ChangeCollaborated");
        assertEquals("0", run(trigger, "isChangeActionCollaborated", ca));
    }
}
