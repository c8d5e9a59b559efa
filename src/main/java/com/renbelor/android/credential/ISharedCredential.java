/*
 * Binder contract for fetching one credential across processes. Stub is the service side:
 * onTransact unmarshals a getCredential call and marshals its result. Proxy is the client side and
 * writes and reads the same parcel layout. asInterface returns the local object when caller and
 * service share a process, and otherwise wraps the binder in a Proxy. Both sides must agree on the
 * descriptor, the transaction code and the parcel order: interface token then package string, and
 * in the reply an exception header, a presence int, then the credential if present.
 */
package com.renbelor.android.credential;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Interface definition for AIDL
 */
public interface ISharedCredential extends android.os.IInterface {

    RenbeLorCredential getCredential(String pkgName)
            throws android.os.RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements ISharedCredential {
        /**
         * Interface descriptor used for binder transactions.
         */
        private static final String DESCRIPTOR = "com.renbelor.android.credential.ISharedCredential";

        public Stub() {
            // attachInterface lets queryLocalInterface find this object when the caller is in the
            // same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.renbelor.android.credential.ISharedCredential
         * interface, generating a proxy if needed.
         */
        public static ISharedCredential asInterface(android.os.IBinder obj) {
            // A null binder yields null rather than a proxy.
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ISharedCredential) {
                return (ISharedCredential) iin;
            }
            return new ISharedCredential.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        /**
         * The single custom transaction code; Proxy sends it and onTransact dispatches on it.
         */
        static final int TRANSACTION_getCredential = IBinder.FIRST_CALL_TRANSACTION + 0;

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {

                // Answers the framework's descriptor query with this interface's descriptor.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_getCredential: {
                    // enforceInterface throws SecurityException when the caller's interface token
                    // differs from DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    String requestedPackage = data.readString();
                    RenbeLorCredential result = this.getCredential(requestedPackage);
                    reply.writeNoException();
                    // The presence int tells Proxy whether a credential follows: 1 means a
                    // credential follows, 0 means null.
                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISharedCredential {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public RenbeLorCredential getCredential(String pkgName) throws android.os.RemoteException {
                // Both parcels come from the Parcel pool and are recycled in finally, even when
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                RenbeLorCredential result;

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkgName);
                    // Flags 0 make the call synchronous, so the reply is filled when transact
                    // returns.
                    mRemote.transact(Stub.TRANSACTION_getCredential, data, reply, 0);
                    // Rethrows an exception the service wrote into the reply; otherwise consumes
                    // the no-exception header so the presence int is read next.
                    reply.readException();
                    if ((0 != reply.readInt())) {
                        result = RenbeLorCredential.CREATOR.createFromParcel(reply);
                    } else {
                        result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
        }
    }
}
