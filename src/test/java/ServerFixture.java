import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MqlUtil;

import java.util.List;

import matrix.db.Context;

import org.junit.Before;

/**
 * A fresh stand-in server for each test, with the types and policies the jobs use, and helpers
 * that build data and run programs through MQL, as the server does.
 */
public abstract class ServerFixture
{
    /**
     * Applied to each new Context before a test. VPMReference and ENOSTProductReference derive
     * from PLMCoreReference, so checks on the parent type cover them too. Each policy names its
     * own release state through state_Release: Release for EC Part, RELEASED for
     * VPLM_SMB_Definition.
     */
    private static final String[] SCHEMA = {
        "add type Part",
        "add type PLMCoreReference",
        "add type VPMReference derived PLMCoreReference",
        "add type ENOSTProductReference derived VPMReference",
        "add type VPMRepReference derived PLMCoreReference",
        "add type VPMInstance derived PLMCoreInstance",
        "add type VPMRepInstance derived PLMCoreInstance",
        "add type 'CAD Drawing' derived 'CAD Model'",
        "add policy 'EC Part' state Preliminary state Review state Release state Obsolete property state_Release value Release property state_Obsolete value Obsolete",
        "add policy VPLM_SMB_Definition state IN_WORK state FROZEN access read,show state RELEASED property state_Release value RELEASED",
    };

    protected Context context;

    @Before
    public void createServer() throws Exception
    {
        // A new Context per test, so no objects, env values or messages carry over from one test
        // to the next.
        context = new Context();
        for (String command : SCHEMA)
        {
            mql(command);
        }
    }

    protected String mql(String command, String... args) throws FrameworkException
    {
        return MqlUtil.mqlCommand(context, command, args);
    }

    /** Runs the command with " $1 $2 ..." appended, one a value. */
    private String mqlWith(String command, String... values) throws FrameworkException
    {
        StringBuilder bound = new StringBuilder(command);
        // For example, mqlWith("add bus", "Part", "P1", "A") runs "add bus $1 $2 $3" with those
        // three values; no values appends nothing.
        for (int i = 1; i <= values.length; i++)
        {
            bound.append(" $").append(i);
        }
        return mql(bound.toString(), values);
    }

    /** Creates an object: TYPE NAME REVISION, then [policy P] [current S] [ATTR VALUE]... */
    protected String bus(String... typeNameRevisionAndMore) throws FrameworkException
    {
        return mqlWith("add bus", typeNameRevisionAndMore);
    }

    /** A Part of policy EC Part, with [ATTR VALUE]... */
    protected String part(String name, String... attributes) throws FrameworkException
    {
        // The revision is always "A" and the policy always EC Part; attribute pairs come after the
        // policy.
        return bus(join(new String[] { "Part", name, "A", "policy", "EC Part" }, attributes));
    }

    /** A VPMReference of policy VPLM_SMB_Definition, with [ATTR VALUE]... */
    protected String reference(String name, String... attributes) throws FrameworkException
    {
        // The revision is always "1".
        return bus(join(new String[] { "VPMReference", name, "1", "policy", "VPLM_SMB_Definition" }, attributes));
    }

    /** Connects two objects with a connection of type rel, then [ATTR VALUE]... */
    protected String connect(String from, String rel, String to, String... attributes) throws FrameworkException
    {
        return mqlWith("connect bus", join(new String[] { from, "relationship", rel, "to", to }, attributes));
    }

    /** Projects connection from onto connection to. */
    protected String project(String from, String to) throws FrameworkException
    {
        return mql("add connection VPLMInteg-VPLMProjection fromrel $1 torel $2", from, to);
    }

    /** Sets env NAME VALUE pairs. */
    protected void env(String... namesAndValues) throws FrameworkException
    {
        // Names and values must come in pairs; with an odd count the last name reads past the end
        // and throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < namesAndValues.length; i += 2)
        {
            mql("set env $1 $2", namesAndValues[i], namesAndValues[i + 1]);
        }
    }

    /** execute program NAME -method M ARGS... (ARGS may start with -map or -table). */
    protected String run(String program, String method, String... args) throws FrameworkException
    {
        // Program and method come first, then the caller's arguments unchanged, so "-map" is
        // followed by its key=value items.
        return mqlWith("execute program", join(new String[] { program, "-method", method }, args));
    }

    /** The message of the failure of run(program, method, args). */
    protected String failure(String program, String method, String... args)
    {
        try
        {
            // The "returned " prefix lets a test tell a normal result from an error message.
            return "returned " + run(program, method, args);
        }
        catch (FrameworkException e)
        {
            return e.getMessage();
        }
    }

    /** The value of the select on the object (FALSE for "exists" of a missing one). */
    protected String select(String id, String select) throws FrameworkException
    {
        // With dump only the selected value is printed, which is what the tests compare.
        return mql("print bus $1 select $2 dump", id, select);
    }

    /** The value of the connection's attribute. */
    protected String attributeOf(String connection, String name) throws FrameworkException
    {
        return mql("print connection $1 select $2 dump", connection, "attribute[" + name + "]");
    }

    /** The messages raised since the last call, as "Kind: text". */
    protected List<String> messages()
    {
        return context.takeMessages();
    }

    private static String[] join(String[] first, String[] more)
    {
        // The first array's items come first; either array may be empty, and the result is always
        // a new array.
        String[] all = new String[first.length + more.length];
        System.arraycopy(first, 0, all, 0, first.length);
        System.arraycopy(more, 0, all, first.length, more.length);
        return all;
    }
}
