/*
 * Opens one JDBC connection on its own thread, or inline when a caller invokes run directly, and
 * reports the outcome to a CallbackHandler on the event dispatch thread. It loads the named driver
 * class, merges comma-separated name=value properties with the user, the password and the driver's
 * own property defaults, and connects. A successful connection is registered with
 * DatabaseConnectSupport under the database name.
 */
package goat.database;

import goat.beans.DatabaseConnectSupport;
import goat.beans.DatabaseQuerySupport;
import goat.sessions.SessionManager;
import goat.util.CallbackHandler;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.util.Properties;

import javax.swing.SwingUtilities;

/**
 * Creates and completes a database connection to the selected database. The
 * result is reported to the handler on the event dispatch thread.
 */
public class ConnectThread extends Thread {

	private DatabaseInfo info;

	private CallbackHandler handler;

	public ConnectThread(CallbackHandler handler, DatabaseInfo info) {
		super();
		this.handler = handler;
		this.info = info;

		// Class.forName below asks this object for its loader, so the driver loader applies even
		// when run is called inline on another thread.
		setContextClassLoader(SessionManager.getInstance().getDriverLoader());
	}

	public void run() {
		try {
			Driver d = (Driver)Class.forName(info.databaseDriver,
					true, getContextClassLoader()).newInstance();

			Properties props = setOtherProperties(info);

			// User and password override any same-named keys from the system properties string.
			if (info.user != null) {
				props.put("user", info.user);
			}

			if (info.password != null) {
				props.put("password", info.password);
			}

			// Every property the driver reports with a non-null name and value overwrites the
			// entry already in props.
			DriverPropertyInfo[] dpi = d.getPropertyInfo(info.databaseUrl, props);
			if (dpi != null) {
				for (int i = 0; i < dpi.length; i++) {
					if ((dpi[i].name != null) && (dpi[i].value != null)) {
						props.put(dpi[i].name, dpi[i].value);
					}
				}
			}

			Connection connection = d.connect(info.databaseUrl, props);
			DatabaseMetaData connectionMetadata = connection.getMetaData();

			DatabaseConnectSupport sup = DatabaseConnectSupport.addInstance(info.databaseName);
			sup.setConnectionInfo(info);
			sup.setConnection(connection);
			sup.setConnectionMetaData(connectionMetadata);

			// needed to create instance
			DatabaseQuerySupport.getInstance(info.databaseName);

			DatabaseConnectSupport.fireStatusChangedEvent(
					"Connected To : " + info.databaseName);

			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					handler.callbackSuccess(info);
				}
			});

		} catch (final Exception e) {
			// Any failure, including a missing class or a class that is not a Driver, is paired
			// with its connection info, so the handler can tell the cases apart.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					handler.callbackError(new ConnectionError(info, e));
				}
			});
		}
	}

	private Properties setOtherProperties(DatabaseInfo info) {
		Properties props = new Properties();

		if ((info.systemProperties == null) ||
				(info.systemProperties.length() == 0)) {
			return props;
		}

		String[] propArray = info.systemProperties.split(",");
		for (int i = 0; i < propArray.length; i++) {
			String prop = propArray[i];

			// With "a=1, b = 2,c,x=y=z", a and b are set to 1 and 2; c and x=y=z do not split into
			// two parts and are skipped.
			String[] name_val = prop.split("=");
			if (name_val.length == 2) {
				String name = name_val[0].trim();
				String val = name_val[1].trim();

				props.put(name, val);
			}
		}

		return props;
	}

	public class ConnectionError {
		public DatabaseInfo info;
		public Exception e;

		public ConnectionError(DatabaseInfo info, Exception e) {
			this.info = info;
			this.e = e;
		}
	}
}
