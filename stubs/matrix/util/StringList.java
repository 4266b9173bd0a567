/*
 * Part of the stand-in server (stubs/): stands in for the server's string list (a column's values).
 */
package matrix.util;

import java.util.ArrayList;

public class StringList extends ArrayList<String>
{
    public void addElement(String value)
    {
        add(value);
    }
}
