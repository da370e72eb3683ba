/*
 * Stand-in for the maker's tips library (com.zenvetia.tipsmanager), which is not served: the shape
 * of the uncovered region around a tip's target.
 */
package com.zenvetia.tipsmanager.enumlib;

public enum FocusRegionType {
    CIRCLE
}
