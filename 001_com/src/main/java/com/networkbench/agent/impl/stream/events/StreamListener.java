package com.networkbench.agent.impl.stream.events;

/**
 * Custom StreamListener that can be used with our StreamEvent.
 *
 */
public interface StreamListener {
    /**
     * Method that handles an error. Any additional actions that need to be taken upon error should
     * be added here.
     *
     * @param event The error.
     */
    void onError(StreamEvent event);

    /**
     * Method that handles a close event. Any additional actions that need to be taken upon close
     * should be added here.
     *
     * @param event The close event.
     */
    void onClose(StreamEvent event);
}
