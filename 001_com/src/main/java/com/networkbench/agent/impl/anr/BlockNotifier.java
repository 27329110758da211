/*
 * Reacts to a detected block by queuing a BlockInfoTask for the monitor on the reporter, then
 * clearing the sampled stacks so that later blocks collect new ones; any errors are only logged.
 */
package com.networkbench.agent.impl.anr;

import com.networkbench.agent.impl.logging.Logger;
import com.networkbench.agent.impl.logging.LoggerFactory;
import com.networkbench.agent.impl.util.AgentException;
import com.networkbench.agent.impl.util.NetworkDataReporter;

public final class BlockNotifier implements BlockCallback {
	
	private static Logger logger = LoggerFactory.getLogger();

	@Override
	public final void onBlock(BlockMonitor blockMonitor) {
		try {
			NetworkDataReporter.execute(new BlockInfoTask(blockMonitor));
			blockMonitor.clearSamples();
		} catch (AgentException ex) {
			logger.error("warning the blockinfo:" + ex.getMessage());
		} catch (Exception e) {
			logger.error("error notifyBlockEvent", e);
		}

	}
}
