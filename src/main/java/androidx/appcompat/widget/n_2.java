package androidx.appcompat.widget;

import androidx.appcompat.view.menu.MenuBuilder;

import app.menu.MenuCallback;

/**
 * An action menu presenter: the menu it shows and the callback told about its submenus.
 */
public class n_2 {
    public MenuBuilder c;
    public MenuCallback e;
}
