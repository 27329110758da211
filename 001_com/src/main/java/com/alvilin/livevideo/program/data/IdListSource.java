/*
 * Supplies a list of integer ids to the code that consumes them.
 */
package com.alvilin.livevideo.program.data;

import java.util.List;

public abstract interface IdListSource {
    public abstract List<Integer> getIds();
}
