package com.tencent.odk.client.utils;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the per-core directories cpu0, cpu1 ... of /sys/devices/system/cpu.
 */
class CpuDirFilter implements FileFilter {

    @Override
    public boolean accept(File file) {
        return file.getName().matches("cpu[0-9]+");
    }
}
