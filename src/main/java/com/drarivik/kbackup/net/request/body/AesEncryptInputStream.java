/*
 * Encrypts the bytes of a wrapped stream as they are read, so the caller gets ciphertext. The
 * constructor picks the cipher once from the parameters. read pulls plaintext through the
 * interrupt-checked base stream and passes each chunk, with its input offset, to
 * AesFileCrypto.cipherData. It returns the result through copyOut, which parks output that does
 * not fit the caller's buffer in pendingOutput for the next read. reset and close clear the offset
 * and the parked output, so a re-read starts encrypting from offset zero.
 */
package com.drarivik.kbackup.net.request.body;

import com.drarivik.kbackup.BmKInfoc.PicEncryptErrorReport;
import com.drarivik.kbackup.net.http.EtagUtils;
import com.drarivik.kbackup.net.request.Request;
import com.drarivik.kbackup.net.request.TimestampedString;
import com.drarivik.kbackup.net.request.ValueHolder;
import com.drarivik.kbackup.utils.AesFileCrypto;
import com.drarivik.kbackup.utils.DirtyFileTracker;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * AES 加密输入流
 */
public final class AesEncryptInputStream extends InterruptibleInputStream {

    /**
     * 缓冲区大小
     */
    private static final int bufferSize = EtagUtils.BLOCK_SIZE * 4;

    private long totalBytes = 0;                 // 已读取的输入字节数
    private int mode = 0;                        // 加密方式
    private ValueHolder<?> params;               // 加密参数(加密方式不同，这里的参数不同)
    private byte[] pendingOutput = null;         // 下次需要输出的字节数组
    private Cipher cipher = null;                // 加密器
    private boolean noPadding = false;           // NoPadding
    private boolean finalDone = false;           // 已输出末尾填充块
    private File file;                           // 加密的文件，用于记录脏数据
    /**
     * Used only by the constructor, to set the request's buffer size in mode 1.
     */
    private Request<?> task;

    /**
     * 构造函数
     */
    public AesEncryptInputStream(InputStream in, Request<?> task, ValueHolder<?> params)
            throws NoSuchAlgorithmException,
            NoSuchPaddingException,
            InvalidKeyException,
            IOException,
            Exception {
        super(in);
        this.task = task;
        this.params = params;
        // Only mode 1 sets up a cipher; with any other count, cipher, file and the request's
        // buffer size stay untouched.
        this.mode = params.getCount();
        if(mode == 1) {
            this.task.setBufferSize(bufferSize);
            // The file is captured only from a BoundedFileInputStream, and only then are
            // encryption failures reported and the file recorded as dirty.
            if (in instanceof BoundedFileInputStream) {
                file = ((BoundedFileInputStream) in).getFile();
            }
            TimestampedString endecmm = (TimestampedString) this.params;
            // Inputs whose getTimestamp() is at most 524288 use PKCS5 padding and get a padded
            // final block at end of stream; larger ones use NoPadding and end without doFinal.
            if (endecmm.getTimestamp() <= 524288L) {
                cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            } else {
                cipher = Cipher.getInstance("AES/ECB/NoPadding");
                noPadding = true;
            }

            Key k = AesFileCrypto.toAesKey(endecmm.getValue());
            cipher.init(Cipher.ENCRYPT_MODE, k);
        }
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int readCount;
        byte[] bytes;

        // Output parked by copyOut is returned before any new input is read, so the ciphertext
        // stays in order.
        if (pendingOutput != null) {

            // Parked output while no input bytes have been counted is reported and the file
            // flagged as dirty before the bytes are returned.
            if(totalBytes == 0 && file != null) {
                PicEncryptErrorReport.create(file.getName() + " | " + file.length() + " | " + cipher.getAlgorithm(),
                        "encry dirty padding data").report();
                DirtyFileTracker.getInstance().uploadErrorPicture(file.getAbsolutePath());
            }

            bytes = pendingOutput;
            readCount = bytes.length;
            pendingOutput = null;
            System.arraycopy(bytes, 0, b, off, readCount);
        } else {
            /*
            先从输入得到数据
             */
            readCount = super.read(b, off, len);

            if (readCount != -1) { /* 先处理读到了数据的情况 */
                // The plaintext is copied aside because copyOut overwrites b with ciphertext.
                byte[] plainText = new byte[readCount];
                System.arraycopy(b, off, plainText, 0, readCount);
                // encryptChunk sees totalBytes before it is advanced, that is the offset where
                // this chunk starts: after reads of 4096 and 4096 bytes, the third chunk is
                // encrypted at offset 8192.
                bytes = encryptChunk(plainText);
                totalBytes += readCount;
                // When encryptChunk returns null or an empty array, the plaintext already in b is
                // returned unchanged with its read count.
                if (bytes != null && bytes.length > 0) {
                    readCount = copyOut(bytes, b, off, len);
                }
            } else if (!noPadding && !finalDone) { /* 到达输入流末尾了 */
                try {
                    bytes = cipher.doFinal();
                } catch (IllegalBlockSizeException e) {
                    if (file != null){
                        PicEncryptErrorReport.create(file.getName() + " | " + file.length() + " | " + cipher.getAlgorithm(),
                                "encry do final exception:" + e.getMessage()).report();
                        DirtyFileTracker.getInstance().uploadErrorPicture(file.getAbsolutePath());
                    }
                    // Both doFinal failures are reported, the file flagged, and the error rethrown
                    // wrapped in IOException.
                    throw new IOException(e);
                } catch (BadPaddingException e) {
                    if (file != null){
                        PicEncryptErrorReport.create(file.getName() + " | " + file.length() + " | " + cipher.getAlgorithm(),
                                "encry do final exception:" + e.getMessage()).report();
                        DirtyFileTracker.getInstance().uploadErrorPicture(file.getAbsolutePath());
                    }
                    throw new IOException(e);
                }
                finalDone = true;
                if (bytes != null) {
                    readCount = copyOut(bytes, b, off, len);
                }
            }
        }
        return readCount;
    }

