package com.dravivik.util.login;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextInputCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A default JPanel implementation for login {@link Callback}.
 *
 * @TODO Add localison
 *
 */
public class DefaultLoginPanel extends JPanel {

	private static final long serialVersionUID = 9217401071845840309L;

	private static final Logger logger = Logger.getLogger(DefaultLoginPanel.class.getName());

	/**
	 * Login realm id for registry
	 */
	private String loginRealm;

	/**
	 * Provides the login icon
	 */
	private LoginIconProvider loginIconProvider;

	/**
	 * A login registry for storing password
	 */
	private LoginRegistry loginRegistry;

	/**
	 * The current {@link Callback}s wrapper
	 */
	private List<CallbackWrapper> callbackWrappers
		= new ArrayList<>();

	/**
	 * Main username wrapper
	 */
	private NameCallbackWrapper userNameWrapper;

	/**
	 * Main password wrapper
	 */
	private PasswordCallbackWrapper userPassWrapper;

	/**
	 * The focus request input
	 */
	private Component inputFocus;

	private Icon nameIcon;

	private Icon passIcon;

	private Icon textIcon;

	private Icon infoIcon;

	private Icon warnIcon;

	private Icon errorIcon;

	private JLabel labelLoginIcon;

	private JPanel panelCallbacks;

	private JPanel panelOptions;

	private JCheckBox chckbxRememberPasswordRegistry;

	protected class DocumentHandler implements DocumentListener {

		private final CallbackWrapper wrapper;

		/**
		 * @param wrapper The wrapper associated with this instance
		 */
		public DocumentHandler(CallbackWrapper wrapper) {
			this.wrapper = wrapper;
		}

		protected final CallbackWrapper getWrapper() {
			return wrapper;
		}

		/* (non-Javadoc)
		 * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
		 */
		@Override
		public void removeUpdate(DocumentEvent e) {
			// All three document events are treated alike: any change to the field counts as an
			// input change.
			inputChanged(wrapper);
		}

		/* (non-Javadoc)
		 * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
		 */
		@Override
		public void insertUpdate(DocumentEvent e) {
			inputChanged(wrapper);
		}

		/* (non-Javadoc)
		 * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
		 */
		@Override
		public void changedUpdate(DocumentEvent e) {
			inputChanged(wrapper);
		}
	}

	/**
	 * A {@link Callback} wrapper interface
	 */
	protected abstract class CallbackWrapper {

		/**
		 * Sole constructor
		 */
		public CallbackWrapper() {
			super();
		}

		/**
		 * @return The prompting component, or {@code null} if not applicable
		 */
		protected abstract Component getPromptComponent();

		/**
		 * @return The input component, or {@code null} if not applicable
		 */
		protected abstract Component getInputComponent();

		/**
		 * @return {@code true} if it's an input wrapper
		 */
		protected abstract boolean isInputWrapper();

		/**
		 * @return The current hashcode for this wrapper input
		 * @throws UnsupportedOperationException
		 * @see #isInputWrapper()
		 */
		protected abstract int computeInputHashcode();

		/**
		 * @throws UnsupportedCallbackException
		 */
		protected abstract void applyCallback() throws UnsupportedCallbackException;

		/**
		 * Clear all members
		 */
		protected abstract void resetCallback();

	}

	protected class NameCallbackWrapper extends CallbackWrapper {

		private NameCallback callback;
		private JLabel label;
		private JTextField textField;

		/**
		 * @param callback The callback to wrap, NOT {@code null}
		 */
		public NameCallbackWrapper(NameCallback callback) {
			this.callback = callback;
			this.label = new JLabel();
			this.textField = new JTextField();

			textField.setColumns(16);

			String prompt = callback.getPrompt();
			if (prompt == null) {
				// FIXME: translation
				prompt = "Name";
			}
			label.setText(prompt);
			// The icon is read when the wrapper is built. Calling setNameIcon later only affects
			// wrappers created by the next setupLoginPanel. The same holds for the other icon
			// fields.
			label.setIcon(nameIcon);
			label.setToolTipText(prompt);

			String value = callback.getName();
			// The current name wins over the default. With neither, the field starts empty.
			if (value == null) {
				value = callback.getDefaultName();
				if (value == null) {
					value = "";
				}
			}
			textField.setText(value);
			textField.setToolTipText(prompt);

			textField.getDocument().addDocumentListener(new DocumentHandler(this));
		}

