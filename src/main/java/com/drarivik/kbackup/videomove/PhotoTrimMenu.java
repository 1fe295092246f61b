/*
 * Floating menu built on a PopupWindow. showItems creates the window on its first call, with a
 * ListView whose adapter reads this object's items and listener fields directly. Later calls only
 * refresh that list. toggle shows or hides the window near an anchor view, and the menu and back
 * keys close it. toggle does nothing until showItems has run once.
 */
package com.drarivik.kbackup.videomove;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarivik.kbackup.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 浮层菜单，以PopupWindow实现
 */
public final class PhotoTrimMenu {
    List<TrimMenuItem> items;
    private Context context;
    private PopupWindow popup;
    private ListView listView;
    MenuItemListener listener;

    /**
     * 创建一个弹出菜单，菜单以popupWindow形式实现，需要指定context实例
     *
     * @param ctx 初始化该菜单的Context实例
     */
    public PhotoTrimMenu(Context ctx) {
        this.context = ctx;
    }

    /**
     * 设置要显示的菜单项，首次调用时创建弹出窗口，之后刷新列表
     *
     * @param listitem 要显示的菜单项
     */
    public void showItems(ArrayList<TrimMenuItem> listitem) {
        this.items = listitem;
        if (popup == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.photostrim_tag_photo_trim_menu, null);
            view.setBackgroundResource(R.drawable.menuicon_bkg);
            listView = (ListView) view.findViewById(R.id.photo_trim_menu_list);
            // The final true makes the popup focusable, so its content view can receive the key
            // events handled below.
            popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popup.setBackgroundDrawable(new ColorDrawable());
            popup.setAnimationStyle(R.style.PhotosTrimMenuShow);
            popup.setTouchable(true);
            popup.setOutsideTouchable(true);
            popup.getContentView().setFocusableInTouchMode(true);
            popup.getContentView().setOnKeyListener(new View.OnKeyListener() {
                private long lastKeyTime = 0;

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    long time = System.currentTimeMillis();
                    if (keyCode == KeyEvent.KEYCODE_MENU
                            && event.getAction() == KeyEvent.ACTION_UP) {
                        // Menu key releases less than 200 ms apart count as one, so the second
                        // does not dismiss; the time is still stored on every release.
                        if (lastKeyTime == 0 || time - lastKeyTime > 200) {
                            dismiss();
                        }
                        lastKeyTime = time;
                    } else {
                        // Keys other than a menu release return false and are left to other
                        // handlers; back closes the menu on press rather than release.
                        if (keyCode == KeyEvent.KEYCODE_BACK
                                && event.getAction() == KeyEvent.ACTION_DOWN) {
                            dismiss();
                        }
                        return false;
                    }

                    return true;
                }
            });
            PhotoTrimMenuAdapter adapter = new PhotoTrimMenuAdapter(this);
            // The width is measured only once, from the first item list, and later showItems calls
            // keep it even if longer titles arrive.
            listView.getLayoutParams().width = measureMaxWidth(listView, items);
            listView.setAdapter(adapter);
        } else { //刷新原有菜单
            BaseAdapter adapter = (BaseAdapter) listView.getAdapter();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 测量菜单项的最大宽度
     *
     * @param parent 测量视图所在的parent
     * @param items  要显示的菜单项
     * @return 返回最长的宽度
     */
    private static int measureMaxWidth(ViewGroup parent, List<TrimMenuItem> items) {
        TextView text = (TextView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.photostrim_tag_photo_trim_menu_item, parent, false);
        // Every item is measured with the same feedback icon, so that icon's width is counted
        // whatever icon the real item uses.
        text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menuicon_feedback, 0, 0, 0);
        int result = 0;
        int temp;
        for (TrimMenuItem item : items) {
            text.setText(item.title);
            // Zero specs mean UNSPECIFIED, so each title reports its desired width; an empty list
            // yields a width of 0.
            text.measure(0, 0);
            temp = text.getMeasuredWidth();
            if (temp > result) result = temp;
        }
        return result;
    }

    /**
     * 切换浮动菜单的显示状态
     */
    public void toggle(View anchor) {
        if (popup != null) {
            if (popup.isShowing()) {
                popup.dismiss();
            } else {
                // With RIGHT|TOP gravity, the x offset counts from the right edge. The width is
                // divided by 50 before multiplying, so a 1080-pixel anchor gives 21*8 = 168, and a
                // 100-pixel-tall anchor gives a y offset of 130.
                popup.showAtLocation(anchor, Gravity.RIGHT | Gravity.TOP, anchor.getWidth() / 50 * 8, anchor.getHeight() * 13 / 10);
            }

        }
    }

    public void dismiss() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    /**
     * 设置菜单项点击时的侦听器项
     *
     * @param processor
     */
    public void setListener(MenuItemListener processor) {
        this.listener = processor;
    }
}
