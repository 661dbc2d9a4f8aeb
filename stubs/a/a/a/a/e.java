/*
 * Does nothing with the context or kits passed to a.
 */
package a.a.a.a;

import android.content.Context;

/**
 * Stand-in for the crash-reporting SDK's starter, which no registry serves. BaseActivity starts it
 * with its kits; this host has no crash-reporting service, so starting records nothing.
 */
public final class e {

    public static void a(Context context, Object... kits) {
    }
}
