/*
 * Part of the stand-in server (stubs/): the in-memory database of one Context (types, policies,
 * business objects, connections) and the evaluation of selects and expressions on it.
 */
package matrix.db;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.matrixone.apps.domain.util.FrameworkException;

class Db implements Serializable
{
    /** A business object or a connection; ends, revisions and logical ids are held as ids. */
    static class Item implements Serializable
    {
        String id;
        String type;
        String logicalId;
        final Map<String, String> attributes = new LinkedHashMap<String, String>();
    }

    static class Bus extends Item
    {
        String name;
        String revision;
        String policy;
        String current;
        String vault;
        String previous;
        String next;
        final List<String> history = new ArrayList<String>();
    }

    static class Rel extends Item
    {
        String from;
        String to;
    }

    static class Policy implements Serializable
    {
        final List<String> states = new ArrayList<String>();
        /** State to the accesses it grants; a state with no list grants all. */
        final Map<String, List<String>> access = new HashMap<String, List<String>>();
        final Map<String, String> properties = new HashMap<String, String>();
    }

    private static final List<String> BUS_ONLY = Arrays.asList("name", "revision", "vault", "minororder", "history", "next", "previous", "policy", "current");
    private static final List<String> REL_ONLY = Arrays.asList("fromrel", "torel", "frommid", "tomid");

    /** Type name to its parent ("" for a root type). */
    final Map<String, String> types = new HashMap<String, String>();
    final Map<String, Policy> policies = new HashMap<String, Policy>();
    final Map<String, Item> items = new LinkedHashMap<String, Item>();
    private int counter;

    String nextId()
    {
        return ++counter + ".0.0.0";
    }

