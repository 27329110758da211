// Stands in for the Tencent player's module-update callback, through which the player's native
// modules find and load their libraries.
package com.tencent.moduleupdate;

public interface IModuleUpdateListener {
    void checkModuleUpdate(String moduleName, String version);

    String GetSystemFilePath(String moduleName, String fileName);

    String GetUpdateFilePath(String moduleName, String fileName);

    boolean LoadSystemLibrary(String moduleName, String fileName);

    boolean LoadUpdateLibrary(String moduleName, String fileName);
}
