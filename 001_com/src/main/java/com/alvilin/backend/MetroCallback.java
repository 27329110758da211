package com.alvilin.backend;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.alvilin.launcher.model.Page;
import com.alvilin.launcher.model.Pages;
import com.alvilin.launcher.model.Splash;

import java.util.List;

/**
 * What the backend tells the older home (MainOldActivity) about its pages: the splash, the whole
 * page set, single pages and the title images to decode. Calls come on binder threads.
 */
public interface MetroCallback extends IInterface {

    void onReady() throws RemoteException;

    void setSplash(Splash splash) throws RemoteException;

    void updatePages(List<Page> pages) throws RemoteException;

    void setPages(Pages pages) throws RemoteException;

    void showMessage(String message) throws RemoteException;

    void replacePages(Pages pages) throws RemoteException;

    void setPage(int index, Page page) throws RemoteException;

    void removePage(int index, Page page) throws RemoteException;

    void insertPage(int index, Page page) throws RemoteException;

    void setTitles(List<String> uris) throws RemoteException;

    /** The home's side: a local binder the backend calls. */
    abstract class Stub extends Binder implements MetroCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
