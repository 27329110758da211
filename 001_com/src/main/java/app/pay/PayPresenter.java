/*
 * Payment presenter type, adding nothing to BasePresenter's start().
 */
package app.pay;

public interface PayPresenter extends BasePresenter {

}
