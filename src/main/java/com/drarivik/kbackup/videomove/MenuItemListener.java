/*
 * Callback that receives the list position of a tapped floating menu item.
 */
package com.drarivik.kbackup.videomove;

/**
 * 菜单项目的处理侦听器
 */
public interface MenuItemListener {
    public void onMenuItemSelected(int position);
}
