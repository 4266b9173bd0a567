/*
 * Part of the stand-in server (stubs/): the subset of MQL that the programs, the integration
 * library and the shell send, run on the Context's in-memory database.
 */
package matrix.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;

import matrix.util.MatrixException;

/**
 * Runs one command string against the Context's in-memory Db and returns the text result. The
 * string is split into words, with quotes grouping words and $n replaced by bound arguments. Each
 * call to execute builds a fresh instance whose cursor `at` over those words is consumed by next,
 * at, expect and rest. The first words choose the handler, which reads or changes types, policies,
 * business objects, connections, the environment, the context or messages. A program run through
 * execute program gets its -map or -table pairs nested into maps and MapList rows, and is packed
 * by JPO.packArgs.
 */
public class Mql
{
    private final Context context;
    private final Db db;
    private final List<String> words;
    private int at;

    private Mql(Context context, List<String> words)
    {
        this.context = context;
        this.db = context.db;
        this.words = words;
    }

    /**
     * Runs one command and returns its text result ("" for none). $1..$n are replaced by the
     * bound arguments, each as one word.
     */
    public static String execute(Context context, String command, String... args) throws FrameworkException
    {
        List<String> words = words(command, args);
        return words.isEmpty() ? "" : new Mql(context, words).run();
    }

    /** Splits on blanks; '...' and "..." group words; a trailing ';' is dropped. */
    private static List<String> words(String command, String[] args) throws FrameworkException
    {
        String text = command.trim();
        if (text.endsWith(";"))
        {
            text = text.substring(0, text.length() - 1);
        }
        List<String> words = new ArrayList<String>();
        int i = 0;
        while (i < text.length())
        {
            char c = text.charAt(i);
            int end;
            if (Character.isWhitespace(c))
            {
                i++;
                continue;
            }
            if (c == '\'' || c == '"')
            {
                end = text.indexOf(c, i + 1);
                if (end < 0)
                {
                    throw new FrameworkException("unclosed quote in: " + command);
                }
                words.add(text.substring(i + 1, end));
                i = end + 1;
                continue;
            }
            for (end = i; end < text.length() && !Character.isWhitespace(text.charAt(end)); end++)
            {
            }
            String word = text.substring(i, end);
            if (word.matches("\\$\\d+"))
            {
                int n = Integer.parseInt(word.substring(1));
                if (args == null || n < 1 || n > args.length)
                {
                    throw new FrameworkException("no value bound to " + word + " in: " + command);
                }
                word = args[n - 1] == null ? "" : args[n - 1];
            }
            words.add(word);
            i = end;
        }
        return words;
    }

    private boolean more()
    {
        return at < words.size();
    }

    private String next() throws FrameworkException
    {
        if (!more())
        {
            throw new FrameworkException("incomplete command: " + String.join(" ", words));
        }
        return words.get(at++);
    }

    /** Consumes the keyword when it is the next word. */
    private boolean at(String keyword)
    {
        if (more() && words.get(at).equalsIgnoreCase(keyword))
        {
            at++;
            return true;
        }
        return false;
    }

    private void expect(String keyword) throws FrameworkException
    {
        if (!at(keyword))
        {
            throw new FrameworkException("'" + keyword + "' expected in: " + String.join(" ", words));
        }
    }

    private String rest()
    {
        String text = String.join(" ", words.subList(at, words.size()));
        at = words.size();
        return text;
    }

    private String run() throws FrameworkException
    {
        String verb = next().toLowerCase();
        String noun = verb.equals("error") || verb.equals("notice") || verb.equals("warning") ? "" : next().toLowerCase();
        switch (verb + " " + noun)
        {
        case "add type":
            String type = next();
            db.types.put(type, at("derived") ? next() : "");
            return "";
        case "list type":
            type = next();
            return db.types.containsKey(type) ? type : "";
        case "add policy":
            addPolicy();
            return "";
        case "add bus":
            return addBus();
        case "modify bus":
            modifyBus();
            return "";
        case "revise bus":
            return revise();
        case "delete bus":
            delete(bus().id);
            return "";
        case "connect bus":
            Db.Bus from = bus();
            expect("relationship");
            String relType = next();
            expect("to");
            return connect(relType, from.id, bus().id);
        case "add connection":
            relType = next();
            String fromId = at("fromrel") ? rel(next()).id : expectBus("from");
            return connect(relType, fromId, at("torel") ? rel(next()).id : expectBus("to"));
        case "modify connection":
            attributes(rel(next()));
            return "";
        case "delete connection":
            delete(rel(next()).id);
            return "";
        case "print bus":
        case "print connection":
        case "print policy":
        case "print person":
        case "print type":
            return print(noun);
        case "evaluate expression":
            return evaluate();
        case "temp query":
            return query();
        case "set env":
            context.env.put(next(), rest());
            return "";
        case "unset env":
            context.env.remove(next());
            return "";
        case "get env":
            String name = next();
            String value = context.env.containsKey(name) ? context.env.get(name) : System.getenv(name);
            return value == null ? "" : value;
        case "set context":
            setContext();
            return "";
        case "error ":
        case "notice ":
        case "warning ":
            context.addMessage(Character.toUpperCase(verb.charAt(0)) + verb.substring(1), rest());
            return "";
        case "execute program":
            return executeProgram();
        default:
            throw new FrameworkException("unknown command: " + String.join(" ", words));
        }
    }

