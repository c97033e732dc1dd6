/*
 * Deletes only an existing file; null or a missing file gives false without any delete call.
 */
package com.calnonor.intelligent.communit.utils;

import java.io.File;

/**
 * 文件操作
 */
public class FileManager {
    /** 删除文件, 删除成功返回 true */
    public static boolean deleteFile(File file) {
        return file != null && file.exists() && file.delete();
    }
}
