package com.alvilin.critical.params.verify;

/**
 * Checks a parameter value read from the online or local parameters before it is used.
 */
public interface Verify {
    boolean verifyCorrect(String value);
}
