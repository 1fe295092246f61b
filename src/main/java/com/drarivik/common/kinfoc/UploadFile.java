/*
 * Holds one form upload: a field name set by the caller, plus a file name and content filled in by
 * load. load sizes its buffer from the file's length and reads until the buffer is full or the
 * stream ends. It replaces data and fileName only when reading succeeds.
 */
package com.drarivik.common.kinfoc;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 一个表单上传的文件：表单字段名、文件名和文件内容
 */
public final class UploadFile {

    private String name = null;
    private String fileName = null;
    private byte[] data = null;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getFileName() {
        return fileName;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * 读入文件内容，文件名取自文件；读失败时返回 false
     */
    public boolean load(File file) {
        if (file == null || !file.isFile()) {
            return false;
        }
        byte[] bytes = new byte[(int) file.length()];
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            int offset = 0;
            int len;
            // read may return fewer bytes than requested, so offset advances until the buffer is
            // full or read returns -1.
            while (offset < bytes.length && (len = in.read(bytes, offset, bytes.length - offset)) > 0) {
                offset += len;
            }
            // A failed read never reaches these lines, so the previous data and fileName stay.
            this.data = bytes;
            this.fileName = file.getName();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
