/*
 * Keeps a UDP channel to a push server whose host and port come from stored RemotePushData. One
 * handler thread sends that data every two minutes as a heartbeat. A second thread reads
 * datagrams, shows a notification for an "aps" object and answers an "ext" id by sending the data
 * again. init must run first to set the context and load the stored data. updateData merges and
 * saves new data, then starts any channel parts still missing. The socket, the read buffer and the
 * data object are shared across these threads.
 */
package com.platform.onepush.service.udp;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.platform.onepush.service.db.RemotePushData;
import com.platform.onepush.service.log.OnePushLog;
import com.platform.onepush.service.notification.OnePushRemoteNotification;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UDP 通道
 */

public class UDPClient implements Runnable {

    private static UDPClient client = new UDPClient();
    private RemotePushData mRemotePushData = new RemotePushData();
    private DatagramSocket mClientUDPSocket = null;
    private HandlerThread mSendThread = null;
    private Handler mSendThreadHandler = null;
    private Context mContext;
    public static UDPClient getInstance(){
        return client;
    }
    /**
     * 2048-byte read buffer reused for every packet; bytes beyond this length in a larger datagram
     * are discarded by receive.
     */
    private byte[] readBuffer = new byte[2*1024];
    /**
     * Heartbeat period in milliseconds: 2 * 60 * 1000 = 120000, i.e. two minutes.
     */
    private int tickTime = 2*60*1000;

    private void initThread(){
        // The if guards the whole try block, so nothing starts until a non-empty host and a
        // positive port are known; an early init is then a no-op, and updateData tries again.
        if(!TextUtils.isEmpty(mRemotePushData.getIP())&&mRemotePushData.getPort()>0)
        try {
            // Each part is created only if absent, so repeated calls fill in what is missing; a
            // receiver thread is started only together with a new socket.
            if(mClientUDPSocket ==null){
                mClientUDPSocket = new DatagramSocket();
                receive();
            }
            if(mSendThread==null){
                mSendThread = new HandlerThread("send-udp_thread");
                mSendThread.start();
            }
            if(mSendThreadHandler==null){
                mSendThreadHandler = new Handler(mSendThread.getLooper());
                // Posting this starts the heartbeat loop, because run sends and then reposts
                // itself.
                mSendThreadHandler.post(this);
            }
            OnePushLog.d("UDPClient initThread");
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    private void receive(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop stops once close() has closed the socket or set it to null; a receive
                // blocked at that moment ends with an IOException, which is caught before the
                // condition is checked again.
                while (mClientUDPSocket!=null&&!mClientUDPSocket.isClosed()){
                    try {
                        DatagramPacket packet = new DatagramPacket(readBuffer,readBuffer.length);
                        if(mClientUDPSocket!=null){
                            mClientUDPSocket.receive(packet);
                        }
                        int len = packet.getLength();
                        // Packets from hosts other than the configured server are dropped without
                        // parsing.
                        if(len>0&&isFromServer(packet)){
                            String msg = new String(readBuffer,0,len);
                            OnePushLog.d("UDPClient receive:"+msg);
                            JSONObject jsonObject = new JSONObject(msg);

                            JSONObject aps = jsonObject.optJSONObject("aps");
                            JSONObject ext = jsonObject.optJSONObject("ext");
                            if(aps!=null){
                                String alert = aps.optString("alert");
                                String badge = aps.optString("badge");
                                // The badge defaults to 1 when it is missing or not an integer,
                                // e.g. "5" gives 5 and "x" gives 1.
                                int badgeNumber = 1;
                                if(!TextUtils.isEmpty(badge)){
                                    try {
                                        badgeNumber = Integer.parseInt(badge);
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }
                                OnePushRemoteNotification.getInstance().show(alert,badgeNumber);
                            }

                            if(ext!=null){
                                String id = ext.optString("id");
                                // Acknowledges the message: the received id is stored in the
                                // shared data, which is then sent on this receiver thread rather
                                // than the heartbeat thread.
                                mRemotePushData.setReceivedid(id);
                                send();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();


    }

    /**
     * Resolves the configured host again for each packet and accepts the packet if its source
     * matches any resolved address; a missing source or a failed lookup counts as not from the
     * server.
     */
    private boolean isFromServer(DatagramPacket packet){
        InetAddress source = packet.getAddress();
        if(source==null){
            return false;
        }
        try {
            for(InetAddress address : InetAddress.getAllByName(mRemotePushData.getIP())){
                if(address.equals(source)){
                    return true;
                }
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void send(){
        try {
            if(mClientUDPSocket!=null){
                InetAddress ipAddress = InetAddress.getByName(mRemotePushData.getIP());
                // The datagram payload is the string form of the whole RemotePushData, encoded
                // with the platform default charset.
                String content = mRemotePushData.toString();
                byte[] buffer = content.getBytes();
                DatagramPacket packet = new DatagramPacket(buffer,buffer.length,ipAddress,mRemotePushData.getPort());
                mClientUDPSocket.send(packet);
                OnePushLog.d("UDPClient send:"+content);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing the field lets a later initThread create a new socket and receiver thread; the
     * heartbeat thread and its handler keep running.
     */
    public void close(){
        if(mClientUDPSocket!=null&&!mClientUDPSocket.isClosed()){
            mClientUDPSocket.close();
        }
        mClientUDPSocket=null;
    }

    public void init(Context context){
        mContext = context;
        mRemotePushData.read(mContext);
        initThread();
    }

    /**
     * Runs on the send thread and reschedules itself every tickTime; while the socket is null,
     * send does nothing but the loop continues.
     */
    @Override
    public void run() {
        send();
        mSendThreadHandler.postDelayed(this,tickTime);
    }

    /**
     * Merges the new values into the shared data and saves them before initThread, so a newly
     * valid host and port start the channel.
     */
    public void updateData(RemotePushData remotePushData){
        mRemotePushData.update(remotePushData);
        mRemotePushData.write(mContext);
        initThread();
    }
}
