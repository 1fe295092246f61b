/*
 * Lists the file extensions treated as audio; the shared backup directory comes from
 * PictureDirBase, whose static setup runs on first use.
 */
package com.drarivik.kbackup.define;

public final class AudioDef extends PictureDirBase {
    public static final String[] audioExtensions = new String[]{"ogg", "mp3", "m4a", "wav", "aac", "amr", "wma", "3ga", "3gp", "mid", "mp4", "flac", "3gpp", "mpga", "qcp", "mpg", "midi", "dcf", "flv", "mpeg", "avi", "imy", "awb", "wmv", "ape", "mxmf", "isma", "asf", "aiff", "cue", "mp2", "mkv", "acc"};
}
