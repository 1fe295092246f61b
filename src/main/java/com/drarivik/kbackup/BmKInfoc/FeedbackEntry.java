/*
 * Holds one log line with its newline restored, plus the text from its first "Error" onward, for
 * trimLogFile.
 */
package com.drarivik.kbackup.BmKInfoc;

final class FeedbackEntry {

    String errorText = "";
    String lineText = "";
}
