package com.alvilin.tv.channel.util;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The channels of one category. The panel's endless list asks for rows beyond the end: get wraps
 * the index round the list.
 */
public class ChannelList2<E> extends ArrayList<E> {

    public ChannelList2(Collection<? extends E> items) {
        super(items);
    }

    @Override
    public E get(int index) {
        return super.get(size() == 0 ? index : index % size());
    }
}
