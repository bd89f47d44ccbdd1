package com.prisaria.zydshoper;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    /**
     * Permission name declared for the push service; it is scoped by this application id, so it
     * changes if the package changes.
     */
    public static final String zydshoper = "getui.permission.GetuiService.com.wkyg.zydshoper";
  }
}
