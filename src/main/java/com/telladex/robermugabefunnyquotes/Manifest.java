/*
 * Holds permission names as string constants for code that refers to the app's manifest
 * permissions.
 */
package com.telladex.robermugabefunnyquotes;

public final class Manifest {
public static final class permission {
public static final String C2D_MESSAGE="com.telladex.robermugabefunnyquotes.permission.C2D_MESSAGE";
public static final String MEDIA_CONTENT_CONTROL="android.permission.MEDIA_CONTENT_CONTROL";
}
}
