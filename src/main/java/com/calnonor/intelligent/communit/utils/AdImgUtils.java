/*
 * Only Bitmap.class is served; any other class gives null without any network request.
 */
package com.calnonor.intelligent.communit.utils;

import android.graphics.Bitmap;

/**
 * 广告图片下载（阻塞调用，须在子线程中使用）
 */
public class AdImgUtils {

    /**
     * GET 一个完整的 URL；cls 为 Bitmap.class 时返回解码后的图片。失败或其他类型返回 null。
     */
    public static Object requestGet(String url, Class<?> cls) {
        return cls == Bitmap.class ? ViewUtils.getHttpBitmap(url) : null;
    }
}
