// Stands in for the TAF/JCE serialization library's decoding error (a required field missing, a
// value of the wrong type, or input that ends early).
package com.qq.taf.jce;

public class JceDecodeException extends RuntimeException {
    public JceDecodeException(String message) {
        super(message);
    }
}
