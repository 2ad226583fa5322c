/*
 * Builds a callback handler for the realm given as the first argument, or "example" when there is
 * none. It passes the handler an information message plus name, password and free-text callbacks,
 * and prints what the handler filled in. If handle throws, for example when the prompt is
 * cancelled, only the exception's message is printed. The program then exits explicitly in both
 * cases.
 */
import com.dravivik.util.LoginManager;
import com.dravivik.util.login.DefaultLoginManager;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextInputCallback;
import javax.security.auth.callback.TextOutputCallback;

/**
 * Asks for a login the way a caller of the library does:
 * java -cp target/classes example/LoginExample.java [realm]
 */
public class LoginExample {
	public static void main(String[] args) throws Exception {
		// Only args[0] is used; any further arguments are ignored.
		String realm = args.length > 0 ? args[0] : "example";
		LoginManager loginManager = new DefaultLoginManager();
		CallbackHandler handler = loginManager.createCallbackHandler(realm);
		NameCallback name = new NameCallback("User name");
		PasswordCallback pass = new PasswordCallback("Password", false);
		TextInputCallback text = new TextInputCallback("Comment");
		Callback[] callbacks = {
			new TextOutputCallback(TextOutputCallback.INFORMATION, "Log in to " + realm),
			name, pass, text
		};
		try {
			handler.handle(callbacks);
			System.out.println("Name: " + name.getName());
			System.out.println("Text: " + text.getText());
			// Only the length is printed, so the password text stays out of the output.
			// getPassword returns null if the handler never set a password; the
			// NullPointerException that follows lands in the catch below.
			System.out.println("Password length: " + pass.getPassword().length);
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
		}
		// Exit, so that the preferences are written.
		System.exit(0);
	}
}
