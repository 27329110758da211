/*
 * Holds the current load strategy, chosen by a type code, and passes scroll start and end states
 * to it.
 */
package com.alvilin.launcher.newui.strategy;

import android.util.Log;

public class LoadStrategyManager {

    private int strategyType;
    private LoadStrategy strategy;

    /**
     * Needs a strategy: before setStrategyType with 1, 2 or 3 this throws a NullPointerException,
     * while dispatchScrollEnd only logs.
     */
    public void dispatchScrollStart(int newState) {
        strategy.onScrollStart(newState);
    }
    public void dispatchScrollEnd(int newState) {
        if (strategy != null) {
            strategy.onScrollEnd(newState);
        } else {
            Log.i("BaseImageLoadStrategy", "getLoadStrategy() == null");
        }
    }

    /**
     * A new strategy is created only when the type changes: 1 full, 2 scroll-only, 3 scroll. Other
     * values update strategyType but keep the current strategy. The type starts at 0, so
     * setStrategyType(0) does nothing.
     */
    public void setStrategyType(int type) {
        if (strategyType != type) {
            strategyType = type;

            switch (strategyType) {
                case 1:
                    strategy = new FullLoadStrategy();
                    break;
                case 2:
                    strategy = new ScrollOnlyLoadStrategy();
                    break;
                case 3:
                    strategy = new ScrollLoadStrategy();
                default:
                    break;
            }
        }
    }

    /**
     * Sets the listener on the current strategy only; a later type change creates a strategy
     * without one, so call this again after setStrategyType.
     */
    public void setListener(LoadImageListener listener) {
        strategy.setListener(listener);
    }
}
