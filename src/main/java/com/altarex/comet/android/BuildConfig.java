package com.altarex.comet.android;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
