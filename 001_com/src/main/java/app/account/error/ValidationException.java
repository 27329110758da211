/*
 * Thrown when input is not valid JSON or not the expected JSON shape.
 */
package app.account.error;

/**
 * 验证错误异常
 */
public class ValidationException extends ParseException3 {

    public ValidationException(String detailMessage) {
        super(detailMessage);
    }
}
