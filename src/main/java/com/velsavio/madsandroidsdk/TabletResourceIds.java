package com.velsavio.madsandroidsdk;

/**
 * Holds a resource id in a non-final static int, so other code can reassign it at runtime.
 */
public abstract class TabletResourceIds {
    public static int isTablet = 2131034119;
}
