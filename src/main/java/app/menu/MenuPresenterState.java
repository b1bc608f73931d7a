package app.menu;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;

/**
 * The state of an action menu presenter: the menu it shows and the callback told about its
 * submenus.
 */
public class MenuPresenterState {
    public MenuBuilder menu;
    public MenuPresenter.Callback callback;
}
