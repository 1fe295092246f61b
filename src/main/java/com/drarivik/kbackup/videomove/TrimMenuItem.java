/*
 * One floating menu entry: title and icon resource ids plus a type.
 */
package com.drarivik.kbackup.videomove;

/**
 * 浮动菜单的菜单项定义
 */
public final class TrimMenuItem {
    public int title;
    public int iconRes;
    //类型
    public int type;
}