		/* (non-Javadoc)
		 * @see com.dravivik.util.login.DefaultLoginPanel.CallbackWrapper#getPromptComponent()
		 */
		@Override
		protected Component getPromptComponent() {
			return label;
		}

		/* (non-Javadoc)
		 * @see com.dravivik.util.login.DefaultLoginPanel.CallbackWrapper#getInputComponent()
		 */
		@Override
		protected Component getInputComponent() {
			return textField;
		}

		/* (non-Javadoc)
		 * @see com.dravivik.util.login.DefaultLoginPanel.CallbackWrapper#isInputWrapper()
		 */
		@Override
		protected boolean isInputWrapper() {
			return true;
		}

		/* (non-Javadoc)
		 * @see com.dravivik.util.login.DefaultLoginPanel.CallbackWrapper#computeInputHashcode()
		 */
		@Override
		protected int computeInputHashcode() {
			// Each wrapper type starts from its own seed, so equal text typed into a name field
			// and a text-input field adds different values to the login hashcode.
			int hash = 918846007;
			hash += textField.getText().hashCode();
			return hash;
		}

		/* (non-Javadoc)
		 * @see com.dravivik.util.login.DefaultLoginPanel.CallbackWrapper#applyCallback()
		 */
		@Override
		protected void applyCallback() throws UnsupportedCallbackException {
			callback.setName(textField.getText());
		}

		/* (non-Javadoc)
		 * @see com.dravivik.util.login.DefaultLoginPanel.CallbackWrapper#resetCallback()
		 */
		@Override
		protected void resetCallback() {
			// Setting the text fires the document listener and so inputChanged. The callback is
			// nulled first, so that path must not touch it.
			callback = null;
			textField.setText("");
			textField.setToolTipText(null);
			label.setText("");
			label.setIcon(null);
			label.setToolTipText(null);
		}

		/**
		 * @return The user-input name
		 * @see JTextField#getText()
		 */
		protected String getName() {
			return textField.getText();
		}

	}

	protected class PasswordCallbackWrapper extends CallbackWrapper {

		private PasswordCallback callback;

		private JPasswordField passField;

		private JLabel label;

		/**
		 * @param callback The callback, NOT {@code null}
		 */
		public PasswordCallbackWrapper(PasswordCallback callback) {
			this.callback = callback;
			this.label = new JLabel();
			this.passField = new JPasswordField();

			passField.setColumns(16);

			String prompt = callback.getPrompt();
			if (prompt == null) {
				// FIXME: translation
				prompt = "Password";
			}
			label.setText(prompt);
			// The password field is never prefilled from the callback, only from the registry via
			// setRememberedPassword.
			label.setIcon(passIcon);
			label.setToolTipText(prompt);
			passField.setToolTipText(prompt);

			passField.getDocument().addDocumentListener(new DocumentHandler(this));
		}

		/* (non-Javadoc)
		 * @see com.dravivik.util.login.DefaultLoginPanel.CallbackWrapper#getPromptComponent()
		 */
		@Override
		protected Component getPromptComponent() {
			return label;
		}

		/* (non-Javadoc)
		 * @see com.dravivik.util.login.DefaultLoginPanel.CallbackWrapper#getInputComponent()
		 */
		@Override
		protected Component getInputComponent() {
			return passField;
		}

		/* (non-Javadoc)
		 * @see com.dravivik.util.login.DefaultLoginPanel.CallbackWrapper#isInputWrapper()
		 */
		@Override
		protected boolean isInputWrapper() {
			return true;
		}

		/* (non-Javadoc)
		 * @see com.dravivik.util.login.DefaultLoginPanel.CallbackWrapper#computeInputHashcode()
		 */
		@Override
		protected int computeInputHashcode() {
			char[] pass = passField.getPassword();
			try {
				int hash = 600280625;
				if (pass != null) {
					for (int i = 0, len = pass.length; i < len; i++) {
						// Same 31-multiplier fold as String.hashCode, over a different seed, with
						// int overflow wrapping. For "ab": 600280625 * 31 wraps to 1428830191,
						// plus 97 gives 1428830288; that times 31 wraps to 1344065968, plus 98
						// gives 1344066066.
						hash = 31 * hash + pass[i];
					}
				}
				return hash;
			} finally {
				// getPassword hands back a fresh copy, so zeroing it here leaves the field's own
				// content untouched and only limits how long this copy holds the password.
				Arrays.fill(pass, '\0');
			}
		}

