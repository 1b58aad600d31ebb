/*
 * Holds the content provider authority string that the provider code addresses.
 */
package com.solnonia.vtlib.provider;

public class VtProviderAuthority {

    public static final String CONTENT_AUTHORITY = "com.m2minmotion.eld.provider.v1";
}
