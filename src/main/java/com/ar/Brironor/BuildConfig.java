package com.ar.Brironor;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