		/* (non-Javadoc)
		 * @see com.dravivik.util.login.DefaultLoginPanel.CallbackWrapper#applyCallback()
		 */
		@Override
		protected void applyCallback() throws UnsupportedCallbackException {
			callback.setPassword(passField.getPassword());
		}

		/* (non-Javadoc)
		 * @see com.dravivik.util.login.DefaultLoginPanel.CallbackWrapper#resetCallback()
		 */
		@Override
		protected void resetCallback() {
			callback = null;
			passField.setText("");
			passField.setToolTipText(null);
			label.setText("");
			label.setIcon(null);
			label.setToolTipText(null);
		}

		/**
		 * Sets a remembered password from registry
		 * @param pass The password to set, NOT {@code null}
		 */
		protected void setRememberedPassword(char[] pass) {
			// Goes through a String, so the password also lives in an immutable copy that cannot
			// be zeroed.
			passField.setText(new String(pass));
		}
	}

	protected class TextInputCallbackWrapper extends CallbackWrapper {

		private TextInputCallback callback;

		private JLabel label;

		private JTextField textField;

		/**
		 * @param callback The callback to wrap, NOT {@code null}
		 */
		public TextInputCallbackWrapper(TextInputCallback callback) {
			this.callback = callback;
			this.label = new JLabel();
			this.textField = new JTextField();

			textField.setColumns(16);

			String prompt = callback.getPrompt();
			if (prompt == null) {
				// FIXME: translation
				prompt = "Text";
			}
			label.setText(prompt);
			label.setIcon(textIcon);
			label.setToolTipText(prompt);

			String value = callback.getText();
			// The current text wins over the default. With neither, the field starts empty.
			if (value == null) {
				value = callback.getDefaultText();
				if (value == null) {
					value = "";
				}
			}
			textField.setText(value);
			textField.setToolTipText(prompt);

			textField.getDocument().addDocumentListener(new DocumentHandler(this));
		}

		/* (non-Javadoc)
		 * @see com.dravivik.util.login.DefaultLoginPanel.CallbackWrapper#getPromptComponent()
		 */
		@Override
		protected Component getPromptComponent() {
			return label;
		}

		/* (non-Javadoc)
		 * @see com.dravivik.util.login.DefaultLoginPanel.CallbackWrapper#getInputComponent()
		 */
		@Override
		protected Component getInputComponent() {
			return textField;
		}

		/* (non-Javadoc)
		 * @see com.dravivik.util.login.DefaultLoginPanel.CallbackWrapper#isInputWrapper()
		 */
		@Override
		protected boolean isInputWrapper() {
			return true;
		}

		/* (non-Javadoc)
		 * @see com.dravivik.util.login.DefaultLoginPanel.CallbackWrapper#computeInputHashcode()
		 */
		@Override
		protected int computeInputHashcode() {
			int hash = 1934447841;
			hash += textField.getText().hashCode();
			return hash;
		}

		/* (non-Javadoc)
		 * @see com.dravivik.util.login.DefaultLoginPanel.CallbackWrapper#applyCallback()
		 */
		@Override
		protected void applyCallback() throws UnsupportedCallbackException {
			callback.setText(textField.getText());
		}

		/* (non-Javadoc)
		 * @see com.dravivik.util.login.DefaultLoginPanel.CallbackWrapper#resetCallback()
		 */
		@Override
		protected void resetCallback() {
			callback = null;
			textField.setText("");
			textField.setToolTipText(null);
			label.setText("");
			label.setIcon(null);
			label.setToolTipText(null);
		}
	}

	protected class TextOutputCallbackWrapper extends CallbackWrapper {

		private JPanel panel;

		private JLabel label;

