/*
 * Declares no methods; CloudParams only stores the instance passed to start2.
 */
package com.drarivik.kbackup.config;

public interface UpdateCallback {
}
