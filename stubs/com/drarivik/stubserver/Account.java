/*
 * Part of the stand-in for the app's servers (see AccountServerStandIn): an account kept on it,
 * with its cloud space, its profile, its bound phone, its check-ins and the missions it completed.
 */
package com.drarivik.stubserver;

import java.time.LocalDate;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class Account {

    public final String user;
    /** null for an account made without a password (through phone verification, say), until one is set. */
    String password;
    long quota;
    long used;
    /**
     * The key the account's encrypted files are read with: 32 hex digits, an AES key both as the
     * app reads it for photos and MMS (hex, AesFileCrypto.encryptFile) and for pictures (its bytes).
     */
    public final String secureKey = UUID.randomUUID().toString().replace("-", "");
    public String nickname;
    public String deviceName;
    /** The phone bound by /1/cgi/bindmobile, as dial code + number; null while none is. */
    public String mobile;
    /** 1 once the address confirmed the code that /v1/validate/email mailed. */
    public int emailValidated;
    int checkinDays;
    long lastCheckinDay = -1;
    /** The missions completed, by id, with the time (ms) each was completed. */
    final Map<Integer, Long> completed = new ConcurrentHashMap<Integer, Long>();
    /** What each completion sent as its data (invite friends: the addresses), by mission id. */
    public final Map<Integer, String> missionData = new ConcurrentHashMap<Integer, String>();

    Account(String user, String password, long quota) {
        this.user = user;
        this.password = password;
        this.quota = quota;
    }

    /** The space left: the quota less what the account's stored files take. */
    public synchronized long leftSize() {
        return quota - used;
    }

    /** Counts bytes stored (or, negative, freed) against the quota. */
    public synchronized void use(long bytes) {
        used += bytes;
    }

    /** The quota before space was added since the last sign-in; -1 while none was. */
    private long quotaBeforeAdded = -1;

    public synchronized void addQuota(long bytes) {
        if (quotaBeforeAdded < 0) {
            quotaBeforeAdded = quota;
        }
        quota += bytes;
    }

    /** The quota before the space added since the last sign-in, told once; -1 when none was added. */
    synchronized long takeOldQuota() {
        long old = quotaBeforeAdded;
        quotaBeforeAdded = -1;
        return old;
    }

    public synchronized long quota() {
        return quota;
    }

    /** A check-in, as the check-in page records it: one a day counts. */
    public synchronized void checkIn() {
        long today = LocalDate.now().toEpochDay();
        if (lastCheckinDay != today) {
            lastCheckinDay = today;
            checkinDays++;
        }
    }

    synchronized boolean checkedInToday() {
        return lastCheckinDay == LocalDate.now().toEpochDay();
    }
}
