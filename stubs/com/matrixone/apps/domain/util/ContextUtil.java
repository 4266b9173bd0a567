/*
 * Part of the stand-in server (stubs/): stands in for the server's switching of the context user.
 */
package com.matrixone.apps.domain.util;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.WeakHashMap;

import matrix.db.Context;

public class ContextUtil
{
    /** The super user that pushContext(Context) switches to. */
    private static final String SUPER_USER = "User Agent";

    private static final Map<Context, Deque<String[]>> pushed = new WeakHashMap<Context, Deque<String[]>>();

    public static void pushContext(Context context) throws FrameworkException
    {
        pushContext(context, SUPER_USER, null, null);
    }

    /**
     * Switches the context to the given user (password and vault kept when null); popContext
     * switches back.
     */
    public static void pushContext(Context context, String user, String password, String vault) throws FrameworkException
    {
        synchronized (pushed)
        {
            pushed.computeIfAbsent(context, c -> new ArrayDeque<String[]>())
                  .push(new String[] { context.getUser(), context.getPassword(), context.getVault() });
        }
        context.resetContext(user, password == null ? context.getPassword() : password,
                             vault == null ? context.getVault() : vault);
    }

    public static void popContext(Context context) throws FrameworkException
    {
        String[] previous;
        synchronized (pushed)
        {
            Deque<String[]> stack = pushed.get(context);
            if (stack == null || stack.isEmpty())
            {
                throw new FrameworkException("no context was pushed");
            }
            previous = stack.pop();
        }
        context.resetContext(previous[0], previous[1], previous[2]);
    }
}
