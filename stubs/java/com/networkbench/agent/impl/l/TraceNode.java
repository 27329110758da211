// Stands in for the APM SDK's trace node (shrunk package l, not in the tree): an id, its parent's
// id, the ids of its children, start and end times (-1 while unset), the thread it ran on, its
// name, category and level.
package com.networkbench.agent.impl.l;

import com.networkbench.agent.impl.data.trace.TraceConstants;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

public class TraceNode {
    public final UUID id = UUID.randomUUID();
    public UUID parentId;
    public long startTime = -1L;
    public long endTime = -1L;
    public String name;
    public long threadId = Thread.currentThread().getId();
    public String threadName = Thread.currentThread().getName();
    public int category = TraceConstants.TraceCategory.UI.getValue();
    public int level;
    public int kind;
    private final Set<UUID> children = new CopyOnWriteArraySet<UUID>();

    public Set<UUID> getChildren() {
        return children;
    }
}
