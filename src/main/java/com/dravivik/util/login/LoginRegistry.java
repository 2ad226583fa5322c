/*
 * Declares reading, setting and clearing a password, held as a char array and stored per realm and
 * user name.
 */
package com.dravivik.util.login;

import java.io.IOException;

public interface LoginRegistry {
    public char[] getStoredPassword(String realm, String userName) throws IOException;

    public void setStoredPassword(String realm, String userName, char[] userPass) throws IOException;

    public void clearStoredPassword(String realm, String userName) throws IOException;
}
