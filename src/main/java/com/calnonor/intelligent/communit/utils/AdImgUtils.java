package com.calnonor.intelligent.communit.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 广告图片下载（阻塞调用，须在子线程中使用）
 */
public class AdImgUtils {

    /**
     * GET 一个完整的 URL；cls 为 Bitmap.class 时返回解码后的图片。失败或其他类型返回 null。
     */
    public static Object requestGet(String url, Class<?> cls) {
        if (cls != Bitmap.class) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
