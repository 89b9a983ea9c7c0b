package com.parse;

/** Lets the next test's Application initialise Parse again (Robolectric makes one per test). */
public final class ParseReset {
    public static void reset() {
        ParseCorePlugins.getInstance().reset();
        ParsePlugins.reset();
    }
}
