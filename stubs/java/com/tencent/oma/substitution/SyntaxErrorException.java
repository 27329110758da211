// Stands in for the Tencent OMA template library's error for a malformed variable reference.
package com.tencent.oma.substitution;

public class SyntaxErrorException extends SubstitutionException {
    public SyntaxErrorException(String message) {
        super(message);
    }
}
