/*
 * Republishes three R.id view ids as public static, non-final int fields for other code to read.
 */
package com.velsavio.madsandroidsdk;

public abstract class ViewResourceIds {
    public static int banner_surface_view = R.id.banner_surface_view;

    public static int banner_view = R.id.banner_view;

    public static int mrec_view = R.id.mrec_view;
}
