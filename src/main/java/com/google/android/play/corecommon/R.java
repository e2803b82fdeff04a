package com.google.android.play.corecommon;

public final class R {
  private R() { /* Prevent instantiation. */ }

  public static final class style {
    public static final int Theme_PlayCore_Transparent = 0x7f12026e;

    private style() { /* Prevent instantiation. */ }
  }
}
