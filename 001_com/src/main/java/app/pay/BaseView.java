/*
 * View contract through which a presenter of type T is attached.
 */
package app.pay;

public interface BaseView<T> {

    void setPresenter(T presenter);
}
