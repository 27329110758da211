// Stands in for the Tencent OMA template library's error for a variable with no value and no
// default.
package com.tencent.oma.substitution;

public class UndefinedVariableException extends SubstitutionException {
    public UndefinedVariableException(String message) {
        super(message);
    }
}