    /** add policy NAME [state S [access A,B,..]]... [property P value V]... */
    private void addPolicy() throws FrameworkException
    {
        Db.Policy policy = new Db.Policy();
        db.policies.put(next(), policy);
        while (more())
        {
            if (at("state"))
            {
                String state = next();
                policy.states.add(state);
                if (at("access"))
                {
                    policy.access.put(state, Arrays.asList(next().split(",")));
                }
            }
            else
            {
                expect("property");
                String property = next();
                expect("value");
                policy.properties.put(property, next());
            }
        }
    }

    /** add bus T N R [policy P] [current S] [vault V] [ATTR VALUE]... */
    private String addBus() throws FrameworkException
    {
        Db.Bus bus = newBus(next(), next(), next());
        bus.vault = context.getVault();
        while (more())
        {
            String word = next();
            if (word.equalsIgnoreCase("policy"))
            {
                bus.policy = next();
                bus.current = firstState(bus.policy);
            }
            else if (word.equalsIgnoreCase("current"))
            {
                bus.current = next();
            }
            else if (word.equalsIgnoreCase("vault"))
            {
                bus.vault = next();
            }
            else
            {
                bus.attributes.put(word, next());
            }
        }
        return bus.id;
    }

    private String firstState(String policyName)
    {
        Db.Policy policy = db.policies.get(policyName);
        return policy == null || policy.states.isEmpty() ? "" : policy.states.get(0);
    }

    private Db.Bus newBus(String type, String name, String revision) throws FrameworkException
    {
        if (find(type, name, revision) != null)
        {
            throw new FrameworkException("business object " + type + " " + name + " " + revision + " already exists");
        }
        Db.Bus bus = new Db.Bus();
        bus.id = db.nextId();
        bus.logicalId = bus.id;
        bus.type = type;
        bus.name = name;
        bus.revision = revision;
        bus.current = "";
        db.items.put(bus.id, bus);
        return bus;
    }

    private Db.Bus find(String type, String name, String revision)
    {
        for (Db.Item item : db.items.values())
        {
            if (item instanceof Db.Bus && item.type.equals(type) && ((Db.Bus) item).name.equals(name)
                    && ((Db.Bus) item).revision.equals(revision))
            {
                return (Db.Bus) item;
            }
        }
        return null;
    }

    /**
     * The business object named next: by its id, or by TYPE NAME REVISION; null when it names
     * nothing.
     */
    private Db.Bus lookupBus() throws FrameworkException
    {
        String word = next();
        Db.Item item = db.items.get(word);
        if (item != null || word.matches("[0-9.]*") || at + 1 >= words.size() || words.get(at).equalsIgnoreCase("select"))
        {
            return item instanceof Db.Bus ? (Db.Bus) item : null;
        }
        return find(word, next(), next());
    }

    private Db.Bus bus() throws FrameworkException
    {
        int start = at;
        Db.Bus bus = lookupBus();
        if (bus == null)
        {
            throw new FrameworkException("business object " + String.join(" ", words.subList(start, at)) + " does not exist");
        }
        return bus;
    }

    private String expectBus(String keyword) throws FrameworkException
    {
        expect(keyword);
        return bus().id;
    }

    private Db.Rel rel(String id) throws FrameworkException
    {
        Db.Item item = db.items.get(id);
        if (!(item instanceof Db.Rel))
        {
            throw new FrameworkException("connection " + id + " does not exist");
        }
        return (Db.Rel) item;
    }

