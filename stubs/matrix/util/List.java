/*
 * Part of the stand-in server (stubs/): stands in for the server's list of strings.
 */
package matrix.util;

import java.util.ArrayList;

public class List extends ArrayList<String>
{
}
