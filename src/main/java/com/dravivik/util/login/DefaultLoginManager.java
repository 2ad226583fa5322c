package com.dravivik.util.login;

import com.dravivik.util.LoginManager;

import java.awt.Component;

import javax.security.auth.callback.CallbackHandler;

/**
 * <p>
 * A default login manager to use with this utility package.
 * </p>
 */
public class DefaultLoginManager implements LoginManager {
	
    /**
     * The default dialog title for log in. 
     * This will usually be overridden by the application.
     * @see #createCallbackHandler(String, Component, String)
     */
    private static final String DEFAULT_DIALOG_TITLE = "Login";
    
    /**
     * The login registry to load and store user name and optionally password
     * for future logins.
     */
    private LoginRegistry loginRegistry;
    
    /**
     * The login icon provider to use.
     */
    private LoginIconProvider loginIconProvider;

    /**
     * The default dialog title.
     * @see #DEFAULT_DIALOG_TITLE
     */
    private String defaultDialogTitle;
    

    /**
     * Public default constructor. 
     */
	public DefaultLoginManager() {
		// Default wiring is a DefaultLoginRegistry for remembered names and passwords,
		// hash-selected icons, and the "Login" title.
		this(new DefaultLoginRegistry(), new DefaultLoginIconProvider(), DEFAULT_DIALOG_TITLE);
	}

    /**
     * Public constructor. 
	 * 
	 * @param loginRegistry The login registry used to load and store user name and 
	 * optionally password for future logins or <code>null</code> if none.
	 * @param loginIconProvider The login icon provider to use.
	 * @param defaultDialogTitle The default dialog title.
	 */
	public DefaultLoginManager(LoginRegistry loginRegistry, LoginIconProvider loginIconProvider, String defaultDialogTitle) {
		this.loginRegistry = loginRegistry;
		this.loginIconProvider = loginIconProvider;
		this.defaultDialogTitle = defaultDialogTitle;
	}

	public CallbackHandler createCallbackHandler(String realm) {
		// The single-argument form passes no parent component and no title, so the dialog gets the
		// default title.
		return createCallbackHandler(realm, null, null);
	}
	
	public CallbackHandler createCallbackHandler(String realm, Component parentComponent, String dialogTitle) {
		// A null title falls back to the default read at call time, so setDefaultDialogTitle
		// affects only handlers created afterwards.
		if(dialogTitle == null) {
			dialogTitle = defaultDialogTitle;			
		}
		// Every call builds a new handler, but all handlers share this manager's registry and icon
		// provider.
		return new DefaultCallbackHandler(realm, dialogTitle, parentComponent, loginIconProvider, loginRegistry);
	}
	
	protected String getDefaultDialogTitle() {
		return defaultDialogTitle;
	}
	
	protected void setDefaultDialogTitle(String defaultDialogTitle) {
		this.defaultDialogTitle = defaultDialogTitle;
	}
}
