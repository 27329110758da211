package com.tencent.oma.substitution;

import java.io.IOException;

public class SubstitutionException extends IOException {

    /**
     * Constructs an instance with no detailed message.
     */
    public SubstitutionException() {
        super();
    }

    /**
     * Constructs an instance with the specified detail message.
     *
     * @param message The detail message.
     */
    public SubstitutionException(String message) {
        super(message);
    }

    public SubstitutionException(String str1, String message, String str3, Object[] arrStr) {
        super(message, null);
    }

    public SubstitutionException(String str1, String message, String str3, Object[] arrStr, Throwable cause) {
        super(message, cause);
    }
}
