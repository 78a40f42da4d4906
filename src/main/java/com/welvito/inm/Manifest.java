package com.welvito.inm;

/**
 * Holds the permission names this application package declares.
 */
public final class Manifest {
  /**
   * The permission to use for Google Cloud Messaging and C2DM registration.
   */
  public static final class permission {
public static final java.lang.String C2D_MESSAGE = "com.welvito.inm.permission.C2D_MESSAGE";
}
}