		/**
		 * @param callback The {@link TextOutputCallback} to wrap, NOT {@code null}
		 */
		public TextOutputCallbackWrapper(TextOutputCallback callback) {
			this.label = new JLabel();

			// Output label
			String msg = callback.getMessage();
			if (msg == null) {
				msg = "";
			}

			Icon icon = null;
			String tooltip = null;
			int type = callback.getMessageType();
			switch (type) {
				case TextOutputCallback.WARNING:
					icon = warnIcon;
					// FIXME: translation
					tooltip = "Warning Message";
					break;

				case TextOutputCallback.ERROR:
					icon = errorIcon;
					// FIXME: translation
					tooltip = "Error Message";
					break;

				case TextOutputCallback.INFORMATION:
				// Any unrecognised message type is shown as information.
				default:
					icon = infoIcon;
					// FIXME: translation
					tooltip = "Information Message";
			}

			label.setText(msg);
			label.setToolTipText(tooltip);
			label.setIcon(icon);

			panel = new JPanel();
			panel.setLayout(new GridBagLayout());

			GridBagConstraints gbc = new GridBagConstraints();
			gbc.weightx = 1.0D;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = new Insets(4, 0, 4, 0);
			panel.add(label, gbc);
		}

		/* (non-Javadoc)
		 * @see com.dravivik.util.login.DefaultLoginPanel.CallbackWrapper#getPromptComponent()
		 */
		@Override
		protected Component getPromptComponent() {
			return panel;
		}

		/* (non-Javadoc)
		 * @see com.dravivik.util.login.DefaultLoginPanel.CallbackWrapper#getInputComponent()
		 */
		@Override
		protected Component getInputComponent() {
			return null;
		}

		/* (non-Javadoc)
		 * @see com.dravivik.util.login.DefaultLoginPanel.CallbackWrapper#isInputWrapper()
		 */
		@Override
		protected boolean isInputWrapper() {
			return false;
		}

		/* (non-Javadoc)
		 * @see com.dravivik.util.login.DefaultLoginPanel.CallbackWrapper#computeInputHashcode()
		 */
		@Override
		protected int computeInputHashcode() {
			// Callers must check isInputWrapper first, as computeLoginHashcode does.
			throw new UnsupportedOperationException();
		}

		/* (non-Javadoc)
		 * @see com.dravivik.util.login.DefaultLoginPanel.CallbackWrapper#applyCallback()
		 */
		@Override
		protected void applyCallback() throws UnsupportedCallbackException {
		}

		/* (non-Javadoc)
		 * @see com.dravivik.util.login.DefaultLoginPanel.CallbackWrapper#resetCallback()
		 */
		@Override
		protected void resetCallback() {
			label.setIcon(null);
			label.setText("");
			label.setToolTipText(null);
		}
	}