    @Override
    public void reset() throws IOException {
        super.reset();
        // Clearing finalDone lets the padded block be produced again when the stream is read anew.
        totalBytes = 0;
        pendingOutput = null;
        finalDone = false;
    }

    @Override
    public void close() throws IOException {
        // close clears the offset and parked output but leaves finalDone as it is.
        totalBytes = 0;
        pendingOutput = null;
        super.close();
    }

    /**
     * 加密文件块
     */
    private byte[] encryptChunk(byte[] b) throws IOException {
        byte[] bytes = null;

        switch(mode) {
            case 1:
                TimestampedString endecmm = (TimestampedString) this.params;
                try {
                    // Any exception from cipherData is reported, the file flagged, and the error
                    // rethrown as IOException.
                    bytes = AesFileCrypto.cipherData(cipher, b, endecmm.getValue(), (int)totalBytes, endecmm.getTimestamp());
                }catch (Exception e){
                    if (file != null){
                        PicEncryptErrorReport.create(file.getName() + " | " +
                                file.length() + " | " + cipher.getAlgorithm(), "encrypt exception:" + e.getMessage()).report();
                        DirtyFileTracker.getInstance().uploadErrorPicture(file.getAbsolutePath());
                    }
                    throw new IOException(e);
                }
            // Modes other than 1 leave bytes null, so read returns the plaintext unchanged.
            default:
                break;
        }
        return bytes;
    }

    /**
     * 复制输出
     */
    private int copyOut(byte[] bytes, byte[] b, int off, int len) {
        int readCount;
        // A null result maps to -1, the end-of-stream value.
        if (bytes == null) {
            readCount = -1;
        } else {
            readCount = bytes.length;
            byte[] out = bytes;
            // Longer output is split: 4112 bytes for a len of 4096 returns 4096 now and parks 16
            // in pendingOutput.
            if (readCount > len) {
                readCount = len;
                int remainingOutputLength = bytes.length - len;
                pendingOutput = new byte[remainingOutputLength];
                System.arraycopy(bytes, len, pendingOutput, 0, remainingOutputLength);
            }
            System.arraycopy(out, 0, b, off, readCount);
        }
        return readCount;
    }
}
