/*
 * Wraps a PopupMenu so that tapping an anchor button shows a menu inflated from a menu resource.
 * The helper hands itself to the wrapper as the PopupMenu's item listener and forwards each click
 * to the listener last given to setMenuItemClickListener. That listener may therefore be set
 * before or after createMenu. The optional PopupShowCallback runs on every anchor tap just before
 * the menu is shown.
 */
package com.bravimex.weather.widget;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;

/**
 * @Description: 对PopMenu进行了封装
 *
 */

public class PopupMenuHelper implements PopupMenu.OnMenuItemClickListener {

    private static final String TAG = PopupMenuHelper.class.getName();
    private PopupMenu.OnMenuItemClickListener menuItemClickListener;
    private Context context;
    private PopupMenuWrapper menuWrapper;

    public PopupMenuHelper(Context context) {
        this.context = context;
    }

    /**
     * 创建PopupMenu
     * @param anchor 锚点
     * @param menuLayoutId 菜单布局
     * @param callback PopupMenu出现的回调
     * @return PopupMenu包装类
     */
    public PopupMenuWrapper createMenu(Button anchor, int menuLayoutId, PopupShowCallback callback) {
        // Only the first call builds a wrapper. Later calls return the cached one and ignore their
        // anchor, menu resource and callback.
        if (null == menuWrapper) {
            menuWrapper = new PopupMenuWrapper(context, anchor, menuLayoutId, this, callback);
        }
        return menuWrapper;
    }

    /**
     * 设置PopupMenu的item点击事件监听器
     * @param menuItemClickListener 监听对象
     */
    public void setMenuItemClickListener(PopupMenu.OnMenuItemClickListener menuItemClickListener) {
        this.menuItemClickListener = menuItemClickListener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (null != menuItemClickListener) {
            return menuItemClickListener.onMenuItemClick(menuItem);
        }
        // With no listener set, clicks are reported as not handled.
        return false;
    }

    /**
     * PopupMenu封装类
     */
    public static class PopupMenuWrapper {
        private Button anchor;
        private Menu menu;
        private PopupShowCallback showCallback;
        private PopupMenu popupMenu;

        /**
         * 构造器
         * @param context 上下文
         * @param anchor 锚点
         * @param menuLayoutId 菜单布局
         * @param itemClickListener 点击事件监听器
         * @param callback 显示时回调
         */
        public PopupMenuWrapper(Context context, Button anchor, int menuLayoutId, PopupMenu.OnMenuItemClickListener itemClickListener,
                                PopupShowCallback callback) {
            this.anchor = anchor;
            popupMenu = new PopupMenu(context, this.anchor);
            menu = popupMenu.getMenu();
            MenuInflater inflater = popupMenu.getMenuInflater();
            inflater.inflate(menuLayoutId, menu);
            popupMenu.setOnMenuItemClickListener(itemClickListener);
            showCallback = callback;
            // Replaces any click listener the anchor already had, and showing the menu depends on
            // this handler.
            this.anchor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != showCallback) {
                        showCallback.onBeforeShow();
                    }
                    // Dismissing before showing makes every tap start from a closed menu, after
                    // onBeforeShow has had a chance to change the items.
                    popupMenu.dismiss();
                    popupMenu.show();
                }
            });
        }

        /**
         * 根据id找到item
         * @param itemId item id
         * @return menu item
         */
        public MenuItem findMenuItem(int itemId){
            // Returns null when the inflated menu has no item with that id.
            return menu.findItem(itemId);
        }

        /**
         * 取消PopupMenu
         */
        public void dismissMenu(){
            if(null != popupMenu) {
                popupMenu.dismiss();
            }
        }
    }

    /**
     * @Description: PopupMenu显示之前的回调接口
     *
     */

    public interface PopupShowCallback {
        void onBeforeShow();
    }

}
