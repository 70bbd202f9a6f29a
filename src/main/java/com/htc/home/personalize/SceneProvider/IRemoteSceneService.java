/*
 * Defines a one-method Binder interface for asking another process for the default scene, returned
 * as an int. Stub is the server-side base: a service subclasses it and implements
 * requestDefaultScene, and onTransact dispatches incoming calls to it. Clients pass the IBinder
 * they receive to asInterface, which returns the local object in the same process and otherwise a
 * Proxy that marshals the call into a Parcel. Stub and Proxy must agree on the descriptor, the
 * transaction code and the order of reply fields.
 */
package com.htc.home.personalize.SceneProvider;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
* Remote interface for requesting the default scene from another process.
*/
public interface IRemoteSceneService extends IInterface {
	
	/**
	 * Request the default scene.
	 */
	public int requestDefaultScene() throws RemoteException;

    public abstract static class Stub extends Binder implements IRemoteSceneService {

        private static final String DESCRIPTOR = "com.htc.home.personalize.SceneProvider.IRemoteSceneService";

        // Used to identify the call to requestDefaultScene()
        static final int TRANSACTION_requestDefaultScene = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registers this object under the descriptor, so queryLocalInterface in asInterface
            // returns it directly within the same process instead of wrapping it in a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IRemoteSceneService interface, generating a proxy if needed.
         */
        public static IRemoteSceneService asInterface(IBinder obj) {
            if ((obj == null)) {
				return null;
			}
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null)) && ((iin instanceof IRemoteSceneService))) {
				return (IRemoteSceneService) iin;
			}
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                case TRANSACTION_requestDefaultScene: {
                    // Checks the interface token that Proxy writes first, so a parcel built for a
                    // different interface is rejected before the method runs.
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.requestDefaultScene();
                    // The reply holds the exception status and then the int, the same order in
                    // which Proxy reads them with readException and readInt.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                default:
                    // Any other code falls through to Binder's default handling.
                    return ((super.onTransact(code, data, reply, flags)));
            }
        }
        
        private static class Proxy implements IRemoteSceneService {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
            * for IRemoteSceneService
            */
            @Override
            public int requestDefaultScene() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags of 0 make this a blocking call that waits for the reply; both parcels
                    // are recycled in finally even when transact or readException throws.
                    mRemote.transact(Stub.TRANSACTION_requestDefaultScene, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally { 
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

        }
    }
}
