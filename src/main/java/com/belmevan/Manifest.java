/*
 * Holds, as a constant, the permission name used for JPush message broadcasts.
 */
package com.belmevan;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.belmevan.permission.JPUSH_MESSAGE";
  }
}
