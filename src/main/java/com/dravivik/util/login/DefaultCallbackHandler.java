package com.dravivik.util.login;

import java.awt.Component;
import java.io.IOException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * <p>
 * A CallbackHandler using a modal dialog asking for user input.
 * </p>
 */
public class DefaultCallbackHandler implements CallbackHandler {
	
	/**
	 * The logger.
	 */
	private static final Logger logger = Logger.getLogger(DefaultCallbackHandler.class.getName());
	
    /**
     * The realm this callback handler is associated with.
     */
    private final String loginRealm;
    
    /**
     * The dialog title for the password prompt.
     */
    private String dialogTitle;

    /**
     * The parent component for showing the prompt dialog, may be <code>null</code>.
     */
    private Component parentComponent;
    
    /**
     * The login icon provider to use.
     */
    private LoginIconProvider loginIconProvider;

    /**
     * The login registry to save username and optional passwords for future use.
     */
    private LoginRegistry loginRegistry;

    /**
     * Callback to prompt from the AWT event thread.
     */
    protected class CallbackPrompt implements Runnable {
        private Callback callbacks[];
        private Throwable error;
        
		public CallbackPrompt(Callback callbacks[]) {
        	this.callbacks = callbacks;
        }
        
		public void run() {
			try {
				prompt(callbacks);
			} catch (Throwable ex) {
				this.error = ex;
			}
        }
		
		protected Throwable getError() {
			return error;
		}
    }
    
	/**
	 * Public constructor. 
	 * 
	 * @param loginRealm The login realm to display.
	 * @param dialogTitle The dialog title used for prompting the user for a login.
	 * @param parentComponent The parent window or <code>null</code>.
	 * @param loginIconProvider The login icon provider.
	 * @param loginRegistry The login registry used to load and store user name and optional
	 * password for future logins or <code>null</code> if none.
	 */
	public DefaultCallbackHandler(String loginRealm, String dialogTitle, Component parentComponent, 
						   LoginIconProvider loginIconProvider, LoginRegistry loginRegistry) {
		this.loginRealm = loginRealm;
		this.dialogTitle = dialogTitle;
		this.parentComponent = parentComponent;
		this.loginIconProvider = loginIconProvider;
		this.loginRegistry = loginRegistry;
	}

	public String toString() {
		return super.toString() + "[" + loginRealm + "]";
	}

	/* (non-Javadoc)
	 * @see javax.security.auth.callback.CallbackHandler#handle(javax.security.auth.callback.Callback[])
	 */
    public void handle(Callback[] callbacks)
		throws java.io.IOException, UnsupportedCallbackException {
		if(SwingUtilities.isEventDispatchThread()) {
			prompt(callbacks);
		} else {
			CallbackPrompt prompt = new CallbackPrompt(callbacks);
			try {
				SwingUtilities.invokeAndWait(prompt);
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
			Throwable error = prompt.getError();
			if(error instanceof IOException) {
				throw (IOException)error;
			} else if(error instanceof UnsupportedCallbackException) {
				throw (UnsupportedCallbackException)error;
			} else if(error != null) {
				throw new RuntimeException(error);
			}
		}
    }

	/**
	 * Locally handles the callbacks prompting the user with a modal dialog.
	 * 
	 * @param callbacks The callbacks to handle.
	 * @throws IOException If an IO error occurs.
	 * @throws UnsupportedCallbackException If one of the callbacks is not supported.
	 */
    protected void prompt(Callback[] callbacks) throws java.io.IOException, UnsupportedCallbackException {
    	// Show modal dialog to prompt the user.
    	DefaultLoginPanel panel = new DefaultLoginPanel();
    	panel.setLoginRealm(loginRealm);
    	panel.setLoginIconProvider(loginIconProvider);
    	panel.setLoginRegistry(loginRegistry);
    	try {
	    	panel.setupLoginPanel(callbacks);
			int rc = JOptionPane.showConfirmDialog(parentComponent, panel, dialogTitle,
					JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
			if(rc != JOptionPane.OK_OPTION) {
				throw new IOException("Login cancelled on user request");
			}
			panel.handleCallbacks();
			// See if we want to modify the login registry.
			LoginRegistry loginRegistry = this.loginRegistry;
		    if(loginRegistry != null && loginRealm != null && callbacks != null) {
		    	// Determine username and password.
		    	// We also want to validate that there are no duplicate callback or other issues.
		        NameCallback userNameCallback = null;
		    	PasswordCallback passwordCallback = null;
		        boolean invalid = false;
		    	for (int i = 0, num = callbacks.length; i < num; i++) {
		            Callback callback = callbacks[i];
		            if(callback == null) continue;
		            if(callback instanceof NameCallback) {
		            	if(userNameCallback != null) {
		            		invalid = true;
		            		break;
		            	}
		            	userNameCallback = (NameCallback)callback;
		            } else if (callback instanceof PasswordCallback) {
		            	if(passwordCallback != null) {
		            		invalid = true;
		            		break;
		            	}
	            		passwordCallback = (PasswordCallback)callback;
		            }
		        }
		        // Make sure it is a standard callback we can handle now.
		    	if(!invalid && userNameCallback != null && passwordCallback != null) {
		    		String userName = userNameCallback.getName();
		    		// See if we want to save the password or not.
				    if(panel.isRememberPasswordRegistry()) {
				    	char[] userPass = null;
				    	// Store password in registry.
				    	try {
			    		    userPass = passwordCallback.getPassword();
				    		loginRegistry.setStoredPassword(loginRealm, userName, userPass);
				    	} catch(Exception ex) {
				            logger.log(Level.WARNING, ex.getMessage(), ex);
				    	} finally {
				    		if(userPass != null) Arrays.fill(userPass, '\u0000');
				    	}
				    } else {
				    	// Forget any password that might be stored in the registry.
				    	loginRegistry.clearStoredPassword(loginRealm, userName);
				    }
		    	}
		    }
    	} finally {
	    	// Reset the dialog panel to allow garbage collection.
	    	panel.resetLoginPanel();
	    	panel.setLoginRegistry(null);
	    	panel.setLoginIconProvider(null);
    	}
    }

}
