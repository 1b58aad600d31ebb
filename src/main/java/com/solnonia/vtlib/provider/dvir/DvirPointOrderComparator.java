/*
 * Sorts DVIR points by ascending index; DvirAreaProvider uses it to order an area's points after
 * loading them.
 */
package com.solnonia.vtlib.provider.dvir;

import com.solnonia.vtlib.model.impl.DvirPoint;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

/**
 * Comparator for sorting dvir points in ascending order
 */
public final class DvirPointOrderComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T t1, T t2) {
        return ComparisonsKt.compareValues(((DvirPoint) t1).getIndex(), ((DvirPoint) t2).getIndex());
    }
}
