package com.seltelio.warmmall;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
