/*
 * Parse failure with a null message, constructible only in its package or by subclasses.
 */
package app.account.error;

/**
 * 解析错误异常
 */
public class ParseException2 extends ParseException3 {

    protected ParseException2() {
        super(null);
    }

}
