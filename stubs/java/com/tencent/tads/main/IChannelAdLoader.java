// Stands in for the Tencent ad SDK's IChannelAdLoader type, which IAdUtil's callbacks name; no member of it
// is called in the tree.
package com.tencent.tads.main;

public interface IChannelAdLoader {
}
