/*
 * An event object that carries only the source that raised it.
 */
package com.networkbench.agent.impl.event;

import java.util.EventObject;

public final class AgentEvent extends EventObject{

	public AgentEvent(Object source) {
		super(source);
	}

}
