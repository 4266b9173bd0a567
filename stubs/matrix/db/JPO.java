/*
 * Part of the stand-in server (stubs/): stands in for the server's loading and calling of
 * programs (classes NAME_mxJPO) and for the packing of their arguments.
 */
package matrix.db;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Base64;

import matrix.util.MatrixException;

public class JPO
{
    /** Serializes the object: { Base64 text, class name }. */
    public static String[] packArgs(Object object) throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes))
        {
            out.writeObject(object);
        }
        return new String[] { Base64.getEncoder().encodeToString(bytes.toByteArray()), object.getClass().getName() };
    }

    public static Object unpackArgs(String[] args) throws Exception
    {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(args[0]))))
        {
            return in.readObject();
        }
    }

    /** Calls the program's method and returns its int result, or 0 when it returns none. */
    public static int invoke(Context context, String name, String[] initArgs, String method, String[] args) throws MatrixException
    {
        Object result = call(context, name, initArgs, method, args, false);
        return result instanceof Integer ? (Integer) result : 0;
    }

    public static <T> T invoke(Context context, String name, String[] initArgs, String method, String[] args, Class<T> type) throws MatrixException
    {
        return type.cast(call(context, name, initArgs, method, args, false));
    }

    /**
     * Loads NAME_mxJPO, creates it and calls method(Context, String[]); with spread, when it has
     * no such method, the method taking the Context and one String an argument. A program's
     * exception comes back as a MatrixException carrying it.
     */
    static Object call(Context context, String name, String[] initArgs, String method, String[] args, boolean spread) throws MatrixException
    {
        try
        {
            Class<?> program = Class.forName(name + "_mxJPO");
            Method target = find(program, method, Context.class, String[].class);
            Object[] values = { context, args };
            if (target == null && spread)
            {
                Class<?>[] types = new Class<?>[args.length + 1];
                Arrays.fill(types, String.class);
                types[0] = Context.class;
                target = find(program, method, types);
                values = new Object[args.length + 1];
                values[0] = context;
                System.arraycopy(args, 0, values, 1, args.length);
            }
            if (target == null)
            {
                throw new MatrixException("program " + name + " has no method " + method);
            }
            Object instance = null;
            if (!Modifier.isStatic(target.getModifiers()))
            {
                try
                {
                    instance = program.getConstructor(Context.class, String[].class).newInstance(context, initArgs);
                }
                catch (NoSuchMethodException e)
                {
                    instance = program.getConstructor().newInstance();
                }
            }
            return target.invoke(instance, values);
        }
        catch (InvocationTargetException e)
        {
            Throwable cause = e.getCause();
            throw new MatrixException(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
        }
        catch (ReflectiveOperationException e)
        {
            throw new MatrixException("cannot run program " + name + ": " + e, e);
        }
    }

    private static Method find(Class<?> program, String method, Class<?>... types)
    {
        try
        {
            return program.getMethod(method, types);
        }
        catch (NoSuchMethodException e)
        {
            return null;
        }
    }
}
