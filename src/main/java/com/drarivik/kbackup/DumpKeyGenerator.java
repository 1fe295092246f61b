package com.drarivik.kbackup;

import java.util.zip.CRC32;

/**
 * Crash signature for the dump server: the CRC32 of the exception class names and stack frames of
 * the whole cause chain, in decimal. Line numbers are left out, so the same crash keeps its key
 * across builds that move code around.
 */
final class DumpKeyGenerator {

    static String generate(Throwable ex) {
        StringBuilder sb = new StringBuilder();
        for (Throwable t = ex; t != null; t = t.getCause()) {
            sb.append(t.getClass().getName()).append('\n');
            for (StackTraceElement element : t.getStackTrace()) {
                sb.append(element.getClassName()).append('.').append(element.getMethodName()).append('\n');
            }
        }
        CRC32 crc = new CRC32();
        crc.update(sb.toString().getBytes());
        return Long.toString(crc.getValue());
    }
}
