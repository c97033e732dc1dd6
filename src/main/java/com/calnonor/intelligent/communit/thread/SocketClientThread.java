/*
 * Keeps one TCP connection to the device gateway for the whole process. run starts a HandlerThread
 * whose revHandler sends messages one at a time. The first send, or the first one after a drop,
 * looks up the gateway address over HTTP, connects, and starts a reader thread for that socket.
 * Both threads report to the serviceHandler from the latest getInstance call, and they share the
 * socket field, which close clears when a connection ends.
 */
package com.calnonor.intelligent.communit.thread;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.calnonor.intelligent.communit.net.NetConstants;
import com.calnonor.intelligent.communit.utils.HttpHelper;
import com.calnonor.intelligent.communit.utils.SpManager;
import com.calnonor.intelliproperty.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与设备网关（gage服务器）的TCP连接。
 * 网关地址取自本设备 deviceinfo 表的 networkIp、connectPort，在第一条待发消息到来时连接，断开后下一条消息重连。
 * 收发的每条消息都是一行JSON文本。收到的消息以 what=291 交给 SocketService，连接或发送失败时发
 * R.id.msg_socket_exception。
 */
public class SocketClientThread implements Runnable {

    private static SocketClientThread instance;

    private SpManager sp;
    private Handler serviceHandler;
    private HandlerThread handlerThread;
    /**
     * Volatile because the reader thread clears it through close while the handler thread reads it
     * in send.
     */
    private volatile Socket socket;

    /**
     * 接收待发消息（what=837，obj为JSONObject），线程运行后才有值
     */
    public Handler revHandler;

    private SocketClientThread(Context context) {
        sp = SpManager.getInstance(context);
    }

    public static synchronized SocketClientThread getInstance(Context context, Handler handler) {
        if (instance == null) {
            instance = new SocketClientThread(context);
        }
        // Replaced on every call, so reader threads and send errors report to the Handler passed
        // last, even for a connection opened earlier.
        instance.serviceHandler = handler;
        return instance;
    }

    @Override
    public synchronized void run() {
        // Returns early while the HandlerThread is alive, so a second start creates no second
        // thread and no second revHandler.
        if (handlerThread != null && handlerThread.isAlive()) {
            return;
        }
        handlerThread = new HandlerThread("SocketClientThread");
        handlerThread.start();
        revHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // 0x345 is 837; a message with another what or a null obj is dropped.
                if (msg.what == 0x345 && msg.obj != null) {
                    send(msg.obj.toString());
                }
            }
        };
    }

    private void send(String msg) {
        Socket s = socket;
        try {
            // Only a missing socket triggers connect; a socket the peer has already closed shows
            // up only when the write fails.
            if (s == null) {
                s = connect();
            }
            OutputStream out = s.getOutputStream();
            // A newline ends each message, the same framing readLine uses to split incoming lines.
            out.write((msg + "\n").getBytes("UTF-8"));
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // The failed message is not resent. Closing clears the socket, so the next message
            // reconnects, and the service learns of the failure through msg_socket_exception.
            close(s);
            serviceHandler.sendEmptyMessage(R.id.msg_socket_exception);
        }
    }

    private Socket connect() throws IOException, JSONException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(NetConstants.TABLE_NAME, NetConstants.DEVICE_INFO));
        params.add(new BasicNameValuePair(NetConstants.SOLAR_SN, sp.getSolarSn()));
        // The address comes from the deviceinfo row for this device's solarSn; HttpHelper.post
        // gives null when the request fails.
        String result = HttpHelper.post(NetConstants.SEARCH_URL, params);
        if (result == null) {
            throw new IOException("no answer for the gateway address");
        }
        JSONObject object = new JSONObject(result);
        // Only result "0" counts as found, and only the first row of data is used.
        if (!object.getString("result").equals("0")) {
            throw new IOException("no gateway for " + sp.getSolarSn());
        }
        JSONObject deviceInfo = object.getJSONArray("data").getJSONObject(0);
        final Socket s = new Socket();
        s.connect(new InetSocketAddress(deviceInfo.getString(NetConstants.NETWORK_IP),
                deviceInfo.getInt(NetConstants.CONNECT_PORT)), 10000);
        // Set before the reader starts. If the reader met a drop first, close would find the field
        // unset, and the dead socket would be stored after it.
        socket = s;
        new Thread(new Runnable() {
            @Override
            public void run() {
                read(s);
            }
        }, "SocketClientThread-read").start();
        return s;
    }

    private void read(final Socket s) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            for (String line; (line = reader.readLine()) != null;) {
                Message msg = new Message();
                // 0x123 is 291; obj is the line without its line terminator.
                msg.what = 0x123;
                msg.obj = line;
                serviceHandler.sendMessage(msg);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 连接已断开：丢弃它，下一条消息重新连接
        close(s);
    }

    private synchronized void close(Socket s) {
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Clears the field only while it still holds this socket. Example: socket A drops, a send
        // opens B, then A's reader closes A, and socket stays B.
        if (socket == s) {
            socket = null;
        }
    }
}
