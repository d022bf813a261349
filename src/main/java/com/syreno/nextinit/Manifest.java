/*
 * Holds permission name strings as constants in a nested permission class.
 */
package com.syreno.nextinit;

public final class Manifest {

  public static final class permission {
    public static final String INTENT_RECEIVER = "com.nextinit.zuidwester.INTENT_RECEIVER";
    public static final String C2D_MESSAGE = "com.nextinit.zuidwester.permission.C2D_MESSAGE";
  }
}
