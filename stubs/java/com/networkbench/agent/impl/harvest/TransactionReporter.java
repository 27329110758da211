// Stands in for the APM SDK's harvest (not in the tree): the limits and thresholds that pages and
// user actions are judged by, and the batches that keep them (user actions, and the pages that
// PageManager has merged once their group went idle) until a harvest sends them; nothing sends here.
package com.networkbench.agent.impl.harvest;

import com.networkbench.agent.impl.data.action.UserActions;
import com.networkbench.agent.impl.data.page.PageData;
import com.networkbench.agent.impl.data.page.PageManager;

public final class TransactionReporter {
    private static final TransactionReporter INSTANCE = new TransactionReporter();
    private final Config config = new Config();
    private final UserActions userActions = new UserActions();
    private final PageData pageData = new PageData();

    public static TransactionReporter getInstance() {
        return INSTANCE;
    }

    /** Percent of failed requests from which an action counts as a network error. */
    public static int getNetworkErrorRateThreshold() {
        return 50;
    }

    public Config getConfig() {
        return config;
    }

    public UserActions getUserActions() {
        return userActions;
    }

    public PageData getPageData() {
        return pageData;
    }

    /** Moves the merged pages of the groups that went idle into the page batch. */
    public void harvestPages() {
        pageData.addPages(PageManager.drainFinished());
    }

    public static final class Config {

        public int getMaxPageCount() {
            return 50;
        }

        public int getMaxActionCount() {
            return 50;
        }

        /** Milliseconds from which an action or a page is slow. */
        public long getSlowActionThreshold() {
            return 2000;
        }

        /** 1 when a page or action took the slow threshold or more (its traces are then sent), else 0. */
        public int getSampleRate(long duration, long slowStartDuration) {
            return Math.max(duration, slowStartDuration) >= getSlowActionThreshold() ? 1 : 0;
        }
    }
}
