package com.dravivik.util;

import java.awt.Component;

import javax.security.auth.callback.CallbackHandler;

/**
 * <p>
 * A login manager creating callback handlers that prompt the user for a login.
 * </p>
 */
public interface LoginManager {

	/**
	 * Creates a callback handler for the given realm, with no parent component and the
	 * default dialog title.
	 * 
	 * @param realm The login realm or <code>null</code> if none.
	 * @return The callback handler.
	 */
	public CallbackHandler createCallbackHandler(String realm);

	/**
	 * Creates a callback handler for the given realm.
	 * 
	 * @param realm The login realm or <code>null</code> if none.
	 * @param parentComponent The parent window or <code>null</code>.
	 * @param dialogTitle The dialog title or <code>null</code> for the default title.
	 * @return The callback handler.
	 */
	public CallbackHandler createCallbackHandler(String realm, Component parentComponent, String dialogTitle);
}
