/*
 * Exposes the app's custom MIPUSH_RECEIVE permission name as a compile-time string constant.
 */
package com.telbelio;

public final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE="com.telbelio.permission.MIPUSH_RECEIVE";
  }
}
