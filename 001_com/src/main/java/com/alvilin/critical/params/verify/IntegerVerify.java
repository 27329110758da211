package com.alvilin.critical.params.verify;

/**
 * Valid only when the base check passes and the whole text parses as a Java int.
 */
public class IntegerVerify extends BaseVerify {

    @Override
    public boolean verifyCorrect(String param) {
        if (!super.verifyCorrect(param)) {
            return false;
        }
        try {
            Integer.parseInt(param);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
