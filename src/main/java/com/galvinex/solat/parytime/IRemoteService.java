/*
 * Binder IPC contract for the azan player service. A client turns the service's IBinder into this
 * interface with Stub.asInterface. Across processes, each call goes through Proxy: it writes the
 * interface token and the arguments into a Parcel, calls transact with a fixed code, and reads the
 * reply. On the service side, Stub.onTransact checks the token, reads the same arguments in the
 * same order, calls the implementation and writes the result. Both sides must agree on every
 * transaction code and on the order of arguments.
 */
package com.galvinex.solat.parytime;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Interface for calling on to the remote azan player service.
 */
public interface IRemoteService extends IInterface {

    String getCurrentPrayerKey() throws RemoteException;

    boolean isPlaying() throws RemoteException;

    void mute() throws RemoteException;

    void notifyPrayTimeLoaded() throws RemoteException;

    void startPlayback(int cycles) throws RemoteException;

    void playPrayer(String prayerKey) throws RemoteException;

    void setSoundEnabled(boolean enabled) throws RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements IRemoteService {

        /**
         * Written as the interface token by every Proxy call and checked by enforceInterface in
         * onTransact, so both sides must use the same string.
         */
        private static final String DESCRIPTOR = "com.galvinex.solat.parytime.IRemoteService";

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface hands it straight to
            // callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the object itself when the binder is local, and
         * otherwise a Proxy that sends each call to the other process.
         */
        public static IRemoteService asInterface(
                IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && (iin instanceof IRemoteService)) {
                return ((IRemoteService) iin);
            }
            return new IRemoteService.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(
                int code,
                Parcel data,
                Parcel reply,
                int flags) throws RemoteException {
            // Each case reads arguments in the order the matching Proxy method wrote them. It
            // writes writeNoException before any result, and Proxy reads that back through
            // readException.
            switch (code) {
                // Answers the framework's descriptor query with the interface name.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getCurrentPrayerKey: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getCurrentPrayerKey();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_isPlaying: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isPlaying();
                    reply.writeNoException();
                    // Booleans are sent as ints, 1 for true and 0 for false; the reader treats any
                    // nonzero value as true.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_mute: {
                    data.enforceInterface(DESCRIPTOR);
                    this.mute();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_notifyPrayTimeLoaded: {
                    data.enforceInterface(DESCRIPTOR);
                    this.notifyPrayTimeLoaded();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startPlayback: {
                    data.enforceInterface(DESCRIPTOR);
                    int notiID = data.readInt();
                    this.startPlayback(notiID);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_play_prayer: {
                    data.enforceInterface(DESCRIPTOR);
                    String prayerKey = data.readString();
                    this.playPrayer(prayerKey);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_set_sound_enabled: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean enabled = 0 != data.readInt();
                    this.setSoundEnabled(enabled);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled here go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side implementation used when the service runs in another process. Every call
         * passes flags 0, so it blocks until the remote method returns.
         */
        private static class Proxy implements IRemoteService {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public String getCurrentPrayerKey() throws RemoteException {

                // Parcels are taken from a pool and recycled in finally, even when transact or
                // readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getCurrentPrayerKey, _data, _reply, 0);
                    // Rethrows any exception the service reported before the result is read.
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public boolean isPlaying() throws RemoteException {

                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isPlaying, _data, _reply, 0);
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public void mute() throws RemoteException {

                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_mute, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            @Override
            public void notifyPrayTimeLoaded() throws RemoteException {

                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_notifyPrayTimeLoaded, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void startPlayback(int notiID) throws RemoteException {

                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The int follows the token, matching the readInt in onTransact.
                    _data.writeInt(notiID);
                    mRemote.transact(TRANSACTION_startPlayback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void playPrayer(String prayerKey) throws RemoteException {

                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(prayerKey);
                    mRemote.transact(TRANSACTION_play_prayer, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setSoundEnabled(boolean enabled) throws RemoteException {

                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(enabled ? 1 : 0);
                    mRemote.transact(TRANSACTION_set_sound_enabled, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Codes start at FIRST_CALL_TRANSACTION and rise by one per method; Stub and Proxy use the
         * same constants, so any change must be made on both sides.
         */
        static final int TRANSACTION_getCurrentPrayerKey = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_isPlaying = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_mute = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_notifyPrayTimeLoaded = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_startPlayback = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_play_prayer = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_set_sound_enabled = (IBinder.FIRST_CALL_TRANSACTION + 6);
    }
}
