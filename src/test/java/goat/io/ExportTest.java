/*
 * Tests File > Export through ExportDialog against an H2 database named "exp" that holds two
 * SAMPLE rows. The export helper clicks the given source and format radio buttons, presses Export,
 * answers the Save chooser and returns the text of the result dialog. The import tests also use
 * this helper. The dialog is reused across calls, so any button not clicked again keeps its
 * earlier choice.
 */
package goat.io;

import static goat.GoatTestSupport.find;
import static goat.io.IoTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** File > Export of a query's and a table's rows as text, XML and HTML. */
public class ExportTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void setUp() throws Exception {
		start();
		// Row 1 has a NULL NOTE and bytes in PIC, and row 2 has a '<' in NOTE and a NULL PIC, so
		// null handling and escaping both show up in each format.
		connect("exp", "CREATE TABLE SAMPLE(ID INT PRIMARY KEY, NAME VARCHAR(20), BORN DATE, NOTE VARCHAR(20), PIC VARBINARY(10));"
				+ "INSERT INTO SAMPLE VALUES(1, 'Ann Lee', DATE '2020-01-31', NULL, X'414243'), (2, 'Bob', DATE '2021-02-28', 'x<y', NULL)");
	}

	/** Chooses the source and format buttons, presses Export and saves to a new file. */
	static String export(ExportDialog d, File file, String... buttons) throws Exception {
		onEdt(() -> {
			for (String b : buttons) {
				// Buttons are clicked in the order they are given, so a later button can override
				// an earlier one.
				find(d.getContentPane(), JRadioButton.class, b).doClick();
			}
		});
		// Export opens the Save dialog, so the click is queued and the dialog is then looked for
		// from this thread.
		SwingUtilities.invokeLater(() -> find(d.getContentPane(), JButton.class, "Export").doClick());
		JDialog save = awaitDialog("Save");
		onEdt(() -> {
			JFileChooser chooser = find(save.getContentPane(), JFileChooser.class);
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		// Returns the text of the result dialog, for example "Exported 2 rows", and closes it.
		return closeDialog(awaitDialog("Exported Data"));
	}

	@Test
	public void exportsQueryAndTableRowsAsTextXmlAndHtml() throws Exception {
		ExportDialog d = new ExportDialog("exp");
		// The text export writes a DATE as its millisecond value, so the expected string is built
		// with Date.valueOf in the same time zone.
		long born = java.sql.Date.valueOf("2020-01-31").getTime();

		File text = new File(tmp.getRoot(), "q.txt");
		onEdt(() -> find(d.getContentPane(), JTextField.class).setText("SELECT ID, NAME, BORN, NOTE FROM SAMPLE ORDER BY ID"));
		assertTrue(export(d, text, "Query :", "Save as delimeted text").contains("Exported 2 rows"));
		// Fields are joined by ',', the NULL NOTE of row 1 becomes an empty field, and each row
		// ends with '\n'.
		assertTrue(new String(Files.readAllBytes(text.toPath())).equals("1,Ann Lee," + born + ",\n2,Bob,"
				+ java.sql.Date.valueOf("2021-02-28").getTime() + ",x<y\n"));

		// The message comes only after the file passed export-data-schema.xsd.
		File xml = new File(tmp.getRoot(), "t.xml");
		assertTrue(export(d, xml, "Table Data :", "Save as XML. [Allows Blob/Clob Data Export").contains("Exported 2 rows"));
		String x = new String(Files.readAllBytes(xml.toPath()));
		// Text values appear form-encoded, with a space as '+' and '<' as "%3C"; a NULL gets
		// is_null="true" and an empty body.
		assertTrue(x.contains("<column name=\"NAME\"  type=\"12\" size=\"20\" >Ann+Lee</column>"));
		assertTrue(x.contains("<column name=\"NOTE\"  type=\"12\" size=\"20\" is_null=\"true\" ></column>"));
		assertTrue(x.contains(">QUJD</column>"));
		assertTrue(x.contains(">x%3Cy</column>"));

		File html = new File(tmp.getRoot(), "t.html");
		// Only the format is clicked, so the source is still Table Data from the previous export.
		// That is why the heading shows "Select * from PUBLIC.SAMPLE".
		assertTrue(export(d, html, "Save as HTML.").contains("Exported 2 rows"));
		String h = new String(Files.readAllBytes(html.toPath()));
		assertTrue(h.contains("<H2>Query : Select * from PUBLIC.SAMPLE</H2>"));
		assertTrue(h.contains("<TH>NOTE</TH>") && h.contains("<TD valign=top>Ann Lee</TD>") && h.contains("</Table>"));
		// A NULL cell is written as &nbsp; and '<' is escaped as &lt;.
		assertTrue(h.contains("<TD valign=top>&nbsp;</TD>") && h.contains("<TD valign=top>x&lt;y</TD>"));
	}

	@Test
	public void dialogOpensWhenTheTableListCannotBeRead() throws Exception {
		// The connection is closed first, so reading the table list fails inside the constructor.
		connect("down", null).getConnection().close();
		// Built on the event thread, as the menu builds it; the modal error dialog then runs there.
		CompletableFuture<ExportDialog> built = new CompletableFuture<ExportDialog>();
		// The constructor is queued rather than waited for, because it blocks in the error dialog
		// until that dialog is closed from the test thread below.
		SwingUtilities.invokeLater(() -> built.complete(new ExportDialog("down")));
		assertTrue(closeDialog(awaitDialog("Error")).startsWith("Cannot retrieve table list"));
		// The future completes only after the error dialog has been closed; the title shows that
		// the dialog was still built.
		assertEquals("Export Data", built.get(10, TimeUnit.SECONDS).getTitle());
	}
}
