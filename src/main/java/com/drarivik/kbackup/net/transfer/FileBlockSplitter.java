/*
 * Splits a local file into fixed-size blocks and records each block's offset, size and
 * Base64-encoded MD5 in a FileInfo along with the file size. splitFile walks the whole blocks and
 * then one remainder block, createBlock builds each BlockInfo, and computeMd5 seeks to the block
 * and hashes it. Failures are not thrown: they bump a code in the caller's errorCounter (10002 for
 * read or digest errors, 10003 when the file cannot be opened) and leave partial results.
 */
package com.drarivik.kbackup.net.transfer;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.user.core.net.utils.Base64;
import com.drarivik.kbackup.utils.ValidityUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 文件分块引擎.
 *
 */
public final class FileBlockSplitter {

    /**
     * Hashes in chunks of up to 1024 bytes, then reads the computed leftover in one final buffer.
     * Example: blockSize 2500 reads 1024 and 1024 (the counter reaches 3072 > 2500), then 1024 +
     * (2500 - 3072) = 452 bytes, totalling 2500.
     */
    private static byte[] computeMd5(RandomAccessFile randomAccessFile, long offset,
            long blockSize, Map<String, Integer> errorCounter) {
        // Blocks under 1024 bytes use a buffer of exactly their size; for 500 the single read
        // covers the block and the leftover is 0.
        final int localBufferSize = (blockSize < 1024) ? (int) blockSize : 1024;
        final byte[] bytes = new byte[localBufferSize];
        byte[] retDigest = null;

        try {
            randomAccessFile.seek(offset);
            MessageDigest md5 = MessageDigest.getInstance("MD5");

            // Starts one chunk ahead, so the loop stops once another full chunk would pass
            // blockSize.
            long localBlockSize = localBufferSize;
            do {
                int bytesRead = randomAccessFile.read(bytes, 0, localBufferSize);
                if (bytesRead == -1) {
                    break;
                }

                localBlockSize += localBufferSize;
                md5.update(bytes, 0, bytesRead);
            } while (localBlockSize <= blockSize);

            // 最后一次读取: 计算出来了剩余的要读取的字节数。
            int lastReadLength = (int) (localBufferSize + (blockSize - localBlockSize));

            if (lastReadLength > 0) {
                // 重新申请一个buffer.
                byte[] lastBuffers = new byte[lastReadLength];
                randomAccessFile.read(lastBuffers, 0, lastReadLength);
                md5.update(lastBuffers, 0, lastReadLength);
            }
            retDigest = md5.digest();
        } catch (Exception e) {
            // Any exception, including a missing MD5 algorithm, leaves the digest null.
            FileBlockSplitter.incrementCount(errorCounter, "10002");
            KLog.logThrowable("error", e);
            retDigest = null;
        }

        return retDigest;
    }

    /**
     * Close failures are only printed, not counted or rethrown.
     */
    private static void closeQuietly(RandomAccessFile randomAccessFile) {
        if (randomAccessFile != null) {
            try {
                randomAccessFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * blockSize is narrowed to int for the block's size, and url is left unset.
     */
    private static BlockInfo createBlock(RandomAccessFile accessFile, long offset,
            long blockSize, Map<String, Integer> errorCounter) {
        BlockInfo block = new BlockInfo();
        block.setOffset(offset);
        block.setSize((int) blockSize);
        block.setMd5(Base64.encode(computeMd5(accessFile, offset, blockSize, errorCounter)));
        return block;
    }

    /**
     * Absent keys start at 0, so the first failure for a code stores 1.
     */
    private static void incrementCount(Map<String, Integer> errorCounter, String key) {
        int count = 0;
        if (errorCounter.containsKey(key)) {
            count = errorCounter.get(key);
        }
        count++;
        errorCounter.put(key, count);
    }

    /**
     * 计算分块MD5.
     * @param filePath  源文件.
     * @param blockSize 分块大小.
     * @param errorCounter 错误计数.
     * @return 文件信息, 文件不存在时为 null.
     */
    public static FileInfo splitFile(String filePath, long blockSize,
            Map<String, Integer> errorCounter) {
        // A path that is not an existing file returns null. Otherwise a FileInfo is always
        // returned, and if opening or reading fails it has only its size set, with blocks still
        // null.
        if (!ValidityUtils.isExistingFilePath(filePath)) {
            return null;
        }

        FileInfo fileInfo = new FileInfo();

        File file = new File(filePath);
        long size = file.length();
        fileInfo.setSize(size);

        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(file, "r");

            // Example: size 11 with blockSize 4 gives blocks (0,4) and (4,4), then remainder block
            // (8,3). A blockSize of 0 throws here and is counted as 10002.
            final long blockCount = size / blockSize;
            List<BlockInfo> blocks = new ArrayList<BlockInfo>();

            long localOffset = 0;
            for (int i = 0; i < blockCount; ++i) {
                // i is int, but blockSize is long, so the product is computed in long.
                localOffset = i * blockSize;
                blocks.add(createBlock(randomAccessFile, localOffset, blockSize, errorCounter));
            }

            long remainder = size % blockSize;
            if (remainder != 0) {
                // 最后一块的列表.
                localOffset = blockCount * blockSize;
                blocks.add(createBlock(randomAccessFile, localOffset, remainder, errorCounter));
            }
            fileInfo.setBlocks(blocks);
        } catch (FileNotFoundException e) {
            FileBlockSplitter.incrementCount(errorCounter, "10003");
            KLog.logThrowable("error", e);
        } catch (Exception e) {
            FileBlockSplitter.incrementCount(errorCounter, "10002");
            KLog.logThrowable("error", e);
        } finally {
            closeQuietly(randomAccessFile);
        }

        return fileInfo;
    }
}
