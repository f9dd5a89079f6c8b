/*
 * Defines the binder contract for a push service with four calls: schedule a local push, clear one
 * local push or all of them, and register remote push parameters. Stub is the service-side base
 * class: it answers incoming transactions by unpacking the arguments and dispatching to the
 * abstract methods a subclass supplies. Proxy is the client-side implementation: it packs the same
 * arguments into a Parcel and sends them to the remote binder. Both sides share the descriptor
 * string and the four transaction codes, and each side's read order must match the other side's
 * write order.
 */
package com.platform.onepush.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 服务AIDL,负责核心功能控制
 */
public interface IOnePush extends IInterface {

    void addLocalPush(String key, long time, String message, int repeatInteval) throws RemoteException;

    void clearAllLocalPush() throws RemoteException;

    void clearLocalPushByKey(String key) throws RemoteException;

    void addRemotePush(String game_name, String platform, String serverid, String pid, String ip_port) throws RemoteException;

    /**
     * A service extends this and implements the four methods. The object is then both the local
     * interface and the binder returned to clients.
     */
    abstract class Stub extends Binder implements IOnePush {

        /**
         * Interface token that Proxy writes before the arguments and that enforceInterface checks
         * in onTransact. A mismatch rejects the call, so it must stay identical on both ends.
         */
        private static final String DESCRIPTOR = "com.platform.onepush.service.IOnePush";

        /**
         * Codes must be distinct and must agree between Proxy.transact and the switch in
         * onTransact. clearLocalPushByKey is 2 and clearAllLocalPush is 3, the reverse of the
         * declaration order above.
         */
        static final int TRANSACTION_addLocalPush = 1;
        static final int TRANSACTION_clearLocalPushByKey = 2;
        static final int TRANSACTION_clearAllLocalPush = 3;
        static final int TRANSACTION_addRemotePush = 4;

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface in asInterface can
            // find it when caller and service share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Turns a binder from the service connection into an IOnePush. Null gives null. A binder
         * in the same process yields the Stub itself, so calls are direct Java calls with no
         * parceling. Any other binder is wrapped in a new Proxy.
         */
        public static IOnePush asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IOnePush) {
                return (IOnePush) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION is the framework's descriptor query; replying with
                // DESCRIPTOR lets the caller check which interface it reached.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_addLocalPush:
                    // Reads follow the exact order Proxy.addLocalPush writes: string key, long
                    // time, string message, int interval. A reordered read would misinterpret the
                    // bytes.
                    data.enforceInterface(DESCRIPTOR);
                    final String key = data.readString();
                    final long time = data.readLong();
                    final String message = data.readString();
                    final int repeatInteval = data.readInt();
                    this.addLocalPush(key, time, message, repeatInteval);
                    // Signals success to the caller's readException; if the implementation throws,
                    // this line is never reached.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_clearLocalPushByKey:
                    data.enforceInterface(DESCRIPTOR);
                    final String key1 = data.readString();
                    this.clearLocalPushByKey(key1);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_clearAllLocalPush:
                    data.enforceInterface(DESCRIPTOR);
                    this.clearAllLocalPush();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_addRemotePush:
                    // Five strings, read in the order the Proxy writes them: game name, platform,
                    // server id, pid, then ip:port.
                    data.enforceInterface(DESCRIPTOR);
                    final String gn = data.readString();
                    final String platform = data.readString();
                    final String serverid = data.readString();
                    final String pid = data.readString();
                    final String ip_port = data.readString();
                    this.addRemotePush(gn, platform, serverid, pid, ip_port);
                    reply.writeNoException();
                    return true;
                default:
                    break;
            }
            // Codes not handled above fall through to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Each method obtains two Parcels, writes the token and arguments, and sends a synchronous
         * transaction; flags 0 makes the call block until the service replies. It then rethrows
         * any exception the service reported. Both Parcels are recycled in finally, even when
         * transact throws.
         */
        private static class Proxy implements IOnePush {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder rather than this object, so the connection itself is
                // what gets passed on or compared.
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * 注册OnePush
             *
             * @param ip_port 服务器地址信息，格式ip:port
             * @exception RemoteException
             */
            @Override
            public void addRemotePush(String gn, String platform, String serverid, String pid, String ip_port) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(gn);
                    _data.writeString(platform);
                    _data.writeString(serverid);
                    _data.writeString(pid);
                    _data.writeString(ip_port);
                    mRemote.transact(Stub.TRANSACTION_addRemotePush, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * 添加本地推送
             *
             * @param key 推送唯一标示
             * @param time 推送时间
             * @param message 推送信息
             * @param repeatInteval 重复推送间隔时间
             * @exception RemoteException
             */
            @Override
            public void addLocalPush(String key, long time, String message, int repeatInteval) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(key);
                    _data.writeLong(time);
                    _data.writeString(message);
                    _data.writeInt(repeatInteval);
                    mRemote.transact(Stub.TRANSACTION_addLocalPush, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * 清除本地指定推送信息
             *
             * @param key 推送唯一标示
             * @exception RemoteException
             */
            @Override
            public void clearLocalPushByKey(String key) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(key);
                    mRemote.transact(Stub.TRANSACTION_clearLocalPushByKey, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * 清除所有本地推送
             *
             * @exception RemoteException
             */
            @Override
            public void clearAllLocalPush() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_clearAllLocalPush, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
