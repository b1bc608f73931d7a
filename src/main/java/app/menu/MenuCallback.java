package app.menu;

import androidx.appcompat.view.menu.MenuBuilder;

/**
 * Told when a menu closes or a submenu opens.
 */
public interface MenuCallback {
    void onMenuClosed(MenuBuilder menu, boolean allMenusAreClosing);

    boolean onSubMenuOpened(MenuBuilder menu);
}
