/*
 * Reads and writes whole text files as UTF-8, each addressed by a directory and a file name; both
 * methods close their stream even when an IOException is thrown.
 */
package com.seldeno.next.common.compressorutils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文本文件读写（UTF-8）
 */
public class FileUtil {

    public static String readFile(String dirPath, String fileName) throws IOException {
        try (FileInputStream in = new FileInputStream(new File(dirPath, fileName))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // Copies in 1 KB chunks until read returns -1 at end of file; the whole file is held
            // in memory.
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            // Decodes only after all bytes are collected, so a multibyte character split across
            // two chunks still decodes correctly.
            return out.toString("UTF-8");
        }
    }

    /**
     * 以 content 替换文件原有内容
     */
    public static void writeFile(String dirPath, String fileName, String content) throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(dirPath, fileName))) {
            out.write(content.getBytes("UTF-8"));
        }
    }
}
