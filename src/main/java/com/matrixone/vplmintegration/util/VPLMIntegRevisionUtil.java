/*
 * Collects the revisions that follow or precede an object by walking its revision chain one step
 * at a time. It returns them in walk order, nearest first, and both public methods hand their
 * direction to the one shared walker.
 */
package com.matrixone.vplmintegration.util;

import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import matrix.db.Context;

/**
 * The major revisions around an object, nearest first (every revision is a major one).
 */
public class VPLMIntegRevisionUtil
{
    public static SortedSet<VPLMBusObject> getNextMajorRevisions(Context context, VPLMBusObject object, boolean unused) throws VPLMIntegException
    {
        return getMajorRevisions(object, true);
    }

    public static SortedSet<VPLMBusObject> getPreviousMajorRevisions(Context context, VPLMBusObject object, boolean unused) throws VPLMIntegException
    {
        return getMajorRevisions(object, false);
    }

    private static SortedSet<VPLMBusObject> getMajorRevisions(VPLMBusObject object, boolean next) throws VPLMIntegException
    {
        List<VPLMBusObject> revisions = new ArrayList<VPLMBusObject>();
        // The step runs before the null test, so the starting object itself is never included, and
        // the walk ends at the first missing neighbour.
        for (VPLMBusObject revision = object; (revision = next ? revision.getRevisionNextObject() : revision.getRevisionPreviousObject()) != null; )
        {
            revisions.add(revision);
        }
        // The comparator ranks each object by its position in the walk list, so the set keeps walk
        // order. With A, B and C in sequence, next from A gives B, C and previous from C gives B,
        // A.
        SortedSet<VPLMBusObject> sorted = new TreeSet<VPLMBusObject>(Comparator.comparingInt(revisions::indexOf));
        sorted.addAll(revisions);
        return sorted;
    }
}
