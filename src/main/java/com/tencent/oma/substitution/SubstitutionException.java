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

    public SubstitutionException(String str1, String str2, String str3, Object[] arrStr) {
        super(str2, null);
    }

    public SubstitutionException(String str1, String str2, String str3, Object[] arrStr, Throwable cause) {
        super(str2, cause);
    }
}
