/*
 * Encrypts and decrypts backup payloads with AES in ECB mode, choosing a format by size: up to
 * 524288 bytes the whole payload goes through PKCS5-padded AES. Larger payloads are split into
 * 4096-byte chunks, of which only some are AES-ciphered without padding, whole or in their first
 * 512 bytes, while the rest are XOR-masked or, in two methods, passed through. Every chunked path
 * numbers chunks upward (from 1, or from startOffset / 4096 + 1 in decryptChunked) and selects
 * them with the stride from chunkStride and a last-chunk index of total length / 4096, so encoder
 * and decoder must agree on both the length and the key string. encryptFile and
 * writeDecryptedBuffered build the key by hex decoding and share a three-way chunk rule, while the
 * other entry points use the raw string bytes.
 */
package com.drarivik.kbackup.utils;

import com.drarivik.common.utils.FileUtils2;
import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public final class AesFileCrypto {
    /**
     * Places source into target at offset and returns the array that now holds it: target itself
     * when source fits, otherwise a new array of length offset + source.length with target's old
     * bytes copied in first. Callers must keep the returned reference. Example: a 4096-byte
     * target, offset 4000 and a 200-byte source give a new 4200-byte array.
     */
    private static byte[] writeAt(byte[] source, byte[] target, int offset) {
        int newLength = source.length + offset;
        if (newLength <= target.length) {
            System.arraycopy(source, 0, target, offset, source.length);
            return target;
        }
        byte[] grown = new byte[newLength];
        System.arraycopy(target, 0, grown, 0, target.length);
        System.arraycopy(source, 0, grown, offset, source.length);
        return grown;
    }

    /**
     * Closes the stream and only logs an IOException, so a failing close in a finally block
     * neither hides the method's result nor replaces an exception already in flight.
     */
    private static void closeQuietly(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                KLog.error(KLogFeature.alone, "close inputstream error. " + e);
            }
        }
    }

    /**
     * Runs data through the caller's cipher with update calls on 4096-byte slices and returns the
     * bytes those calls produced. doFinal is not called, so any bytes the cipher is still
     * buffering, such as an incomplete 16-byte AES block, stay inside it and its state remains
     * with the caller.
     */
    private static byte[] cipherStream(Cipher cipher, byte[] data) throws Exception {
        InputStream stream = null;
        // Sized like the input as a first guess; writeAt grows it if the cipher emits more, and
        // the trim below shrinks it if it emits less.
        byte[] out = new byte[data.length];
        int offset = 0;
        try {
            stream = new ByteArrayInputStream(data);
            byte[] buffer = new byte[4096];
            while (true) {
                int read = stream.read(buffer);
                if (read < 0) {
                    break;
                }
                byte[] part = cipher.update(buffer, 0, read);
                // update returns null when it has no output yet, for example when fewer than 16
                // bytes have reached a block cipher.
                if (part != null) {
                    out = writeAt(part, out, offset);
                    offset += part.length;
                }
            }
            // Example: 100 input bytes through AES update yield 96 output bytes, so the array is
            // cut from 100 to 96 and the last 4 bytes stay inside the cipher.
            if (offset < out.length) {
                byte[] trimmed = new byte[offset];
                System.arraycopy(out, 0, trimmed, 0, offset);
                out = trimmed;
            }
            return out;
        } finally {
            closeQuietly(stream);
        }
    }

    /**
     * Applies the chunked format to data, which may be a slice starting at startOffset of a
     * payload of totalLength bytes. The cipher is initialised with mode 1, Cipher.ENCRYPT_MODE,
     * and each selected chunk ends with doFinal, so every chunk stands alone and the cipher is
     * reset for the next one. startOffset should be a multiple of 4096 so the 4096-byte reads line
     * up with the chunk numbers.
     */
    private static byte[] decryptChunked(byte[] data, String keyStr, int startOffset, long totalLength) throws Exception {
        InputStream stream = null;
        // Never trimmed: unpadded AES and xorCopy both return exactly as many bytes as they take,
        // so the output length equals data.length.
        byte[] out = new byte[data.length];
        int outOffset = 0;
        try {
            stream = new ByteArrayInputStream(data);
            byte[] buffer = new byte[4096];
            Key key = toAesKey(keyStr);
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(1, key);
            int stride = chunkStride(keyStr);
            // Index of the last full chunk; a trailing partial chunk gets a higher number and so
            // falls to the XOR branch, which keeps unpadded AES away from a length that may not be
            // a multiple of 16. Example: 600000 bytes give 146 full chunks and a 1984-byte chunk
            // 147.
            int lastChunk = (int) (totalLength / 4096L);
            // Counts the chunks before this slice and is incremented before use, so the first
            // chunk of a slice at offset 8192 is chunk 3.
            int chunkNo = startOffset / 4096;
            while (true) {
                int read = stream.read(buffer);
                if (read < 0) {
                    return out;
                }
                chunkNo++;
                // AES applies to every stride-th chunk counting from chunk 1 while below
                // lastChunk, and to lastChunk itself. Example with stride 25 and lastChunk 200:
                // chunks 1, 26, 51, ..., 176 and 200 are ciphered and all others are XOR-masked.
                if ((chunkNo - 1) % stride == 0 && chunkNo < lastChunk || chunkNo == lastChunk) {
                    if (chunkNo == 1 || chunkNo == lastChunk) {
                        byte[] part = cipher.doFinal(buffer, 0, read);
                        if (part != null) {
                            out = writeAt(part, out, outOffset);
                            outOffset += part.length;
                        }
                    } else {
                        // For a full 4096-byte read this is 512 bytes, a multiple of the 16-byte
                        // AES block, and the remaining 3584 bytes are XOR-masked.
                        int blockBytes = read / 8;
                        byte[] part = cipher.doFinal(buffer, 0, blockBytes);
                        if (part != null) {
                            out = writeAt(part, out, outOffset);
                            outOffset += part.length;
                        }
                        byte[] tail = xorCopy(buffer, blockBytes, read - blockBytes);
                        out = writeAt(tail, out, outOffset);
                        outOffset += tail.length;
                    }
                } else {
                    byte[] part = xorCopy(buffer, 0, read);
                    out = writeAt(part, out, outOffset);
                    outOffset += part.length;
                }
            }
        } finally {
            closeQuietly(stream);
        }
    }

    public static byte[] cipherData(Cipher cipher, byte[] data, String keyStr, int startOffset, long totalLength) throws Exception {
        // Up to 524288 bytes go through the caller's cipher via cipherStream; larger payloads go
        // to decryptChunked, which builds its own cipher from keyStr, so the cipher argument is
        // not used on that path.
        if (totalLength <= 524288) {
            return cipherStream(cipher, data);
        }
        return decryptChunked(data, keyStr, startOffset, totalLength);
    }

    /**
     * Decodes data with the raw-byte key from toAesKey and writes the plain bytes to path,
     * returning true once every slice was written. Null or empty data returns false without
     * touching the file. Each exception is logged and turned into false, and a failed run deletes
     * whatever was written.
     */
    public static boolean writeDecryptedFile(String keyStr, byte[] data, String path) {
        boolean outcome = false;
        RandomAccessFile raf = null;
        File target = new File(path);
        if (data != null && data.length != 0) {
            // RandomAccessFile in rw mode does not truncate, so without this delete a shorter
            // result would keep the old file's trailing bytes.
            if (target.exists()) {
                target.delete();
            }
            File parentFile = target.getParentFile();
            if (parentFile != null && !parentFile.exists()) {
                parentFile.mkdirs();
            }
            try {
                Key key;
                Cipher cipher;
                byte[] out;
                int len;

                raf = new RandomAccessFile(target, "rw");
                key = toAesKey(keyStr);
                if (data.length <= 524288) {
                    cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                    // Mode 2 is Cipher.DECRYPT_MODE.
                    cipher.init(2, key);
                    // The double condition reduces to pos < data.length; len is 4096 except for
                    // the final slice, e.g. 10000 bytes are fed as 4096, 4096 and 1808.
                    for (int pos = 0; pos <= data.length && pos < data.length; pos = len + pos) {
                        len = pos + 4096 >= data.length ? data.length - pos : 4096;
                        out = cipher.update(data, pos, len);
                        if (out != null) {
                            raf.write(out);
                        }
                    }
                    // doFinal consumes the last block and strips the PKCS5 padding; a wrong key or
                    // truncated data usually makes it throw, which the generic Exception handler
                    // reports as false.
                    out = cipher.doFinal();
                    if (out != null) {
                        raf.write(out);
                    }
                } else {
                    int chunkNo;
                    int stride;
                    int lastChunk;

                    // Large data: only some chunks are AES-ciphered, the rest are XOR-masked
                    cipher = Cipher.getInstance("AES/ECB/NoPadding");
                    cipher.init(2, key);
                    chunkNo = 0;
                    stride = chunkStride(keyStr);
                    // Uses the encoded length; the chunked format keeps lengths unchanged, so this
                    // matches the count the encoder computed from the plain data.
                    lastChunk = (int) (data.length / 4096L);
                    for (int pos = 0; pos <= data.length && pos < data.length; pos = len + pos) {
                        len = pos + 4096 >= data.length ? data.length - pos : 4096;
                        chunkNo++;
                        // Same selection as on the encoding side: chunk 1, every stride-th chunk
                        // after it before lastChunk, and lastChunk itself are AES-decrypted.
                        if ((chunkNo - 1) % stride == 0 && chunkNo < lastChunk || chunkNo == lastChunk) {
                            if (chunkNo == 1 || chunkNo == lastChunk) {
                                out = cipher.doFinal(data, pos, len);
                                if (out != null) {
                                    raf.write(out);
                                }
                            } else {
                                // A fixed 512 bytes matches read / 8 on the encoding side, because
                                // selected middle chunks lie before lastChunk and are therefore
                                // full 4096-byte chunks.
                                out = cipher.doFinal(data, pos, 512);
                                if (out != null) {
                                    raf.write(out);
                                }
                                out = xorCopy(data, pos + 512, len - 512);
                                raf.write(out);
                            }
                        } else {
                            // Every unselected chunk is flipped back with xorCopy, including a
                            // trailing partial chunk.
                            out = xorCopy(data, pos, len);
                            raf.write(out);
                        }
                    }
                }
                // Set before the close below, so a failing close does not change the result.
                outcome = true;
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (NoSuchAlgorithmException e2) {
                KLog.error(KLogFeature.alone, "AESUtil.decryptHugeDatas NoSuchAlgorithmException " + e2.getMessage());
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (IOException e3) {
                        e3.printStackTrace();
                    }
                }
            } catch (NoSuchPaddingException e4) {
                KLog.error(KLogFeature.alone, "AESUtil.decryptHugeDatas NoSuchPaddingException " + e4.getMessage());
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (IOException e5) {
                        e5.printStackTrace();
                    }
                }
            } catch (InvalidKeyException e6) {
                KLog.error(KLogFeature.alone, "AESUtil.decryptHugeDatas InvalidKeyException " + e6.getMessage());
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (IOException e7) {
                        e7.printStackTrace();
                    }
                }
            } catch (InvalidAlgorithmParameterException e8) {
                KLog.error(KLogFeature.alone, "AESUtil.decryptHugeDatas InvalidAlgorithmParameterException " + e8.getMessage());
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (IOException e9) {
                        e9.printStackTrace();
                    }
                }
            } catch (IOException e10) {
                KLog.error(KLogFeature.alone, "AESUtil.decryptHugeDatas IOException " + e10.getMessage());
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (IOException e11) {
                        e11.printStackTrace();
                    }
                }
            } catch (Exception e12) {
                KLog.error(KLogFeature.alone, "AESUtil.decryptHugeDatas Exception " + e12.getMessage());
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (IOException e13) {
                        e13.printStackTrace();
                    }
                }
            } finally {
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (IOException e15) {
                        e15.printStackTrace();
                    }
                }
            }
            // Removes a partly written file so that a false result does not leave partial output
            // at path.
            if (!outcome && FileUtils2.exists2(path)) {
                new File(path).delete();
            }
        }
        return outcome;
    }

    /**
     * Decrypts a PKCS5-padded stream of any length from input to output with the raw-byte key,
     * 4096 bytes at a time until end of stream. Neither stream is closed here; that stays with the
     * caller.
     */
    public static void decryptStream(InputStream input, OutputStream output, String keyStr) throws Exception {
        Key key = toAesKey(keyStr);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(2, key);
        byte[] buffer = new byte[4096];
        while (true) {
            int read = input.read(buffer);
            if (-1 == read) {
                // At end of stream doFinal checks and removes the padding, so the output is 1 to
                // 16 bytes shorter than the input.
                byte[] out = cipher.doFinal();
                if (out != null) {
                    output.write(out);
                    return;
                }
                return;
            }
            byte[] out = cipher.update(buffer, 0, read);
            if (out != null) {
                output.write(out);
            }
        }
    }

    /**
     * Streaming decoder for the chunked format with the raw-byte key. totalLength is the length of
     * the whole encoded stream, equal to the plain length because chunked coding keeps sizes, and
     * it fixes which chunk counts as last. Every chunk not selected for AES is XOR-flipped.
     */
    public static void decryptStreamChunked(InputStream input, OutputStream output, String keyStr, long totalLength) throws Exception {
        Key key = toAesKey(keyStr);
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(2, key);
        int chunkNo = 0;
        int stride = chunkStride(keyStr);
        int lastChunk = (int) (totalLength / 4096L);
        byte[] buffer = new byte[4096];
        while (true) {
            int read = input.read(buffer);
            if (-1 == read) {
                return;
            }
            chunkNo++;
            // Each read counts as one chunk, so input must deliver full 4096-byte reads before the
            // end for the numbering to match the encoder.
            if ((chunkNo - 1) % stride == 0 && chunkNo < lastChunk || chunkNo == lastChunk) {
                if (chunkNo == 1 || chunkNo == lastChunk) {
                    byte[] out = cipher.doFinal(buffer, 0, read);
                    if (out != null) {
                        output.write(out);
                    }
                } else {
                    // Only the first 512 bytes of a selected middle chunk are AES; the rest is
                    // unmasked with xorCopy.
                    byte[] out = cipher.doFinal(buffer, 0, 512);
                    if (out != null) {
                        output.write(out);
                    }
                    out = xorCopy(buffer, 512, read - 512);
                    output.write(out);
                }
            } else {
                byte[] out = xorCopy(buffer, 0, read);
                output.write(out);
            }
        }
    }

    // Interval between AES-ciphered chunks, derived from the sum of the key bytes
    private static int chunkStride(String keyStr) {
        // Bytes come from the platform default charset and are signed, so for an ASCII key the
        // stride lies between 20 and 29. Example: key "ab" sums to 97 + 98 = 195, and 195 % 10 +
        // 20 = 25.
        int sum = 0;
        for (byte byt : keyStr.getBytes()) {
            sum += byt;
        }
        return (sum % 10) + 20;
    }

    private static int chunkCount(byte[] data) {
        // Counts only full 4096-byte chunks, e.g. 600000 bytes give 146; this equals the lastChunk
        // value the other chunked methods compute inline.
        return (int) (data.length / 4096L);
    }

    // Copies a range, flipping the lowest bit of every byte
    private static byte[] xorCopy(byte[] data, int offset, int length) {
        // Flipping bit 0 twice restores the byte, so the same call both masks and unmasks;
        // example: 0x41 becomes 0x40 and back again.
        byte[] out = new byte[length];
        for (int idx = 0; idx < length; idx++) {
            out[idx] = (byte) (data[idx + offset] ^ 1);
        }
        return out;
    }

    /**
     * Writes an encrypted copy of the file at path to path + ".encrypt" with the hex-decoded key,
     * returning true once all input was processed. Files up to 524288 bytes get PKCS5-padded AES;
     * larger ones get the chunked format with its three-way rule, which writeDecryptedBuffered
     * reverses. The source file is left as is.
     */
    public static boolean encryptFile(String keyStr, String path) {
        boolean succ = false;
        FileOutputStream out = null;
        File source = new File(path);
        // File.length() is 0 both for an empty file and for a missing one, so in either case
        // nothing is created and false is returned.
        if (source.length() != 0) {
            File encrypted = new File(path + ".encrypt");
            RandomAccessFile input = null;
            try {
                byte[] buffer;
                Key key;
                Cipher cipher;
                int read;
                byte[] out2;

                input = new RandomAccessFile(source, "r");
                if (encrypted.exists()) {
                    encrypted.delete();
                }
                // mkdir creates only one missing directory level.
                if (!encrypted.getParentFile().exists()) {
                    encrypted.getParentFile().mkdir();
                }
                out = new FileOutputStream(encrypted);

                buffer = new byte[4096];
                key = parseHexKey(keyStr);
                // Padding rounds the output up to the next multiple of 16 above the input length,
                // e.g. 1000 bytes become 1008 and 1024 become 1040.
                if (source.length() <= 524288) {
                    cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                    // Mode 1 is Cipher.ENCRYPT_MODE.
                    cipher.init(1, key);
                    while (true) {
                        read = input.read(buffer);
                        if (read < 0) {
                            break;
                        }
                        out2 = cipher.update(buffer, 0, read);
                        if (out2 != null) {
                            out.write(out2);
                        }
                    }
                    out2 = cipher.doFinal();
                    if (out2 != null) {
                        out.write(out2);
                    }
                } else {
                    int chunkNo;
                    int stride;
                    int lastChunk;

                    cipher = Cipher.getInstance("AES/ECB/NoPadding");
                    cipher.init(1, key);
                    chunkNo = 0;
                    stride = chunkStride(keyStr);
                    // Index of the last full chunk; bytes past it form a partial chunk that falls
                    // to the mask or pass-through branch.
                    lastChunk = (int) (new File(path).length() / 4096L);
                    while (true) {
                        read = input.read(buffer);
                        if (read < 0) {
                            break;
                        }
                        chunkNo++;
                        if ((chunkNo - 1) % stride == 0 && chunkNo < lastChunk || chunkNo == lastChunk) {
                            if (chunkNo == 1 || chunkNo == lastChunk) {
                                out2 = cipher.doFinal(buffer, 0, read);
                                if (out2 != null) {
                                    out.write(out2);
                                }
                            } else {
                                // read / 8 is 512 for a full chunk, and selected middle chunks are
                                // always full because they lie before lastChunk.
                                int offset = read / 8;
                                out2 = cipher.doFinal(buffer, 0, offset);
                                if (out2 != null) {
                                    out.write(out2);
                                }
                                out2 = xorCopy(buffer, offset, read - offset);
                                out.write(out2);
                            }
                        } else if ((chunkNo - 1) % stride < stride / 4) {
                            out2 = xorCopy(buffer, 0, read);
                            out.write(out2);
                        } else {
                            out.write(buffer, 0, read);
                        }
                    }
                }
                // Set before the streams are flushed and closed, so an error there still returns
                // true.
                succ = true;
                try {
                    input.close();
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (NoSuchAlgorithmException e2) {
                KLog.error(KLogFeature.alone, "AESUtil.encryptHugeDatas NoSuchAlgorithmException " + e2.getMessage());
                try {
                    if (input != null) {
                        input.close();
                    }
                    if (out != null) {
                        out.flush();
                        out.close();
                    }
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            } catch (NoSuchPaddingException e4) {
                KLog.error(KLogFeature.alone, "AESUtil.encryptHugeDatas NoSuchPaddingException " + e4.getMessage());
                try {
                    if (input != null) {
                        input.close();
                    }
                    if (out != null) {
                        out.flush();
                        out.close();
                    }
                } catch (IOException e5) {
                    e5.printStackTrace();
                }
            } catch (InvalidKeyException e6) {
                KLog.error(KLogFeature.alone, "AESUtil.encryptHugeDatas InvalidKeyException " + e6.getMessage());
                try {
                    if (input != null) {
                        input.close();
                    }
                    if (out != null) {
                        out.flush();
                        out.close();
                    }
                } catch (IOException e7) {
                    e7.printStackTrace();
                }
            } catch (InvalidAlgorithmParameterException e8) {
                KLog.error(KLogFeature.alone, "AESUtil.encryptHugeDatas InvalidAlgorithmParameterException " + e8.getMessage());
                try {
                    if (input != null) {
                        input.close();
                    }
                    if (out != null) {
                        out.flush();
                        out.close();
                    }
                } catch (IOException e9) {
                    e9.printStackTrace();
                }
            } catch (IOException e10) {
                KLog.error(KLogFeature.alone, "AESUtil.encryptHugeDatas IOException " + e10.getMessage());
                try {
                    if (input != null) {
                        input.close();
                    }
                    if (out != null) {
                        out.flush();
                        out.close();
                    }
                } catch (IOException e11) {
                    e11.printStackTrace();
                }
            } catch (Exception e12) {
                KLog.error(KLogFeature.alone, "AESUtil.encryptHugeDatas Exception " + e12.getMessage());
                try {
                    if (input != null) {
                        input.close();
                    }
                    if (out != null) {
                        out.flush();
                        out.close();
                    }
                } catch (IOException e13) {
                    e13.printStackTrace();
                }
            } finally {
                try {
                    if (input != null) {
                        input.close();
                    }
                    if (out != null) {
                        out.flush();
                        out.close();
                    }
                } catch (IOException e15) {
                    e15.printStackTrace();
                }
            }
        }
        return succ;
    }

    /**
     * Reverses encryptFile's format: decodes data with the hex-decoded key, collects all plain
     * bytes in memory and writes them to path in one write, so memory use is about the size of
     * data. Returns false for null or empty data or on any logged exception.
     */
    public static boolean writeDecryptedBuffered(String keyStr, byte[] data, String path) {
        boolean outcome = true;
        RandomAccessFile raf = null;
        ByteArrayOutputStream buffer = null;
        File target = new File(path);
        if (data == null || data.length == 0) {
            return false;
        }
        if (target.exists()) {
            target.delete();
        }
        if (!target.getParentFile().exists()) {
            target.getParentFile().mkdirs();
        }
        try {
            Key key;
            Cipher cipher;
            byte[] out;
            int len;

            // Opening the file creates it, but bytes reach it only after the whole buffer is
            // decoded, so a decoding failure leaves it empty.
            raf = new RandomAccessFile(target, "rw");
            buffer = new ByteArrayOutputStream(4096);
            key = parseHexKey(keyStr);
            if (data.length <= 524288) {
                cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(2, key);
                int pos = 0;
                while (true) {
                    // Same as pos >= data.length; after the last slice, doFinal removes the PKCS5
                    // padding.
                    if (pos > data.length || pos >= data.length) {
                        out = cipher.doFinal();
                        if (out != null) {
                            buffer.write(out);
                        }
                        break;
                    } else {
                        len = pos + 4096 >= data.length ? data.length - pos : 4096;
                        out = cipher.update(data, pos, len);
                        if (out != null) {
                            buffer.write(out);
                        }
                        pos += len;
                    }
                }
            } else {
                int chunkNo;
                int stride;
                int chunks;

                cipher = Cipher.getInstance("AES/ECB/NoPadding");
                cipher.init(2, key);
                chunkNo = 0;
                stride = chunkStride(keyStr);
                // The encoded length equals the plain length the encoder used, so this count
                // matches its lastChunk.
                chunks = chunkCount(data);
                int pos = 0;
                while (true) {
                    if (pos > data.length || pos >= data.length) {
                        break;
                    }
                    len = pos + 4096 >= data.length ? data.length - pos : 4096;
                    chunkNo++;
                    // Mirrors encryptFile's selection, so each chunk is reversed by the operation
                    // that encoded it; the fixed 512 below equals encryptFile's read / 8 on full
                    // chunks.
                    if ((chunkNo - 1) % stride == 0 && chunkNo < chunks || chunkNo == chunks) {
                        if (chunkNo == 1 || chunkNo == chunks) {
                            out = cipher.doFinal(data, pos, len);
                            if (out != null) {
                                buffer.write(out);
                            }
                        } else {
                            out = cipher.doFinal(data, pos, 512);
                            if (out != null) {
                                buffer.write(out);
                            }
                            out = xorCopy(data, pos + 512, len - 512);
                            buffer.write(out);
                        }
                    } else if ((chunkNo - 1) % stride < stride / 4) {
                        out = xorCopy(data, pos, len);
                        buffer.write(out);
                    } else {
                        buffer.write(data, pos, len);
                    }
                    pos += len;
                }
            }
            // Skips the write when nothing was produced.
            if (buffer.size() != 0) {
                raf.write(buffer.toByteArray());
            }
            try {
                buffer.close();
                raf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (NoSuchAlgorithmException e2) {
            outcome = false;
            KLog.error(KLogFeature.alone, "AESUtil.decryptHugeDatas NoSuchAlgorithmException " + e2.getMessage());
            try {
                if (buffer != null) {
                    buffer.close();
                }
                if (raf != null) {
                    raf.close();
                }
            } catch (IOException e3) {
                e3.printStackTrace();
            }
        } catch (NoSuchPaddingException e4) {
            outcome = false;
            KLog.error(KLogFeature.alone, "AESUtil.decryptHugeDatas NoSuchPaddingException " + e4.getMessage());
            try {
                if (buffer != null) {
                    buffer.close();
                }
                if (raf != null) {
                    raf.close();
                }
            } catch (IOException e5) {
                e5.printStackTrace();
            }
        } catch (InvalidKeyException e6) {
            outcome = false;
            KLog.error(KLogFeature.alone, "AESUtil.decryptHugeDatas InvalidKeyException " + e6.getMessage());
            try {
                if (buffer != null) {
                    buffer.close();
                }
                if (raf != null) {
                    raf.close();
                }
            } catch (IOException e7) {
                e7.printStackTrace();
            }
        } catch (InvalidAlgorithmParameterException e8) {
            outcome = false;
            KLog.error(KLogFeature.alone, "AESUtil.decryptHugeDatas InvalidAlgorithmParameterException " + e8.getMessage());
            try {
                if (buffer != null) {
                    buffer.close();
                }
                if (raf != null) {
                    raf.close();
                }
            } catch (IOException e9) {
                e9.printStackTrace();
            }
        } catch (IOException e10) {
            outcome = false;
            KLog.error(KLogFeature.alone, "AESUtil.decryptHugeDatas IOException " + e10.getMessage());
            try {
                if (buffer != null) {
                    buffer.close();
                }
                if (raf != null) {
                    raf.close();
                }
            } catch (IOException e11) {
                e11.printStackTrace();
            }
        } catch (Exception e12) {
            outcome = false;
            KLog.error(KLogFeature.alone, "AESUtil.decryptHugeDatas Exception " + e12.getMessage());
            try {
                if (buffer != null) {
                    buffer.close();
                }
                if (raf != null) {
                    raf.close();
                }
            } catch (IOException e13) {
                e13.printStackTrace();
            }
        } finally {
            try {
                if (buffer != null) {
                    buffer.close();
                }
                if (raf != null) {
                    raf.close();
                }
            } catch (IOException e15) {
                e15.printStackTrace();
            }
        }
        return outcome;
    }

    // Decodes a hex string into AES key bytes
    private static Key parseHexKey(String keyStr) throws Exception {
        // After upper-casing, each pair of characters becomes one byte, high nibble first;
        // example: "1F" gives (1 << 4) | 15 = 0x1F. An odd final character is ignored, and 32 hex
        // characters give a 16-byte AES-128 key. A null or empty string leaves keyBytes null,
        // which makes SecretKeySpec throw IllegalArgumentException.
        byte[] keyBytes = null;
        if (keyStr != null && !keyStr.equals("")) {
            keyStr = keyStr.toUpperCase();
            int len = keyStr.length() / 2;
            char[] keyChars = keyStr.toCharArray();
            keyBytes = new byte[len];
            for (int i = 0; i < len; i++) {
                keyBytes[i] = (byte) ((byte) "0123456789ABCDEF".indexOf(keyChars[i * 2]) << 4);
                keyBytes[i] = (byte) (((byte) "0123456789ABCDEF".indexOf(keyChars[(i * 2) + 1])) | keyBytes[i]);
            }
        }
        return new SecretKeySpec(keyBytes, "AES");
    }

    public static Key toAesKey(String keyStr) throws Exception {
        // Uses the string's default-charset bytes unchanged as the key, so the string must encode
        // to 16, 24 or 32 bytes for AES; other sizes make cipher.init throw InvalidKeyException. A
        // 16-character ASCII string gives AES-128.
        final byte[] keyBytes = keyStr.getBytes();
        return new SecretKeySpec(keyBytes, "AES");
    }
}
