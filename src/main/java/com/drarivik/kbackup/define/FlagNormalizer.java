/*
 * Reduces a backup flag bit set to a single flag chosen by fixed priority: 1, 512, 64, 2, 4, 8,
 * 16, 32, 128, then 256.
 */
package com.drarivik.kbackup.define;

public final class FlagNormalizer {
    public static int normalizeFlag(int backupFlag) {
        // Checked before masking, because -1 has every bit set and would otherwise yield 1.
        if (-1 == backupFlag) {
            return 4;
        }
        // Clears bit 2048, so 2048 alone gives 0 and 6 (2|4) gives 2. A value with only unlisted
        // bits, such as 1024, comes back unchanged.
        backupFlag &= -2049;
        if (backupFlag == 0) {
            return 0;
        }
        if ((backupFlag & 1) > 0) {
            return 1;
        }
        if ((backupFlag & 512) > 0) {
            return 512;
        }
        if ((backupFlag & 64) > 0) {
            return 64;
        }
        if ((backupFlag & 2) > 0) {
            return 2;
        }
        if ((backupFlag & 4) > 0) {
            return 4;
        }
        if ((backupFlag & 8) > 0) {
            return 8;
        }
        if ((backupFlag & 16) > 0) {
            return 16;
        }
        if ((backupFlag & 32) > 0) {
            return 32;
        }
        if ((backupFlag & 128) > 0) {
            return 128;
        }
        if ((backupFlag & 256) > 0) {
            return 256;
        }
        return backupFlag;
    }
}
