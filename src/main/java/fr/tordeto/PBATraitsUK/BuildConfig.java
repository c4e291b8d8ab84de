package fr.tordeto.PBATraitsUK;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
