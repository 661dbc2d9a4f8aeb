package com.b.a;

/**
 * Stand-in for the crash-reporting SDK's kit that BaseActivity hands to a.a.a.a.e; it carries
 * nothing on this host.
 */
public class a_2 {
}
