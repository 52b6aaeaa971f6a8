package com.jh.yandex;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.chess.strategy.boardgame";
  public static final String BUILD_TYPE = "release";
}
