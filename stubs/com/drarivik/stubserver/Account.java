/*
 * Part of the stand-in for the app's servers (see AccountServerStandIn): an account kept on it,
 * with its cloud space.
 */
package com.drarivik.stubserver;

public final class Account {

    public final String user;
    String password;
    long quota;
    long used;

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

    public synchronized void addQuota(long bytes) {
        quota += bytes;
    }

    public synchronized long quota() {
        return quota;
    }
}
