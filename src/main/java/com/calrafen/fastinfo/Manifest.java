/*
 * Holds the name of the app's custom push-message permission.
 */
package com.calrafen.fastinfo;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.calrafen.fastinfo.permission.JPUSH_MESSAGE";
  }
}
