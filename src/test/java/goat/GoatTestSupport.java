package goat;

import goat.beans.DatabaseConnectSupport;
import goat.database.ConnectThread;
import goat.database.DatabaseInfo;
import goat.sessions.SessionManager;
import goat.util.CallbackHandler;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Shared test fixture: a fresh user.settings as on a first run, in-memory H2 databases connected
 * through ConnectThread as Database > Connect does, and the waits and look-ups a user makes.
 */
public class GoatTestSupport {

	/** Starts from the settings template, as a first run does (target/user.settings). */
	public static void freshSettings() {
		DatabaseConnectSupport.getFile("user.settings").delete();
		SessionManager.getInstance().loadUserSettings();
	}

	/**
	 * Connection definition of an in-memory H2 database that lives until the JVM ends. H2 names
	 * its table types as the program expects (TABLE) only with the old information schema.
	 */
	public static DatabaseInfo h2(String name) {
		return new DatabaseInfo(name, "test", "org.h2.Driver",
				"jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1;OLD_INFORMATION_SCHEMA=TRUE", "sa", "secret");
	}

	/**
	 * Connects the database through ConnectThread and waits for its callback; the connection is
	 * then registered under info.databaseName in DatabaseConnectSupport. Settings must be loaded
	 * first (freshSettings), since the driver loader reads them.
	 */
	public static DatabaseConnectSupport connect(DatabaseInfo info) throws Exception {
		final CompletableFuture<Object> done = new CompletableFuture<Object>();
		new ConnectThread(new CallbackHandler() {
			public void callbackSuccess(Object returnValue) {
				done.complete(returnValue);
			}
			public void callbackError(Object returnValue) {
				done.completeExceptionally(((ConnectThread.ConnectionError) returnValue).e);
			}
		}, info).start();
		done.get(30, TimeUnit.SECONDS);
		return DatabaseConnectSupport.getInstance(info.databaseName);
	}

	/** Runs the call on the event thread and returns its result; what it throws is rethrown. */
	public static <T> T onEdt(final Callable<T> c) throws Exception {
		final Object[] result = new Object[2];
		SwingUtilities.invokeAndWait(() -> {
			try {
				result[0] = c.call();
			} catch (Throwable e) {
				result[1] = e;
			}
		});
		if (result[1] instanceof Exception) throw (Exception) result[1];
		if (result[1] instanceof Error) throw (Error) result[1];
		@SuppressWarnings("unchecked") T t = (T) result[0];
		return t;
	}

	/** Waits up to 20 seconds for the condition, checked on the event thread. */
	public static void waitFor(final Callable<Boolean> cond) throws Exception {
		for (int i = 0; i < 200; i++) {
			if (onEdt(cond)) return;
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}

	/** The first component of the type under root that passes the test, or null. */
	public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && test.test(type.cast(c))) return type.cast(c);
			if (c instanceof Container) {
				T found = find((Container) c, type, test);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The first component of the type under root, or null. */
	public static <T extends Component> T find(Container root, Class<T> type) {
		return find(root, type, k -> true);
	}

	/** The first component of the type under root with the text, for buttons and labels. */
	public static <T extends Component> T find(Container root, Class<T> type, final String text) {
		return find(root, type, k -> text.equals(k instanceof AbstractButton
				? ((AbstractButton) k).getText() : k instanceof JLabel ? ((JLabel) k).getText() : null));
	}

	/** Runs a program's main and returns what it printed to standard output and error. */
	public static String[] output(Runnable main) {
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream o = new ByteArrayOutputStream(), e = new ByteArrayOutputStream();
		System.setOut(new PrintStream(o));
		System.setErr(new PrintStream(e));
		try {
			main.run();
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return new String[] { o.toString(), e.toString() };
	}
}
