package goat;

import goat.beans.DatabaseConnectSupport;
import goat.database.ConnectThread;
import goat.database.DatabaseInfo;
import goat.sessions.SessionManager;
import goat.util.CallbackHandler;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Shared test fixture: a fresh user.settings as on a first run, and in-memory H2 databases
 * connected through ConnectThread as Database > Connect does.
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
}
