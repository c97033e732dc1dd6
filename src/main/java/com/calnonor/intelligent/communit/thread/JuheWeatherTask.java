/*
 * Runs on a Timer thread: each run reads the saved city, asks the weather service for it and takes
 * result.today from the JSON reply. The description and wind go into a JuheWeatherBean that is
 * broadcast as the weather extra, and the icon goes into the static weatherBitmap. A failed
 * request, a nonzero error_code or a missing key ends the run with nothing broadcast.
 */
package com.calnonor.intelligent.communit.thread;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.calnonor.intelligent.communit.bean.JuheWeatherBean;
import com.calnonor.intelligent.communit.utils.SpManager;
import com.calnonor.intelliproperty.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 定时从天气服务查询所选城市的当天天气，图标取自 assets/weather/&lt;天气标识&gt;.png，
 * 完成后广播 com.calnonor.solar.GetWeatherData。
 */
public class JuheWeatherTask extends java.util.TimerTask {

    private static final String WEATHER_URL = "http://v.juhe.cn/weather/index";
    private static final String KEY = "YOUR_JUHE_WEATHER_KEY";

    /**
     * 当前天气的图标
     */
    public static Bitmap weatherBitmap;

    private Context context;

    public JuheWeatherTask(Context context) {
        // Keeps only the application context, so a task held by a Timer does not keep an Activity
        // alive.
        this.context = context.getApplicationContext();
    }

    @Override
    public void run() {
        try {
            String city = SpManager.getInstance(context).getCity();
            // The city is URL-encoded as UTF-8, so a name with spaces or non-ASCII letters still
            // forms a valid query.
            URL url = new URL(WEATHER_URL + "?format=2&cityname=" + URLEncoder.encode(city, "UTF-8") + "&key=" + KEY);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = is.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            is.close();
            JSONObject object = new JSONObject(out.toString("UTF-8"));
            // A nonzero error_code ends the run quietly; receivers get no broadcast until a later
            // run succeeds.
            if (object.getInt("error_code") != 0) {
                return;
            }
            JSONObject today = object.getJSONObject("result").getJSONObject("today");
            JuheWeatherBean weatherBean = new JuheWeatherBean();
            weatherBean.setWeatherDes(today.getString("weather"));
            weatherBean.setWindDirect(today.getString("wind"));
            // Set before the broadcast, so a receiver that reads weatherBitmap when the broadcast
            // arrives sees the new icon.
            weatherBitmap = icon(today.getJSONObject("weather_id").getString("fa"));

            Intent intent = new Intent("com.calnonor.solar.GetWeatherData");
            Bundle bundle = new Bundle();
            bundle.putSerializable("weather", weatherBean);
            intent.putExtras(bundle);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Bitmap icon(String weatherId) {
        try {
            // The fa value is used as the file name, and an id with no matching asset makes open
            // throw, so the undefined drawable is used instead.
            InputStream is = context.getAssets().open("weather/" + weatherId + ".png");
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            return bitmap;
        } catch (IOException e) {
            return BitmapFactory.decodeResource(context.getResources(), R.drawable.undefined);
        }
    }
}
