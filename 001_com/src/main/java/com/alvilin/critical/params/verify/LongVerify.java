/*
 * Accepts a parameter only if the base check passes and the whole string parses as a long.
 */
package com.alvilin.critical.params.verify;

public class LongVerify extends BaseVerify {

    @Override
    public boolean verifyCorrect(String param) {
        boolean result = false;
        if (super.verifyCorrect(param)) {
            result = true;
            try {
                // Values past the long range or with non-digit characters throw, so the result
                // becomes false.
                Long.parseLong(param);
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
        }
        return result;
    }

}
