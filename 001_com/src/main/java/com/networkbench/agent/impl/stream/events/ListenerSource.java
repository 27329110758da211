package com.networkbench.agent.impl.stream.events;

/**
 * Used to mark classes that contain StreamListeners and should be able to remove them.
 *
 */
public interface ListenerSource {

	/**
	 * Removes a StreamListener.
	 * 
	 * @param listener
	 *            The StreamListener to be removed.
	 */
	public void removeListener(StreamListener listener);
}
