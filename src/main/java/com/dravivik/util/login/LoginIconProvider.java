package com.dravivik.util.login;

import javax.swing.Icon;

/**
 * Class that can be implemented in order to return different icons based on the state of a Login panel.
 */
public interface LoginIconProvider {
    public Icon getLoginIcon(int state);
}
