/*
 * Bound, sticky Android service that hosts the IOnePush implementation. onCreate derives a device
 * UUID and initialises the keep-alive helper, the local and remote notification singletons and the
 * UDP client with this service as context. The binder methods then forward to those singletons.
 * Local-push calls become LocalPushData records handed to the local notification manager, while
 * remote registration is parsed into a RemotePushData and passed to the UDP client.
 */
package com.platform.onepush.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.platform.onepush.service.db.LocalPushData;
import com.platform.onepush.service.db.RemotePushData;
import com.platform.onepush.service.log.OnePushLog;
import com.platform.onepush.service.notification.OnePushLocalNotification;
import com.platform.onepush.service.notification.OnePushRemoteNotification;
import com.platform.onepush.service.tools.DeviceUuidFactory;
import com.platform.onepush.service.tools.OnePushKeepAlive;
import com.platform.onepush.service.udp.UDPClient;

public class OnePushService extends Service {
    /**
     * Filled in onCreate, which the framework runs before onBind, so addRemotePush sees the device
     * value rather than the empty default.
     */
    private String mUUID = "";
    private IOnePush.Stub binder = new IOnePush.Stub() {
        @Override
        public void addLocalPush(String key, long time, String message, int repeatInteval) throws RemoteException {
            LocalPushData data = new LocalPushData();
            data.setKey(key);
            data.setMessage(message);
            data.setTime(time);
            data.setRepeatInterval(repeatInteval);
            OnePushLocalNotification.getInstance().addPush(data);
        }

        @Override
        public void addRemotePush(String gn, String platform, String serverid, String pid, String ip_port) throws RemoteException {
            OnePushLog.d("OnePushService registerPush");
            String ips[] = ip_port.split(":");
            if (ips.length == 2) {
                RemotePushData remotePushData = new RemotePushData();
                remotePushData.setIP(ips[0]);
                remotePushData.setPort(Integer.parseInt(ips[1]));
                remotePushData.setGameName(gn);
                remotePushData.setPlatform(platform);
                remotePushData.setServerid(serverid);
                remotePushData.setPid(pid);
                remotePushData.setUuid(mUUID);
                // Type is fixed to "1" for every registration sent from here.
                remotePushData.setType("1");
                UDPClient.getInstance().updateData(remotePushData);
            }
        }

        @Override
        public void clearAllLocalPush() throws RemoteException {
            OnePushLocalNotification.getInstance().clearAllNotification();
        }

        @Override
        public void clearLocalPushByKey(String key) throws RemoteException {
            OnePushLocalNotification.getInstance().clearNotificationByKey(key);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mUUID = DeviceUuidFactory.getUUID(this).toString();

        OnePushKeepAlive.getInstance().init(this);
        OnePushLocalNotification.getInstance().init(this);
        OnePushRemoteNotification.getInstance().init(this);
        UDPClient.getInstance().init(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // START_STICKY asks the system to recreate the service after it is killed; the intent
        // itself is not inspected.
        return Service.START_STICKY;
    }
}
