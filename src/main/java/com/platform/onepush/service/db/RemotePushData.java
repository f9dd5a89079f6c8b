/*
 * Holds the parameters for registering with a remote push server and serialises them two ways.
 * write and read persist them in the private SharedPreferences file named OnePush, and toString
 * builds a JSON body with device details added. update copies one instance's fields into another.
 * receivedid is handled apart from the rest: it is not persisted, not copied by update, and
 * emitted by toString only once.
 */
package com.platform.onepush.service.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.platform.onepush.service.tools.OnePushTools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 远程推送数据结构
 */
public class RemotePushData {
    private String ip;
    private int port;
    private String gameName;//游戏名字范围
    private String platform;//平台范围
    private String serverid;//服务器范围
    private String uuid;//设备唯一识别码，自定义方法获取
    private String pid;//用户id
    private String type; //操作类型 "1"：注册
    private String receivedid;//与服务器确认ID

    public String getGameName() {
        return gameName;
    }

    public String getIP() {
        return ip;
    }

    public String getPid() {
        return pid;
    }

    public String getPlatform() {
        return platform;
    }

    public int getPort() {
        return port;
    }

    public String getReceivedid() {
        return receivedid;
    }

    public String getServerid() {
        return serverid;
    }

    public String getType() {
        return type;
    }

    public String getUuid() {
        return uuid;
    }

    public void read(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("OnePush", Context.MODE_PRIVATE);
        // Missing entries read back as empty strings and port 0, so a fresh install yields an
        // empty record rather than nulls.
        setIP(preferences.getString("ip", ""));
        setPort(preferences.getInt("port", 0));
        setGameName(preferences.getString("gn", ""));
        setPlatform(preferences.getString("platform", ""));
        setServerid(preferences.getString("serverid", ""));
        setUuid(preferences.getString("uuid", ""));
        setPid(preferences.getString("pid", ""));
        setType(preferences.getString("type", ""));
    }

    public void setGameName(String gamename) {
        gameName = gamename;
    }

    public void setIP(String ipstr) {
        ip = ipstr;
    }

    public void setPid(String pidstr) {
        pid = pidstr;
    }

    public void setPlatform(String platformstr) {
        platform = platformstr;
    }

    public void setPort(int p) {
        port = p;
    }

    public void setReceivedid(String receivedidstr) {
        receivedid = receivedidstr;
    }

    public void setServerid(String serveridstr) {
        serverid = serveridstr;
    }

    public void setType(String typestr) {
        type = typestr;
    }

    public void setUuid(String uuidstr) {
        uuid = uuidstr;
    }

    @Override
    public synchronized String toString() {
        final JSONObject object = new JSONObject();
        try {
            object.put("gn", getGameName());
            object.put("serverid", getServerid());
            object.put("platform", getPlatform());
            object.put("os", "android");
            object.put("pid", getPid());
            object.put("uuid", getUuid());
            object.put("type", getType());
            // A non-empty receivedid is sent once and then cleared, so the next toString omits it.
            // Because the method is synchronized, two overlapping toString calls on the same
            // object cannot both emit it.
            if (!TextUtils.isEmpty(getReceivedid())) {
                object.put("receivedid", getReceivedid());
                setReceivedid("");
            }
            object.put("deviceBrand",OnePushTools.getDeviceBrand());
            object.put("deviceModel",OnePushTools.getSystemModel());
            object.put("systemVersion",OnePushTools.getSystemVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Copies every field except receivedid, which keeps its current value in this object.
     */
    public void update(RemotePushData data) {
        setIP(data.getIP());
        setPort(data.getPort());
        setGameName(data.getGameName());
        setPlatform(data.getPlatform());
        setServerid(data.getServerid());
        setUuid(data.getUuid());
        setPid(data.getPid());
        setType(data.getType());
    }

    public void write(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("OnePush", Context.MODE_PRIVATE).edit();
        editor.putString("ip", getIP());
        editor.putInt("port", getPort());
        editor.putString("gn", getGameName());
        editor.putString("platform", getPlatform());
        editor.putString("serverid", getServerid());
        editor.putString("uuid", getUuid());
        editor.putString("pid", getPid());
        editor.putString("type", getType());
        // commit writes to disk synchronously on the calling thread; receivedid is not saved.
        editor.commit();
    }
}
