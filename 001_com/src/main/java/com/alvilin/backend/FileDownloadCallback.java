/*
 * Carries download notifications between processes over Binder. There are three: a request that
 * returns a yes or no answer, progress, and errors, each keyed by a file string. Callers turn an
 * IBinder into a FileDownloadCallback with asInterface and get either the local stub or a proxy.
 * The proxy writes the arguments into a Parcel under codes 1 to 3. The stub's onTransact reads
 * them back in the same order and calls the subclass's implementation, and for code 1 the boolean
 * result travels back in the reply.
 */
package com.alvilin.backend;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.alvilin.common.entity.livevideo.AppItemInfo;

public interface FileDownloadCallback extends IInterface {
    /**
     * The returned boolean is whatever the receiving implementation decided. Across processes it
     * comes back through the reply parcel as an int.
     */
    public boolean onDownloadRequest(String fileFlag, AppItemInfo info) throws RemoteException;
    public void onDownloadProgress(String fileFlag, int percentage) throws RemoteException;
    public void onDownloadError(String fileFlag, int errorCode) throws RemoteException;
    public abstract static class FileDownloadCallbackStub extends Binder implements FileDownloadCallback {
    	/**
    	 * A null binder gives null. A binder registered in this process under the same descriptor
    	 * is returned as itself, and any other binder is wrapped in a new proxy.
    	 */
    	public static FileDownloadCallback asInterface(IBinder ibinder)
        {
            FileDownloadCallback ifileDownloadCallback;
            if(ibinder == null)
                ifileDownloadCallback = null;
            else
            {
                IInterface local = ibinder.queryLocalInterface("com.alvilin.backend.IFileDownloadCallback");
                if(local != null && local instanceof FileDownloadCallback)
                    ifileDownloadCallback = (FileDownloadCallback)local;
                else
                    ifileDownloadCallback = new FileDownloadCallbackProxy(ibinder);
            }
            return ifileDownloadCallback;
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel1, int j)
            throws RemoteException
        {
            boolean flag = true;
            
            switch(i)
            {
            // IBinder.INTERFACE_TRANSACTION: the reply is the descriptor string only.
            case 1598968902: 
                parcel1.writeString("com.alvilin.backend.IFileDownloadCallback");
                break;

            case 1: {
                boolean ret;
                parcel.enforceInterface("com.alvilin.backend.IFileDownloadCallback");
                String fileName = parcel.readString();
                
                AppItemInfo info = null;
                // A leading int marks whether an AppItemInfo follows. A 0 means the proxy had null
                // and wrote nothing more, so info stays null and no further bytes are consumed.
                if (parcel.readInt() != 0) {
                	info = AppItemInfo.CREATOR.createFromParcel(parcel);
                }
                
                ret = onDownloadRequest(fileName, info);
                // writeNoException must come before the result int, because the proxy calls
                // readException first and only then reads the int.
                parcel1.writeNoException();
                parcel1.writeInt(ret ? 1 : 0);
                break;
            }
            case 2: {
                parcel.enforceInterface("com.alvilin.backend.IFileDownloadCallback");
                String tag = parcel.readString();
                int percentage = parcel.readInt();
                onDownloadProgress(tag, percentage);
                parcel1.writeNoException();
                break;
            }
            case 3: {
                parcel.enforceInterface("com.alvilin.backend.IFileDownloadCallback");
                String tag = parcel.readString();
                int errorCode = parcel.readInt();
                onDownloadError(tag, errorCode);
                parcel1.writeNoException();
                break;
            }
            default:
                flag = super.onTransact(i, parcel, parcel1, j);
            }
            return flag;
        }

        public FileDownloadCallbackStub()
        {
            attachInterface(this, "com.alvilin.backend.IFileDownloadCallback");
        }

        private static final class FileDownloadCallbackProxy implements FileDownloadCallback {
            @Override
            public final IBinder asBinder()
            {
                return mRemote;
            }

            @Override
            public final boolean onDownloadRequest(String fileName, AppItemInfo info) throws RemoteException
            {
            	// The initial true is never returned on a failed call. If transact or
            	// readException throws, the return is skipped and the caller sees the exception.
            	boolean ret = true;
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.alvilin.backend.IFileDownloadCallback");
                    parcel.writeString(fileName);
                    // Writes a presence flag, then the payload. A non-null info writes 1 followed
                    // by its own fields through writeToParcel; null writes only 0. The stub relies
                    // on this layout.
                    if (info != null) {
                    	parcel.writeInt(1);
                        info.writeToParcel(parcel, 0);
                    } else {
                    	parcel.writeInt(0);
                    }
                    
                    
                    mRemote.transact(1, parcel, parcel1, 0);
                    parcel1.readException();
                    // Any nonzero reply int maps to true, which matches the stub writing 1 for
                    // true.
                    ret = parcel1.readInt() == 0 ? false : true;
                } finally {
	                // Both parcels go back to the pool whether the call succeeded or threw.
	                parcel1.recycle();
	                parcel.recycle();
                }
                return ret;
            }
            
            @Override
            public final void onDownloadProgress(String fileFlag, int percentage) throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.alvilin.backend.IFileDownloadCallback");
                    parcel.writeString(fileFlag);
                    // percentage is not checked here; the stub passes whatever int arrives on to
                    // onDownloadProgress.
                    parcel.writeInt(percentage);
                    mRemote.transact(2, parcel, parcel1, 0);
                    parcel1.readException();
                } finally {
                parcel1.recycle();
                parcel.recycle();
                }
            }
            
            @Override
            public final void onDownloadError(String fileFlag, int errorCode) throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.alvilin.backend.IFileDownloadCallback");
                    parcel.writeString(fileFlag);
                    parcel.writeInt(errorCode);
                    // Code 3 reaches onDownloadError on the stub. An exception thrown there
                    // resurfaces here through readException.
                    mRemote.transact(3, parcel, parcel1, 0);
                    parcel1.readException();
                } finally {
                parcel1.recycle();
                parcel.recycle();
                }
            }

            private IBinder mRemote;

            FileDownloadCallbackProxy(IBinder ibinder)
            {
            	mRemote = ibinder;
            }
        }

    }

}
