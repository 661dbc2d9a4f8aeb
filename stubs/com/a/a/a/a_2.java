package com.a.a.a;

/**
 * Stand-in for the crash-reporting SDK's unchecked exception, which SignatureActivity catches
 * apart from the others.
 */
public class a_2 extends RuntimeException {
}
