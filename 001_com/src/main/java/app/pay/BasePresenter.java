/*
 * Presenter contract with a single no-argument start() hook.
 */
package app.pay;

public interface BasePresenter {

    void start();
}
