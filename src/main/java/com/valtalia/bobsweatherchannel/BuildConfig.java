package com.valtalia.bobsweatherchannel;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
