package app.zone.callback;

/**
 * Single-method interface for objects that can be told to start.
 */
public interface Startable {
    public void start();
}
