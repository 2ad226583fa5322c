/*
 * Drives the modal login dialog end to end through handlers of the default manager. handle runs on
 * a single background thread, since it only returns once a button closes the dialog. Meanwhile the
 * test polls for the showing JDialog, acts in it on the event dispatch thread, and clicks a button
 * matched by the look and feel's OK or Cancel text. Results are read from the callbacks, from the
 * exception handle threw, or from a new registry afterwards. A random realm per test keeps stored
 * passwords apart.
 */
package com.dravivik.util.login;

import static com.dravivik.util.login.DefaultLoginPanelTest.find;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextInputCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.dravivik.util.LoginManager;

/**
 * The modal dialog, driven as a user would through a handler of the default manager.
 */
class LoginDialogTest {

	private final LoginManager manager = new DefaultLoginManager();

	private final String realm = "dialog-" + UUID.randomUUID();

	/**
	 * The single thread runs each handle call in order; prompt waits for one call before starting
	 * the next.
	 */
	private final ExecutorService caller = Executors.newSingleThreadExecutor();

	/**
	 * Set while a prompt's dialog is found, and reset to null after handle returns, so a second
	 * prompt in the same test searches again.
	 */
	private JDialog dialog;

	@AfterEach
	void closeWindows() throws Exception {
		// Disposes on the event thread any window a failed test left open. shutdownNow then
		// interrupts a handle call that may still be waiting.
		SwingUtilities.invokeAndWait(() -> {
			for (Window window : Window.getWindows()) {
				window.dispose();
			}
		});
		caller.shutdownNow();
	}

	/**
	 * Calls handle from another thread, lets the user act on the showing dialog, then presses a
	 * button and waits for handle to return.
	 * @return What the user saw
	 */
	private <T> T prompt(CallbackHandler handler, Callback[] callbacks, String buttonKey,
			Function<JDialog, T> user) throws Exception {
		Future<?> call = caller.submit(() -> {
			handler.handle(callbacks);
			return null;
		});
		// Polls up to 200 times at 50 ms, about ten seconds. If no dialog appears, dialog stays
		// null and user receives null.
		for (int i = 0; i < 200 && dialog == null; i++) {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()) {
					dialog = (JDialog) window;
				}
			}
			Thread.sleep(50);
		}
		AtomicReference<T> seen = new AtomicReference<>();
		// The user code and the click run on the event dispatch thread, and invokeAndWait finishes
		// both before the wait on the call begins.
		SwingUtilities.invokeAndWait(() -> {
			seen.set(user.apply(dialog));
			for (JButton button : find(dialog, JButton.class)) {
				// Text is compared with UIManager's label for the key, so the match follows the
				// current locale. Every button with that text is clicked.
				if (button.getText().equals(UIManager.getString(buttonKey))) {
					button.doClick();
				}
			}
		});
		// A failure in handle reappears here wrapped in ExecutionException. A call that never
		// returns ends in a TimeoutException after ten seconds.
		call.get(10, TimeUnit.SECONDS);
		dialog = null;
		return seen.get();
	}

	@Test
	void okFillsTheCallbacks() throws Exception {
		NameCallback name = new NameCallback("Name", "guest");
		PasswordCallback pass = new PasswordCallback("Password", false);
		TextInputCallback text = new TextInputCallback("Text", "default");
		Callback[] callbacks = {new TextOutputCallback(TextOutputCallback.INFORMATION, "Hello"), name, pass, text};
		String seen = prompt(manager.createCallbackHandler(realm), callbacks, "OptionPane.okButtonText", d -> {
			// The info message has no field, so index 0 is the name, 1 the password and 2 the text
			// input.
			List<JTextField> fields = find(d, JTextField.class);
			fields.get(1).setText("s3cret");
			String prefilled = fields.get(0).getText() + "/" + fields.get(2).getText();
			fields.get(2).setText("typed");
			return d.getTitle() + ":" + d.isModal() + ":" + prefilled;
		});
		// The default title is "Login", the dialog is modal, and both callback defaults are shown
		// pre-filled.
		assertEquals("Login:true:guest/default", seen);
		// The name was never typed, so the callback receives the pre-filled default.
		assertEquals("guest", name.getName());
		assertArrayEquals("s3cret".toCharArray(), pass.getPassword());
		assertEquals("typed", text.getText());
	}

	@Test
	void ownTitleShowsOverTheParent() throws Exception {
		JFrame parent = new JFrame();
		CallbackHandler handler = manager.createCallbackHandler(realm, parent, "Sign in");
		Window owner = prompt(handler, new Callback[] {new NameCallback("Name")}, "OptionPane.okButtonText", d -> {
			assertEquals("Sign in", d.getTitle());
			return d.getOwner();
		});
		assertSame(parent, owner);
	}

	@Test
	void cancelFailsTheCall() {
		ExecutionException e = assertThrows(ExecutionException.class, () -> prompt(manager.createCallbackHandler(realm),
				new Callback[] {new NameCallback("Name")}, "OptionPane.cancelButtonText", d -> null));
		// Cancel makes handle throw an IOException with this message, which the Future wraps.
		assertInstanceOf(java.io.IOException.class, e.getCause());
		assertEquals("Login cancelled on user request", e.getCause().getMessage());
	}

	@Test
	void otherCallbackKindIsUnsupported() {
		Callback other = new Callback() {
		};
		// This is called on the test thread without prompt, so it has to fail without waiting for
		// anyone to press a button.
		assertThrows(UnsupportedCallbackException.class,
				() -> manager.createCallbackHandler(realm).handle(new Callback[] {new NameCallback("Name"), other}));
	}

	@Test
	void rememberPasswordStoresAndUntickedForgets() throws Exception {
		prompt(manager.createCallbackHandler(realm), new Callback[] {new NameCallback("Name"), new PasswordCallback("Password", false)},
				"OptionPane.okButtonText", d -> {
					find(d, JTextField.class).get(0).setText("bob");
					find(d, JPasswordField.class).get(0).setText("pw");
					// Ticks the only checkbox, the remember option, before OK is pressed.
					find(d, JCheckBox.class).get(0).doClick();
					return null;
				});
		assertArrayEquals("pw".toCharArray(), new DefaultLoginRegistry().getStoredPassword(realm, "bob"));

		String seen = prompt(manager.createCallbackHandler(realm), new Callback[] {new NameCallback("Name"), new PasswordCallback("Password", false)},
				"OptionPane.okButtonText", d -> {
					find(d, JTextField.class).get(0).setText("bob");
					JCheckBox remember = find(d, JCheckBox.class).get(0);
					// Typing "bob" in the second dialog fills in "pw" and shows remember already
					// ticked, as "pw:true" asserts below. Unticking it and pressing OK removes the
					// stored password.
					String filled = new String(find(d, JPasswordField.class).get(0).getPassword()) + ":" + remember.isSelected();
					remember.doClick();
					return filled;
				});
		assertEquals("pw:true", seen);
		assertNull(new DefaultLoginRegistry().getStoredPassword(realm, "bob"));
	}
}