    /** [ATTR VALUE]... onto the item. */
    private void attributes(Db.Item item) throws FrameworkException
    {
        while (more())
        {
            item.attributes.put(next(), next());
        }
    }

    /** modify bus OBJ add history EVENT comment TEXT, or modify bus OBJ [current S] [ATTR VALUE]... */
    private void modifyBus() throws FrameworkException
    {
        Db.Bus bus = bus();
        if (at("add"))
        {
            expect("history");
            String event = next();
            expect("comment");
            bus.history.add(event + " - user: " + context.getUser() + " - comment: " + next());
            return;
        }
        if (at("current"))
        {
            bus.current = next();
        }
        attributes(bus);
    }

    /**
     * revise bus OBJ to REV: the new revision, linked after OBJ, with OBJ's connections to
     * business objects copied onto it.
     */
    private String revise() throws FrameworkException
    {
        Db.Bus old = bus();
        expect("to");
        if (old.next != null)
        {
            throw new FrameworkException(old.type + " " + old.name + " " + old.revision + " already has a next revision");
        }
        Db.Bus bus = newBus(old.type, old.name, next());
        bus.policy = old.policy;
        bus.current = firstState(old.policy);
        bus.vault = old.vault;
        bus.logicalId = old.logicalId;
        bus.attributes.putAll(old.attributes);
        bus.previous = old.id;
        old.next = bus.id;
        for (Db.Rel rel : db.connections(old.id, true, null))
        {
            if (db.items.get(rel.to) instanceof Db.Bus)
            {
                Db.Rel copy = rel(connect(rel.type, bus.id, rel.to));
                copy.logicalId = rel.logicalId;
                copy.attributes.putAll(rel.attributes);
            }
        }
        return bus.id;
    }

    /** A new connection between two items, with the [ATTR VALUE]... that follow. */
    private String connect(String type, String from, String to) throws FrameworkException
    {
        Db.Rel rel = new Db.Rel();
        rel.id = db.nextId();
        rel.logicalId = rel.id;
        rel.type = type;
        rel.from = from;
        rel.to = to;
        attributes(rel);
        db.items.put(rel.id, rel);
        return rel.id;
    }

    /** Deletes the item, the connections on it, and the connections on those. */
    private void delete(String id)
    {
        Db.Item item = db.items.remove(id);
        if (item instanceof Db.Bus)
        {
            Db.Bus bus = (Db.Bus) item;
            if (bus.previous != null)
            {
                ((Db.Bus) db.items.get(bus.previous)).next = bus.next;
            }
            if (bus.next != null)
            {
                ((Db.Bus) db.items.get(bus.next)).previous = bus.previous;
            }
        }
        if (item != null)
        {
            List<Db.Rel> connections = db.connections(id, true, null);
            connections.addAll(db.connections(id, false, null));
            for (Db.Rel rel : connections)
            {
                delete(rel.id);
            }
        }
    }

    /** print bus|connection|policy|person|type X select SEL... dump [DELIM] */
    private String print(String noun) throws FrameworkException
    {
        int start = at;
        Db.Item item = null;
        Db.Policy policy = null;
        String name = null;
        switch (noun)
        {
        case "bus":
            item = lookupBus();
            break;
        case "connection":
            item = rel(next());
            break;
        case "policy":
            name = next();
            policy = db.policies.get(name);
            if (policy == null)
            {
                throw new FrameworkException("policy " + name + " does not exist");
            }
            break;
        default:
            name = next();
        }
        expect("select");
        List<String> selects = new ArrayList<String>();
        while (more() && !words.get(at).equalsIgnoreCase("dump"))
        {
            selects.add(next());
        }
        String delimiter = at("dump") && more() ? next() : ",";
        if (noun.equals("bus") && item == null)
        {
            if (selects.equals(Arrays.asList("exists")))
            {
                return "FALSE";
            }
            throw new FrameworkException("business object " + String.join(" ", words.subList(start, start + 1)) + " does not exist");
        }
        List<String> values = new ArrayList<String>();
        for (String select : selects)
        {
            if (item != null)
            {
                values.addAll(db.select(item, select));
            }
            else if (noun.equals("policy") && select.startsWith("property[") && select.endsWith("].value"))
            {
                values.add(policy.properties.getOrDefault(select.substring(9, select.length() - 7), ""));
            }
            else if (noun.equals("type") && select.startsWith("kindof["))
            {
                values.add(Db.bool(db.isKindOf(name, select.substring(7, select.length() - 1))));
            }
            else if (noun.equals("person") && select.equals("product"))
            {
                // No licence server: no licence is assigned to anyone.
                values.add("");
            }
            else
            {
                throw new FrameworkException("unknown select " + select + " on " + noun);
            }
        }
        return String.join(delimiter, values);
    }

