/*
 * Contract that gives an entry an integer score at a sequence position.
 */
package com.drarivik.kbackup.openapi;

public interface Scorer {

    int score(Entry entry, int seq);
}
