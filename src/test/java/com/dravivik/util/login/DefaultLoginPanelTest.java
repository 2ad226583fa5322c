/*
 * Exercises DefaultLoginPanel on its own, without a dialog. Each test configures icons, a realm
 * with a registry, or an icon provider, then calls setupLoginPanel with an array of callbacks. It
 * then inspects the Swing components that were built by walking the component tree with find. The
 * first test also follows the data back: it types into the fields, calls handleCallbacks to copy
 * them into the callbacks, and calls resetLoginPanel. LoginDialogTest reuses find.
 */
package com.dravivik.util.login;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextInputCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/**
 * The panel as a caller embeds it in its own window.
 */
class DefaultLoginPanelTest {

	/**
	 * JUnit creates a new test instance per test method, so each test starts with a fresh,
	 * unconfigured panel.
	 */
	private final DefaultLoginPanel panel = new DefaultLoginPanel();

	/**
	 * @return The components of the given type below the container, in component order
	 */
	static <T> List<T> find(Container container, Class<T> type) {
		// The search is depth-first and adds a matching parent before its descendants. The result
		// therefore follows getComponents order level by level, which the tests rely on when they
		// index fields as 0, 1, 2.
		List<T> found = new ArrayList<>();
		for (Component child : container.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			// Every Swing component is a Container, so labels and fields are searched too; they
			// simply add nothing when they have no children.
			if (child instanceof Container) {
				found.addAll(find((Container) child, type));
			}
		}
		return found;
	}

	/**
	 * Returns the icon of the first label whose text matches exactly. It throws instead of
	 * returning null, so a missing row fails with the text it looked for.
	 */
	private Icon labelIcon(String text) {
		for (JLabel label : find(panel, JLabel.class)) {
			if (text.equals(label.getText())) {
				return label.getIcon();
			}
		}
		throw new AssertionError("no label " + text);
	}

	@Test
	void rowsFollowTheCallbacksAndTakeTheInputs() throws Exception {
		Icon nameIcon = new ImageIcon(), infoIcon = new ImageIcon(), warnIcon = new ImageIcon(), errorIcon = new ImageIcon();
		panel.setNameIcon(nameIcon);
		panel.setInfoIcon(infoIcon);
		panel.setWarnIcon(warnIcon);
		panel.setErrorIcon(errorIcon);
		NameCallback name = new NameCallback("Name");
		PasswordCallback pass = new PasswordCallback("Password", false);
		TextInputCallback text = new TextInputCallback("Text");
		panel.setupLoginPanel(new Callback[] {
				new TextOutputCallback(TextOutputCallback.INFORMATION, "info"), name, pass, text,
				new TextOutputCallback(TextOutputCallback.WARNING, "warn"),
				new TextOutputCallback(TextOutputCallback.ERROR, "error")});

		// JPasswordField extends JTextField, so this list holds the name, password and text fields
		// in that order.
		List<JTextField> fields = find(panel.getPanelCallbacks(), JTextField.class);
		GridBagLayout layout = (GridBagLayout) panel.getPanelCallbacks().getLayout();
		// Each field's gridy equals its callback's index in the array. The info message is at
		// index 0, so name, password and text sit in rows 1, 2 and 3.
		for (int i = 0; i < 3; i++) {
			assertEquals(i + 1, layout.getConstraints(fields.get(i)).gridy);
		}
		assertSame(nameIcon, labelIcon("Name"));
		assertSame(infoIcon, labelIcon("info"));
		assertSame(warnIcon, labelIcon("warn"));
		assertSame(errorIcon, labelIcon("error"));

		fields.get(0).setText("ann");
		fields.get(1).setText("pw");
		fields.get(2).setText("note");
		panel.handleCallbacks();
		assertEquals("ann", name.getName());
		assertEquals("pw", new String(pass.getPassword()));
		assertEquals("note", text.getText());

		// After reset, the callbacks panel holds no components at all, not merely empty fields.
		panel.resetLoginPanel();
		assertEquals(0, panel.getPanelCallbacks().getComponentCount());
	}

	@Test
	void storedPasswordFillsOnlyForOneNameAndOnePassword() throws Exception {
		// A random realm keeps this entry in user preferences from meeting entries of other runs
		// or tests. The password is written by a separate registry instance from the one the panel
		// is given.
		String realm = "panel-" + UUID.randomUUID();
		new DefaultLoginRegistry().setStoredPassword(realm, "bob", "pw".toCharArray());
		panel.setLoginRealm(realm);
		panel.setLoginRegistry(new DefaultLoginRegistry());

		// One name callback preset to "bob" and one password callback is the case in which the
		// stored password is filled in and remember is turned on.
		panel.setupLoginPanel(new Callback[] {new NameCallback("Name", "bob"), new PasswordCallback("Password", false)});
		assertEquals("pw", new String(find(panel, JPasswordField.class).get(0).getPassword()));
		assertTrue(panel.isRememberPasswordRegistry());

		// With two name callbacks, both "bob", nothing is filled in, and the flag that was set to
		// false beforehand stays false.
		panel.setRememberPasswordRegistry(false);
		panel.setupLoginPanel(new Callback[] {new NameCallback("Name", "bob"), new NameCallback("Other", "bob"),
				new PasswordCallback("Password", false)});
		assertEquals(0, find(panel, JPasswordField.class).get(0).getPassword().length);
		assertFalse(panel.isRememberPasswordRegistry());
	}

	@Test
	void hashIconChangesWithTheInput() throws Exception {
		// Fifteen distinct ImageIcon instances let assertNotSame tell which slot is shown. The
		// empty name and "a" must therefore select different slots.
		Icon[] icons = new Icon[15];
		for (int i = 0; i < icons.length; i++) {
			icons[i] = new ImageIcon();
		}
		panel.setLoginIconProvider(new DefaultLoginIconProvider(icons));
		panel.setupLoginPanel(new Callback[] {new NameCallback("Name")});
		Icon before = panel.getLabelLoginIcon().getIcon();
		find(panel, JTextField.class).get(0).setText("a");
		assertNotSame(before, panel.getLabelLoginIcon().getIcon());
	}
}
