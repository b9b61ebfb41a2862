/*
 * Exposes the R.bool.isTablet resource id through a public static, non-final field.
 */
package com.velsavio.madsandroidsdk;

public abstract class TabletResourceIds {
    public static int isTablet = R.bool.isTablet;
}
