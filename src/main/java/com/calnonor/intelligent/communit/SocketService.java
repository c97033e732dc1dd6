/*
 * Bridges broadcasts and a socket client thread. Each start command gets SocketClientThread
 * through getInstance, hands it this service's handler and runs it on a single-thread executor.
 * The thread posts server replies back to that handler, which keeps only those for the stored
 * serial and rebroadcasts zigbeeDevice and waterHeater content under separate actions. Outgoing
 * requests arrive as a permission-protected broadcast, are parsed into JSON and passed to the
 * thread's revHandler.
 */
package com.calnonor.intelligent.communit;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.calnonor.intelligent.communit.thread.SocketClientThread;
import com.calnonor.intelligent.communit.utils.SpManager;
import com.calnonor.intelliproperty.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketService extends Service {

    private Context context;
    public Toast toast;
    private SpManager sp;

    /**
     * With a single worker, each start command submits another run that begins only after the
     * previous run returns.
     */
    private ExecutorService singleThreadExecutor;
    private SocketClientThread socketClientThread;
    private SocketReceiver receiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        context = getApplicationContext();
        sp = SpManager.getInstance(this);

        singleThreadExecutor = Executors.newSingleThreadExecutor();
        receiver = new SocketReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.calnonor.solar.SocketSendService");
        // Only senders holding this permission can deliver outgoing requests; onDestroy
        // unregisters the receiver.
        registerReceiver(receiver, filter, "com.calnonor.intelliproperty.permission.SOCKET_SEND", null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The handler is passed so that the thread can report replies and socket errors back to
        // this service.
        socketClientThread = SocketClientThread.getInstance(context, handler);
        singleThreadExecutor.execute(socketClientThread);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        // shutdown stops new tasks from being accepted but does not interrupt the one that is
        // running.
        singleThreadExecutor.shutdown();
        super.onDestroy();
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // message from the socket thread carrying a server response
            if (msg.what == 0x123) {
                try {
                    JSONObject jsonObject = new JSONObject((String) msg.obj);
                    // Replies for any serial other than the stored one are dropped, so other
                    // devices' pushes never reach the activities.
                    if (jsonObject.getString("solarSn").equals(sp.getSolarSn())) {
                        // The type picks the broadcast action, and only the inner "content" object
                        // is forwarded, as a string that the receiving activity parses again.
                        if (jsonObject.getString("type").equals("waterHeater")) {
                            Intent intent = new Intent();
                            intent.putExtra("content", jsonObject.getJSONObject("content")
                                    .toString());
                            intent.setAction("com.calnonor.solar.SocketService.WaterHeater");
                            sendBroadcast(intent);
                        }
                        if (jsonObject.getString("type").equals("zigbeeDevice")) {
                            Intent intent = new Intent();
                            intent.putExtra("content", jsonObject.getJSONObject("content")
                                    .toString());
                            intent.setAction("com.calnonor.solar.SocketService.ZigbeeDevice");
                            sendBroadcast(intent);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The socket thread reports an exception with this message id, which this handler
            // turns into a toast.
            if (msg.what == R.id.msg_socket_exception) {
                toast = Toast.makeText(context,
                        getResources().getString(R.string.toast_socket_exception),
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        };
    };

    class SocketReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.calnonor.solar.SocketSendService")) {
                Message msg = new Message();
                // message for the socket thread to send
                msg.what = 0x345;
                try {
                    // If the extra is not valid JSON, the trace is logged and the message is still
                    // sent with a null obj.
                    msg.obj = new JSONObject(intent.getExtras().getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // When there is no thread or revHandler yet, the request is dropped and a
                // connection error toast is shown instead.
                if (socketClientThread != null && socketClientThread.revHandler != null) {
                    socketClientThread.revHandler.sendMessage(msg);
                } else {
                    toast = Toast.makeText(context, "抱歉，服务器连接异常", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        }
    }
}