	/**
	 * Sole constructor
	 */
	public DefaultLoginPanel() {
		super();
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[] {0, 0, 0};
		gridBagLayout.rowHeights = new int[] {0, 0, 0};
		// The callback column (0) takes all extra width. The trailing MIN_VALUE entries leave the
		// spare column and row without weight.
		gridBagLayout.columnWeights = new double[] {1.0, 0.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[] {0.0, 0.0, Double.MIN_VALUE};
		setLayout(gridBagLayout);

		JPanel panelLoginIcon = new JPanel();
		GridBagConstraints gbc_panelLoginIcon = new GridBagConstraints();
		gbc_panelLoginIcon.insets = new Insets(4, 0, 5, 0);
		gbc_panelLoginIcon.fill = GridBagConstraints.BOTH;
		// The hash icon sits to the right of the callbacks, in the same row.
		gbc_panelLoginIcon.gridx = 1;
		gbc_panelLoginIcon.gridy = 0;
		add(panelLoginIcon, gbc_panelLoginIcon);
		panelLoginIcon.setLayout(new BorderLayout(0, 0));

		labelLoginIcon = new JLabel("Icon");
		labelLoginIcon.setToolTipText("Hashcode Icon");
		panelLoginIcon.add(labelLoginIcon, BorderLayout.NORTH);

		panelCallbacks = new JPanel();
		GridBagConstraints gbc_panelCallbacks = new GridBagConstraints();
		gbc_panelCallbacks.insets = new Insets(0, 0, 5, 5);
		gbc_panelCallbacks.weighty = 1.0;
		gbc_panelCallbacks.weightx = 1.0;
		gbc_panelCallbacks.fill = GridBagConstraints.BOTH;
		gbc_panelCallbacks.gridx = 0;
		gbc_panelCallbacks.gridy = 0;
		add(panelCallbacks, gbc_panelCallbacks);
		GridBagLayout gbl_panelCallbacks = new GridBagLayout();
		gbl_panelCallbacks.columnWidths = new int[]{0};
		gbl_panelCallbacks.rowHeights = new int[]{0};
		gbl_panelCallbacks.columnWeights = new double[]{Double.MIN_VALUE};
		gbl_panelCallbacks.rowWeights = new double[]{Double.MIN_VALUE};
		panelCallbacks.setLayout(gbl_panelCallbacks);

		panelOptions = new JPanel();
		GridBagConstraints gbc_panelOptions = new GridBagConstraints();
		gbc_panelOptions.insets = new Insets(0, 0, 0, 5);
		gbc_panelOptions.fill = GridBagConstraints.BOTH;
		gbc_panelOptions.gridx = 0;
		// The options row sits below the callbacks, in the left column only.
		gbc_panelOptions.gridy = 1;
		add(panelOptions, gbc_panelOptions);
		GridBagLayout gbl_panelOptions = new GridBagLayout();
		gbl_panelOptions.columnWidths = new int[]{0, 0};
		gbl_panelOptions.rowHeights = new int[]{0, 0};
		gbl_panelOptions.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gbl_panelOptions.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panelOptions.setLayout(gbl_panelOptions);

		chckbxRememberPasswordRegistry = new JCheckBox("Remember password");
		GridBagConstraints gbc_chckbxRememberPasswordRegistry = new GridBagConstraints();
		gbc_chckbxRememberPasswordRegistry.gridx = 0;
		gbc_chckbxRememberPasswordRegistry.gridy = 0;
		panelOptions.add(chckbxRememberPasswordRegistry, gbc_chckbxRememberPasswordRegistry);

		// Runs last in the constructor, after all fields it touches exist. Subclasses overriding
		// it run before their own fields are initialised.
		initDefaultLoginPanel();
	}

	/**
	 * Initialize default components
	 */
	protected void initDefaultLoginPanel() {
		// Handle focus
		addAncestorListener(new AncestorListener() {

			/* (non-Javadoc)
			 * @see javax.swing.event.AncestorListener#ancestorRemoved(javax.swing.event.AncestorEvent)
			 */
			@Override
			public void ancestorRemoved(AncestorEvent event) {
				requestFocus();
			}

			/* (non-Javadoc)
			 * @see javax.swing.event.AncestorListener#ancestorMoved(javax.swing.event.AncestorEvent)
			 */
			@Override
			public void ancestorMoved(AncestorEvent event) {
				// A moved or resized window keeps the field that the user has focused.
				if (KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == null) {
					requestFocus();
				}
			}

			/* (non-Javadoc)
			 * @see javax.swing.event.AncestorListener#ancestorAdded(javax.swing.event.AncestorEvent)
			 */
			@Override
			public void ancestorAdded(AncestorEvent event) {
				requestFocus();
			}

			/**
			 * Request focus
			 */
			protected void requestFocus() {
				// Focus is requested on every ancestor event but a move while something has the focus.
				// After a reset, inputFocus is null, so nothing is requested until the next setup.
				Component comp = inputFocus;
				if (comp != null) {
					comp.requestFocus();
				}
			}
		});

		// Setup default icons
		DefaultLoginIcons icons = DefaultLoginIcons.getInstance();
		// Without a DefaultLoginIcons instance, all six icons stay null and labels show text only.
		if (icons != null) {
			nameIcon = icons.getLoginIcon("nameIcon");
			passIcon = icons.getLoginIcon("passIcon");
			textIcon = icons.getLoginIcon("textIcon");
			infoIcon = icons.getLoginIcon("infoIcon");
			warnIcon = icons.getLoginIcon("warnIcon");
			errorIcon = icons.getLoginIcon("errorIcon");
		}
	}

	/**
	 * @return the labelLoginIcon
	 */
	protected JLabel getLabelLoginIcon() {
		return labelLoginIcon;
	}

	/**
	 * @return the panelCallbacks
	 */
	protected JPanel getPanelCallbacks() {
		return panelCallbacks;
	}

	/**
	 * @return the loginIconProvider
	 */
	protected LoginIconProvider getLoginIconProvider() {
		return loginIconProvider;
	}

	/**
	 * @param loginIconProvider the loginIconProvider to set
	 */
	public void setLoginIconProvider(LoginIconProvider loginIconProvider) {
		this.loginIconProvider = loginIconProvider;

		// Reapplies at once so the new provider's icon reflects the current inputs. A null
		// provider clears the icon.
		updateLoginIcon();
	}

	/**
	 * @return the loginRegistry
	 */
	protected LoginRegistry getLoginRegistry() {
		return loginRegistry;
	}

	/**
	 * @param loginRegistry the loginRegistry to set
	 */
	public void setLoginRegistry(LoginRegistry loginRegistry) {
		this.loginRegistry = loginRegistry;
	}

	/**
	 * Gets the current login realm
	 * @return The realm id, or {@code null} if not applicable
	 */
	public String getLoginRealm() {
		return loginRealm;
	}

	/**
	 * Sets the current login realm
	 * @param loginRealm The realm id to set, or {@code null} if not applicable
	 */
	public void setLoginRealm(String loginRealm) {
		this.loginRealm = loginRealm;
	}

	/**
	 * Sets up this panel from the given {@link Callback}s
	 * @param callbacks The {@link Callback}s to process
	 * @throws UnsupportedCallbackException
	 * @throws IOException
	 */
	public synchronized void setupLoginPanel(Callback[] callbacks)
	throws IOException, UnsupportedCallbackException {
		// Clears the wrappers and rows of any previous call first. Every wrapper built below is
		// therefore new, and the main wrappers start as null.
		resetLoginPanel();

		int nameCount = 0;
		int passCount = 0;

		CallbackWrapper focusWrapper = null;
		for (int i = 0, num = callbacks.length; i < num; i++) {
			Callback callback = callbacks[i];
			// Null entries are skipped without adding a row.
			if (callback == null)
				continue;

			if (callback instanceof NameCallback) {
				NameCallback nameCallback = (NameCallback) callback;
				NameCallbackWrapper wrapper = new NameCallbackWrapper(nameCallback);
				callbackWrappers.add(wrapper);

				// Focus goes to the first name field that has neither a name nor a default, else
				// the first password or text input seen before it. Output messages never get
				// focus.
				if (focusWrapper == null) {
					String name = nameCallback.getName();
					String defaultName = nameCallback.getDefaultName();
					if ((name == null || name.length() < 1)
							&& (defaultName == null || defaultName.length() < 1)) {

						// Name wrapper not init => use it as focus
						focusWrapper = wrapper;
					}
				}

				if (userNameWrapper == null) {
					userNameWrapper = wrapper;
				}
				nameCount += 1;
			} else if (callback instanceof PasswordCallback) {
				PasswordCallback passwordCallback = (PasswordCallback) callback;
				PasswordCallbackWrapper wrapper = new PasswordCallbackWrapper(passwordCallback);
				callbackWrappers.add(wrapper);

				if (focusWrapper == null) {
					focusWrapper = wrapper;
				}

				if (userPassWrapper == null) {
					userPassWrapper = wrapper;
				}
				passCount += 1;
			} else if (callback instanceof TextInputCallback) {
				TextInputCallback textInputCallback = (TextInputCallback) callback;
				TextInputCallbackWrapper wrapper = new TextInputCallbackWrapper(textInputCallback);
				callbackWrappers.add(wrapper);

				if (focusWrapper == null) {
					focusWrapper = wrapper;
				}
			} else if (callback instanceof TextOutputCallback) {
				TextOutputCallback textOutputCallback = (TextOutputCallback) callback;
				TextOutputCallbackWrapper wrapper = new TextOutputCallbackWrapper(textOutputCallback);
				callbackWrappers.add(wrapper);
			} else {
				// Any other callback type aborts setup. Wrappers already added stay in the list
				// until the next reset.
				throw new UnsupportedCallbackException(callback);
			}
		}

		// main wrappers are only identified with exactly one name and one password
		if (nameCount != 1
				|| passCount != 1) {
			userNameWrapper = null;
			userPassWrapper = null;
		}

		// Prepare UI
		Component focus = null;
		for (int i = 0, num = callbackWrappers.size(); i < num; i++) {
			CallbackWrapper wrapper = callbackWrappers.get(i);
			Component prompt = wrapper.getPromptComponent();
			Component input = wrapper.getInputComponent();
			if (prompt != null) {
				GridBagConstraints gbc = new GridBagConstraints();
				gbc.gridx = 0;
				// One grid row per wrapper, using its list index, so rows keep the callback order.
				// Skipped null callbacks leave no gap.
				gbc.gridy = i;
				gbc.anchor = GridBagConstraints.WEST;
				gbc.insets = new Insets(4, 4, 4, 4);

				if (input == null) {
					// A prompt-only wrapper, such as an output message, spans both columns.
					gbc.gridwidth = 2;
				}

				panelCallbacks.add(prompt, gbc);
			}

			if (input != null) {
				GridBagConstraints gbc = new GridBagConstraints();
				gbc.gridx = 1;
				gbc.gridy = i;
				gbc.fill = GridBagConstraints.BOTH;
				gbc.weightx = 1.0D;
				gbc.anchor = GridBagConstraints.WEST;
				gbc.insets = new Insets(4, 4, 4, 4);

				panelCallbacks.add(input, gbc);
			}

			if (wrapper == focusWrapper) {
				focus = input;
			}
		}

		inputFocus = focus;

		// Run once by hand so a name prefilled from the callback triggers the registry lookup and
		// icon refresh, since setText in the constructor fired before any main wrapper was set.
		if (userNameWrapper != null) {
			inputChanged(userNameWrapper);
		}

		updateLoginIcon();
	}

	/**
	 * Applies the user input to the {@link Callback}s
	 * @throws IOException
	 * @throws UnsupportedCallbackException
	 */
	public synchronized void handleCallbacks()
	throws IOException, UnsupportedCallbackException {
		for (int i = 0, num = callbackWrappers.size(); i < num; i++) {
			CallbackWrapper wrapper = callbackWrappers.get(i);
			// Runs in the order the callbacks were given. The first failure stops the loop,
			// leaving later callbacks unset.
			wrapper.applyCallback();
		}
	}

	/**
	 * Reset this panel
	 */
	public synchronized void resetLoginPanel() {
		inputFocus = null;
		panelCallbacks.removeAll();

		// Wrappers are reset while still listed and before the main wrappers are nulled. Their
		// setText("") calls fire document events that reach inputChanged with the old state, and
		// the empty name stops any lookup.
		for (int i = 0, num = callbackWrappers.size(); i < num; i++) {
			CallbackWrapper wrapper = callbackWrappers.get(i);
			wrapper.resetCallback();
		}

		// Wrappers are dropped here and never reused. Their callback is now null, so applyCallback
		// must not be called on them.
		callbackWrappers.clear();
		userNameWrapper = null;
		userPassWrapper = null;

		updateLoginIcon();
	}

	/**
	 * @return The current hashcode of the login inputs, or zero if no inputs present
	 */
	protected synchronized int computeLoginHashcode() {
		int hash = 0;
		for (int i = 0, num = callbackWrappers.size(); i < num; i++) {
			CallbackWrapper wrapper = callbackWrappers.get(i);
			if (wrapper.isInputWrapper()) {
				// Order-dependent fold over input wrappers only; output wrappers are skipped. With
				// input hashes h1 then h2 the result is 31 * h1 + h2, so swapping the two fields
				// changes the icon. A zero result does not prove that no inputs exist.
				hash = 31 * hash + wrapper.computeInputHashcode();
			}
		}
		return hash;
	}

	/**
	 * Updates the login panel icon
	 */
	protected void updateLoginIcon() {
		Icon icon = null;
		LoginIconProvider provider = getLoginIconProvider();
		if (provider != null) {
			int hash = computeLoginHashcode();
			// The icon is chosen from the input hashcode alone. The same inputs in the same order
			// always give the same hash.
			icon = provider.getLoginIcon(hash);
		}

		labelLoginIcon.setIcon(icon);
		// Clears the "Icon" placeholder text set in the constructor, even when no provider gives
		// an icon.
		labelLoginIcon.setText("");
	}

	/**
	 * The input of this callback has changed (thus the login icon)
	 * @param wrapper The wrapper that changed, can be NULL
	 */
	protected void inputChanged(CallbackWrapper wrapper) {
		updateLoginIcon();
		// Every keystroke in any input refreshes the icon. The registry lookup additionally needs
		// the main name wrapper, a realm and a main password wrapper, so it never runs when name
		// or password count differs from one.
		if (wrapper == null
			|| wrapper != userNameWrapper
			|| loginRealm == null
			|| userPassWrapper == null) {
			return;
		}

		String userName = userNameWrapper.getName();
		// An empty name never queries the registry. This also covers the field being cleared by
		// resetCallback during resetLoginPanel.
		if (userName.length() > 0) {
			// Check for remembered password in registry
			LoginRegistry registry = getLoginRegistry();
			if (registry != null) {
				char[] userPass = null;
				try {
					userPass = registry.getStoredPassword(loginRealm, userName);
					if (userPass != null) {
						// This writes into the password field's document, which fires that
						// wrapper's DocumentHandler. The nested inputChanged call only refreshes
						// the icon and returns early, because the wrapper is not the main name
						// wrapper.
						userPassWrapper.setRememberedPassword(userPass);
						// The box is only ever ticked here. A later name with nothing stored
						// leaves it ticked.
						chckbxRememberPasswordRegistry.setSelected(true);
					}
				} catch (Exception e) {
					// FIXME: translation
					logger.log(Level.SEVERE, e.getMessage(), e);
				} finally {
					if (userPass != null) {
						// The registry's array is zeroed once its content has been copied into the
						// field. It is zeroed on the error path too, when it was obtained.
						Arrays.fill(userPass, '\0');
					}
				}
			}
		}
	}

	/**
	 * @return the nameIcon
	 */
	public Icon getNameIcon() {
		return nameIcon;
	}

	/**
	 * @param nameIcon the nameIcon to set
	 */
	public void setNameIcon(Icon nameIcon) {
		this.nameIcon = nameIcon;
	}

	/**
	 * @return the passIcon
	 */
	public Icon getPassIcon() {
		return passIcon;
	}

	/**
	 * @param passIcon the passIcon to set
	 */
	public void setPassIcon(Icon passIcon) {
		this.passIcon = passIcon;
	}

	/**
	 * @return the textIcon
	 */
	public Icon getTextIcon() {
		return textIcon;
	}

	/**
	 * @param textIcon the textIcon to set
	 */
	public void setTextIcon(Icon textIcon) {
		this.textIcon = textIcon;
	}

	/**
	 * @return the infoIcon
	 */
	public Icon getInfoIcon() {
		return infoIcon;
	}

	/**
	 * @param infoIcon the infoIcon to set
	 */
	public void setInfoIcon(Icon infoIcon) {
		this.infoIcon = infoIcon;
	}

	/**
	 * @return the warnIcon
	 */
	public Icon getWarnIcon() {
		return warnIcon;
	}

	/**
	 * @param warnIcon the warnIcon to set
	 */
	public void setWarnIcon(Icon warnIcon) {
		this.warnIcon = warnIcon;
	}

	/**
	 * @return the errorIcon
	 */
	public Icon getErrorIcon() {
		return errorIcon;
	}

	/**
	 * @param errorIcon the errorIcon to set
	 */
	public void setErrorIcon(Icon errorIcon) {
		this.errorIcon = errorIcon;
	}

	/**
	 * @return the chckbxRememberPasswordRegistry
	 */
	protected JCheckBox getChckbxRememberPasswordRegistry() {
		return chckbxRememberPasswordRegistry;
	}

	/**
	 * Checks if the password must be remember from login registry
	 * @return {@code true} if it is
	 * @see LoginRegistry
	 * @see #setRememberPasswordRegistry(boolean)
	 */
	public boolean isRememberPasswordRegistry() {
		return chckbxRememberPasswordRegistry.isSelected();
	}

	/**
	 * Sets if the password must be remember from login registry
	 * @param remember {@code true} if it is
	 * @see LoginRegistry
	 * @see #isRememberPasswordRegistry()
	 */
	public void setRememberPasswordRegistry(boolean remember) {
		chckbxRememberPasswordRegistry.setSelected(remember);
	}
}
