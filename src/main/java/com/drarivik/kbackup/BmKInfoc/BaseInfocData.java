/*
 * Shared holder of a text value, two counts and a flag, package-private so same-package classes
 * set them directly.
 */
package com.drarivik.kbackup.BmKInfoc;

/*
 * just a data class
 */
public final class BaseInfocData {

    public static BaseInfocData instance = new BaseInfocData();
    String text = "";
    int count = 0;
    int size = 0;
    byte flag = 0;

    public final static BaseInfocData getInstance() {
        return instance;
    }
}
