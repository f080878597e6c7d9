package goat.sessions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import goat.GoatTestSupport;
import goat.beans.DatabaseConnectSupport;
import goat.database.DatabaseInfo;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SettingsTest {

	@Test
	public void passwordIsSavedEncryptedAndReadBackEqual() throws Exception {
		GoatTestSupport.freshSettings();
		List<DatabaseInfo> list = new ArrayList<DatabaseInfo>();
		DatabaseInfo info = GoatTestSupport.h2("saved");
		info.password = "p&ss <word>";
		list.add(info);
		SessionManager.getInstance().setConnectionInfos(list);
		SessionManager.getInstance().saveUserSettings();

		String file = new String(Files.readAllBytes(DatabaseConnectSupport.getFile("user.settings").toPath()));
		assertFalse(file.contains("p&amp;ss"));
		assertTrue(file.contains("jdbc:h2:mem:saved"));

		List<DatabaseInfo> read = DomHelper.getConnectionInfos(DomHelper.getUserSettings());
		assertEquals("p&ss <word>", read.get(0).password);
	}

	@Test
	public void accessTimeIsKeptEncryptedAcrossReads() throws Exception {
		GoatTestSupport.freshSettings();
		org.w3c.dom.Document doc = DomHelper.getUserSettings();
		long first = DomHelper.getAccessTime(doc).getTimeInMillis();
		Thread.sleep(5);
		assertEquals(first, DomHelper.getAccessTime(doc).getTimeInMillis());
		String stored = doc.getElementsByTagName("access-time").item(0).getTextContent();
		assertFalse(stored.contains(String.valueOf(first)));
		assertFalse(SessionManager.getInstance().isRegistrationExpired());
	}
}