    Db copy()
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes))
            {
                out.writeObject(this);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())))
            {
                return (Db) in.readObject();
            }
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    boolean isKindOf(String type, String parent)
    {
        for (String t = type; t != null && !t.isEmpty(); t = types.get(t))
        {
            if (t.equals(parent))
            {
                return true;
            }
        }
        return false;
    }

    int minorOrder(Bus bus)
    {
        int order = 0;
        for (Bus b = bus; b.previous != null; b = (Bus) items.get(b.previous))
        {
            order++;
        }
        return order;
    }

    /** Connections whose from-end (or to-end) is the item, of type rel ("*" or null: any). */
    List<Rel> connections(String id, boolean outgoing, String rel)
    {
        List<Rel> found = new ArrayList<Rel>();
        for (Item item : items.values())
        {
            if (item instanceof Rel && id.equals(outgoing ? ((Rel) item).from : ((Rel) item).to)
                    && (rel == null || rel.equals("*") || rel.equals(item.type)))
            {
                found.add((Rel) item);
            }
        }
        return found;
    }

    /**
     * Every value a select path gives on the item; a path ending on objects or connections gives
     * their ids.
     */
    List<String> select(Item start, String path) throws FrameworkException
    {
        List<String> steps = split(path);
        List<Object> current = new ArrayList<Object>();
        current.add(start);
        for (int i = 0; i < steps.size(); i++)
        {
            String step = steps.get(i);
            int bracket = step.indexOf('[');
            String word = (bracket < 0 ? step : step.substring(0, bracket)).toLowerCase();
            String arg = bracket < 0 ? null : step.substring(bracket + 1, step.lastIndexOf(']'));
            String following = i + 1 < steps.size() ? steps.get(i + 1).toLowerCase() : "";
            List<Object> next = new ArrayList<Object>();
            for (Object o : current)
            {
                if (!(o instanceof Item))
                {
                    throw new FrameworkException("select " + path + ": " + step + " does not apply to a value");
                }
                Item item = (Item) o;
                Bus bus = item instanceof Bus ? (Bus) item : null;
                Rel rel = item instanceof Rel ? (Rel) item : null;
                if (bus == null ? BUS_ONLY.contains(word) : REL_ONLY.contains(word))
                {
                    throw new FrameworkException("select " + step + " does not apply to " + item.type + " " + item.id);
                }
                switch (word)
                {
                case "id":
                case "physicalid":
                case "majorid":
                    // physicalid and majorid give the same id as id in this stub, unlike the
                    // platform, where an object's physical id and major id are identifiers of
                    // their own, distinct from its object id.
                    next.add(item.id);
                    break;
                case "logicalid":
                    next.add(item.logicalId);
                    break;
                case "exists":
                    next.add("TRUE");
                    break;
                case "attribute":
                    if (arg == null)
                    {
                        next.addAll(item.attributes.keySet());
                    }
                    else
                    {
                        next.add(item.attributes.getOrDefault(arg, ""));
                    }
                    break;
                case "type":
                    if (following.startsWith("kindof["))
                    {
                        String parent = steps.get(i + 1);
                        next.add(bool(isKindOf(item.type, parent.substring(7, parent.length() - 1))));
                    }
                    else
                    {
                        next.add(item.type);
                    }
                    break;
                case "from":
                case "to":
                    if (bus != null)
                    {
                        next.addAll(connections(bus.id, word.equals("from"), arg));
                    }
                    else
                    {
                        Item end = items.get(word.equals("from") ? rel.from : rel.to);
                        if (end instanceof Bus && (arg == null || isKindOf(end.type, arg)))
                        {
                            next.add(end);
                        }
                    }
                    break;
                case "fromrel":
                case "torel":
                    Item end = items.get(word.equals("fromrel") ? rel.from : rel.to);
                    if (end instanceof Rel)
                    {
                        next.add(end);
                    }
                    break;
                case "frommid":
                case "tomid":
                    next.addAll(connections(rel.id, word.equals("frommid"), arg));
                    break;
                case "name":
                    next.add(bus.name);
                    break;
                case "revision":
                    next.add(bus.revision);
                    break;
                case "vault":
                    next.add(bus.vault);
                    break;
                case "minororder":
                    next.add(String.valueOf(minorOrder(bus)));
                    break;
                case "history":
                    next.addAll(bus.history);
                    break;
                case "next":
                case "previous":
                    String linked = word.equals("next") ? bus.next : bus.previous;
                    if (linked != null)
                    {
                        next.add(items.get(linked));
                    }
                    break;
                case "policy":
                    if (following.startsWith("property["))
                    {
                        Policy policy = policies.get(bus.policy);
                        String property = steps.get(i + 1);
                        String value = policy == null ? null : policy.properties.get(property.substring(9, property.length() - 1));
                        next.add(value == null ? "" : value);
                    }
                    else
                    {
                        next.add(bus.policy);
                    }
                    break;
                case "current":
                    if (following.startsWith("access["))
                    {
                        String access = steps.get(i + 1);
                        next.add(bool(grants(bus, access.substring(7, access.length() - 1))));
                    }
                    else
                    {
                        next.add(bus.current);
                    }
                    break;
                default:
                    throw new FrameworkException("unknown select " + step + " in " + path);
                }
            }
            if (following.startsWith("kindof[") || following.startsWith("access["))
            {
                i++;
            }
            else if (following.startsWith("property["))
            {
                i += 2;
            }
            current = next;
        }
        List<String> values = new ArrayList<String>();
        for (Object o : current)
        {
            values.add(o instanceof Item ? ((Item) o).id : (String) o);
        }
        return values;
    }

    private boolean grants(Bus bus, String access)
    {
        Policy policy = policies.get(bus.policy);
        // A bus whose policy is unknown grants every access in this stub, as does a state with no
        // list, whereas the platform grants an access only when the policy gives it in the
        // object's current state.
        List<String> granted = policy == null ? null : policy.access.get(bus.current);
        return granted == null || granted.stream().anyMatch(access::equalsIgnoreCase);
    }

    /**
     * PATH (some value not empty and not FALSE), PATH == LITERAL or PATH != LITERAL; a literal is
     * const'text', 'text', "text" or a bare word.
     */
    boolean evaluate(Item item, String expression) throws FrameworkException
    {
        // Only one comparison, found at bracket depth zero, is read in this stub, unlike an MQL
        // where clause, which can also join terms with && and || and use other operators such as
        // ~~. The first == or != here takes all the text after it as the literal.
        int depth = 0;
        for (int i = 0; i + 1 < expression.length(); i++)
        {
            char c = expression.charAt(i);
            depth += c == '[' ? 1 : c == ']' ? -1 : 0;
            if (depth == 0 && (c == '=' || c == '!') && expression.charAt(i + 1) == '=')
            {
                String literal = expression.substring(i + 2).trim();
                if (literal.startsWith("const"))
                {
                    literal = literal.substring(5);
                }
                if (literal.length() > 1 && (literal.charAt(0) == '\'' || literal.charAt(0) == '"'))
                {
                    literal = literal.substring(1, literal.length() - 1);
                }
                boolean found = select(item, expression.substring(0, i).trim()).contains(literal);
                return c == '=' ? found : !found;
            }
        }
        for (String value : select(item, expression.trim()))
        {
            if (!value.isEmpty() && !value.equalsIgnoreCase("FALSE"))
            {
                return true;
            }
        }
        return false;
    }

    /** The steps of a path: split on dots outside brackets. */
    private static List<String> split(String path)
    {
        List<String> steps = new ArrayList<String>();
        int depth = 0;
        int start = 0;
        for (int i = 0; i < path.length(); i++)
        {
            char c = path.charAt(i);
            depth += c == '[' ? 1 : c == ']' ? -1 : 0;
            if (c == '.' && depth == 0)
            {
                steps.add(path.substring(start, i));
                start = i + 1;
            }
        }
        steps.add(path.substring(start));
        return steps;
    }

    static String bool(boolean value)
    {
        return value ? "TRUE" : "FALSE";
    }
}
