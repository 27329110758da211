/*
 * Accepts only files whose name ends in a .tv or .txt extension, ignoring case. ChannelUpdater
 * uses it to pick channel list files out of storage roots.
 */
package com.alvilin.backend.databaseIO.channel;

import com.alvilin.base.util.StringUtil;

import java.io.File;
import java.io.FileFilter;

public final class ChannelFileFilter implements FileFilter {
    public ChannelFileFilter() {
    }

    @Override // java.io.FileFilter
    public final boolean accept(File file) {
        if (file == null) {
            return false;
        }
        String fileName = file.getName();
        if (StringUtil.isEmpty(fileName)) {
            return false;
        }
        String fileSuffix = "";
        if (fileName.contains(".")) {
            // The suffix starts at the last dot. "list.TV" gives ".TV", which is accepted, and
            // "a.tv.bak" gives ".bak", which is rejected. A name with no dot keeps "" and is
            // rejected.
            fileSuffix = fileName.substring(fileName.lastIndexOf("."));
        }
        if (".tv".equalsIgnoreCase(fileSuffix) || ".txt".equalsIgnoreCase(fileSuffix)) {
            return true;
        }
        return false;
    }
}
