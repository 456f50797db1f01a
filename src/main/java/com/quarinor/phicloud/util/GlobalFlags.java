/*
 * Holds a single static switch, false until code sets it.
 */
package com.quarinor.phicloud.util;

public class GlobalFlags {

  public static boolean enabled = false;
}
