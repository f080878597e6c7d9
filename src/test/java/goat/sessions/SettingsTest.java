/*
 * Tests that user settings survive a save and a read. A connection's password is stored so that
 * its plain text is not in the file, yet it reads back equal. A non-ASCII database name survives a
 * save made by a separate JVM whose default charset is US-ASCII. The stored access time is not
 * kept as plain digits, and it reads back the same each time. Saves go through SessionManager and
 * reads go through DomHelper, so the two must agree on the file's format.
 */
package goat.sessions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import goat.GoatTestSupport;
import goat.beans.DatabaseConnectSupport;
import goat.database.DatabaseInfo;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class SettingsTest {

	@Test
	public void passwordIsSavedEncryptedAndReadBackEqual() throws Exception {
		GoatTestSupport.freshSettings();
		List<DatabaseInfo> list = new ArrayList<DatabaseInfo>();
		DatabaseInfo info = GoatTestSupport.h2("saved");
		// Written as plain XML text, the ampersand would become an entity, so finding no escaped
		// form in the file shows the password is not stored as is.
		info.password = "p&ss <word>";
		list.add(info);
		SessionManager.getInstance().setConnectionInfos(list);
		SessionManager.getInstance().saveUserSettings();

		String file = new String(Files.readAllBytes(DatabaseConnectSupport.getFile("user.settings").toPath()));
		assertFalse(file.contains("p&amp;ss"));
		assertTrue(file.contains("jdbc:h2:mem:saved"));

		org.w3c.dom.Document doc = DomHelper.getUserSettings();
		List<DatabaseInfo> read = DomHelper.getConnectionInfos(doc);
		assertEquals("p&ss <word>", read.get(0).password);

		// saving what was read back writes the same file, without added blank lines
		DomHelper.writeSettingsToFile(doc);
		// Writing back the document that was just read must give the same text, character for
		// character, as the first save.
		assertEquals(file, new String(Files.readAllBytes(DatabaseConnectSupport.getFile("user.settings").toPath())));
	}

	@Test
	public void nonAsciiIsKeptWhereTheDefaultCharsetIsNotUtf8() throws Exception {
		// Runs this class's main in a child JVM whose default charset is forced to US-ASCII,
		// sharing this classpath and console; the file that child saves is then read back in this
		// JVM.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dfile.encoding=US-ASCII",
				"-cp", System.getProperty("java.class.path"), SettingsTest.class.getName()).inheritIO().start();
		// waitFor with a timeout returns false if the child still runs after 30 seconds, so a
		// stuck child fails the test instead of hanging it.
		assertTrue(p.waitFor(30, TimeUnit.SECONDS));
		assertEquals("Gr\u00fc\u00dfe", DomHelper.getConnectionInfos(DomHelper.getUserSettings()).get(0).databaseName);
	}

	/** Saves a connection whose name is not ASCII; run by the test above in a JVM of its own. */
	public static void main(String[] args) {
		GoatTestSupport.freshSettings();
		SessionManager.getInstance().setConnectionInfos(Arrays.asList(GoatTestSupport.h2("Gr\u00fc\u00dfe")));
		SessionManager.getInstance().saveUserSettings();
	}

	@Test
	public void accessTimeIsKeptEncryptedAcrossReads() throws Exception {
		GoatTestSupport.freshSettings();
		org.w3c.dom.Document doc = DomHelper.getUserSettings();
		long first = DomHelper.getAccessTime(doc).getTimeInMillis();
		// The pause lets a fresh clock reading differ, so an equal second value shows the time
		// came from the document rather than being taken anew.
		Thread.sleep(5);
		assertEquals(first, DomHelper.getAccessTime(doc).getTimeInMillis());
		String stored = doc.getElementsByTagName("access-time").item(0).getTextContent();
		// The stored text must not hold the millisecond value in decimal digits.
		assertFalse(stored.contains(String.valueOf(first)));
		assertFalse(SessionManager.getInstance().isRegistrationExpired());
	}
}