    /** evaluate expression EXPR on bus OBJ | on connection ID */
    private String evaluate() throws FrameworkException
    {
        List<String> expression = new ArrayList<String>();
        while (more() && !words.get(at).equalsIgnoreCase("on"))
        {
            expression.add(next());
        }
        expect("on");
        Db.Item item = at("connection") ? rel(next()) : null;
        if (item == null)
        {
            expect("bus");
            item = bus();
        }
        return Db.bool(db.evaluate(item, String.join(" ", expression)));
    }

    /** temp query bus T N R [where EXPR]: the ids of the matching objects, one a line ('*' matches all). */
    private String query() throws FrameworkException
    {
        expect("bus");
        String type = next();
        String name = next();
        String revision = next();
        String where = at("where") ? rest() : null;
        List<String> ids = new ArrayList<String>();
        for (Db.Item item : new ArrayList<Db.Item>(db.items.values()))
        {
            if (item instanceof Db.Bus && (type.equals("*") || db.isKindOf(item.type, type))
                    && (name.equals("*") || name.equals(((Db.Bus) item).name))
                    && (revision.equals("*") || revision.equals(((Db.Bus) item).revision))
                    && (where == null || db.evaluate(item, where)))
            {
                ids.add(item.id);
            }
        }
        return String.join("\n", ids);
    }

    /** set context user NAME | role NAME | customdata NAME VALUE */
    private void setContext() throws FrameworkException
    {
        if (at("user"))
        {
            context.resetContext(next(), context.getPassword(), context.getVault());
        }
        else if (at("role"))
        {
            context.resetRole(next());
        }
        else
        {
            expect("customdata");
            context.setCustomData(next(), rest());
        }
    }

    /**
     * execute program NAME -method M [ARG...], or with -map K=V... / -table K=V... packed as a
     * HashMap / Hashtable. A transaction the program leaves open is committed, or aborted when
     * it failed.
     */
    private String executeProgram() throws FrameworkException
    {
        String program = next();
        expect("-method");
        String method = next();
        String[] args;
        if (more() && (words.get(at).equalsIgnoreCase("-map") || words.get(at).equalsIgnoreCase("-table")))
        {
            Map packed = next().equalsIgnoreCase("-map") ? new HashMap() : new Hashtable();
            while (more())
            {
                String pair = next();
                int equals = pair.indexOf('=');
                put(packed, pair.substring(0, equals).split("\\."), 0, pair.substring(equals + 1));
            }
            try
            {
                args = JPO.packArgs(packed);
            }
            catch (Exception e)
            {
                throw new FrameworkException("cannot pack " + packed + ": " + e, e);
            }
        }
        else
        {
            args = words.subList(at, words.size()).toArray(new String[0]);
        }
        boolean active = context.isTransactionActive();
        try
        {
            Object result = JPO.call(context, program, null, method, args, true);
            if (!active && context.isTransactionActive())
            {
                context.commit();
            }
            return result == null ? "" : String.valueOf(result);
        }
        catch (MatrixException e)
        {
            try
            {
                if (!active && context.isTransactionActive())
                {
                    context.abort();
                }
            }
            catch (MatrixException unused)
            {
            }
            throw new FrameworkException(e.getMessage(), e);
        }
    }

    /** Puts the value under the dotted key: a part names a nested map, a number a MapList row. */
    @SuppressWarnings("unchecked")
    private static void put(Map map, String[] key, int part, String value)
    {
        if (part == key.length - 1)
        {
            map.put(key[part], value);
            return;
        }
        boolean row = key[part + 1].matches("\\d+");
        Object child = map.computeIfAbsent(key[part], k -> row ? new MapList() : new HashMap());
        if (row)
        {
            MapList rows = (MapList) child;
            int index = Integer.parseInt(key[part + 1]);
            while (rows.size() <= index)
            {
                rows.add(new HashMap());
            }
            put(rows.get(index), key, part + 2, value);
        }
        else
        {
            put((Map) child, key, part + 1, value);
        }
    }
}
