package com.alvilin.critical.params.verify;

/**
 * The base check: a value is valid when it is present and not empty.
 */
public class BaseVerify implements Verify {

    @Override
    public boolean verifyCorrect(String value) {
        return value != null && value.length() > 0;
    }
}
