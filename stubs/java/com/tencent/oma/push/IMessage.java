// Stands in for the Tencent push SDK's message type: what a connection sends (toBytes gives the
// whole frame) or hands to its MessageListener.
package com.tencent.oma.push;

public interface IMessage {
    byte[] toBytes();
}
