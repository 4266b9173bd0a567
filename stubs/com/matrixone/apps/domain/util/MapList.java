/*
 * Part of the stand-in server (stubs/): stands in for the table rows a screen hands to a program.
 */
package com.matrixone.apps.domain.util;

import java.util.ArrayList;
import java.util.Map;

public class MapList extends ArrayList<Map>
{
}
