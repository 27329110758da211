/*
 * Checked base exception for parse and validation failures, holding the given message.
 */
package app.account.error;

public class ParseException3 extends Exception {

    public ParseException3(String detailMessage) {
        super(detailMessage);
    }

}
