/*
 * Tests that DatabaseConnectSupport can read a VARBINARY, CLOB, TINYINT or LONGVARCHAR cell of an
 * H2 table as text and write that same text back into a new row. getColumnInfoFromResultSet
 * describes each column of a query. getResultSetData or getDataFromResultSet turns a cell into
 * text using that description, and fillPreparedStatement uses the description to bind the text
 * back to an insert parameter.
 */
package goat.beans;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import goat.GoatTestSupport;
import goat.sql.ColumnInfo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.List;

import org.junit.Test;

public class Base64DataTest {

	@Test
	public void binaryAndClobValuesRoundTripThroughBase64() throws Exception {
		GoatTestSupport.freshSettings();
		Connection c = GoatTestSupport.connect(GoatTestSupport.h2("b64")).getConnection();
		c.createStatement().execute("create table bin(b varbinary(300), t clob)");
		// i * 7 wraps when cast to byte, so the 200 values cover negatives too: i = 20 gives 140,
		// stored as -116.
		byte[] bytes = new byte[200];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) (i * 7);
		}
		PreparedStatement ps = c.prepareStatement("insert into bin values(?, ?)");
		ps.setBytes(1, bytes);
		ps.setString(2, "long text");
		ps.execute();

		ResultSet rs = c.createStatement().executeQuery("select b, t from bin");
		List<ColumnInfo> infos = DatabaseConnectSupport.getColumnInfoFromResultSet(rs);
		rs.next();
		// The cell comes back as bytes that are turned into a String, and that String is what
		// fillPreparedStatement is later given.
		String b = new String(DatabaseConnectSupport.getResultSetData(infos.get(0), 1, rs, false, true, true));
		String t = new String(DatabaseConnectSupport.getResultSetData(infos.get(1), 2, rs, false, true, true));

		ps = c.prepareStatement("insert into bin values(?, ?)");
		// The ColumnInfo read from the query decides how the text is converted back, so the binary
		// column gets bytes and not the characters of the string.
		DatabaseConnectSupport.fillPreparedStatement(b, 1, infos.get(0), ps);
		DatabaseConnectSupport.fillPreparedStatement(t, 2, infos.get(1), ps);
		ps.execute();
		rs = c.createStatement().executeQuery("select b, t from bin");
		rs.next();
		// The second row is the copy written through fillPreparedStatement; the first was inserted
		// directly with setBytes.
		rs.next();
		assertArrayEquals(bytes, rs.getBytes(1));
		assertEquals("long text", rs.getString(2));
	}

	@Test
	public void tinyintAndLongTextAreWrittenBackAsRead() throws Exception {
		GoatTestSupport.freshSettings();
		Connection c = GoatTestSupport.connect(GoatTestSupport.h2("tiny")).getConnection();
		c.createStatement().execute("create table small(n tinyint, t varchar(20))");
		// -56 lies within the TINYINT range of -128 to 127. The null t keeps this row out of the
		// later "t is not null" query.
		c.createStatement().execute("insert into small values(-56, null)");
		ResultSet rs = c.createStatement().executeQuery("select n from small");
		List<ColumnInfo> infos = DatabaseConnectSupport.getColumnInfoFromResultSet(rs);
		// The grid shows the number.
		assertEquals("-56", DatabaseConnectSupport.getDataFromResultSet(rs, infos, -1).get(0).get(0));

		// A LONGVARCHAR column (a TEXT column on some servers) takes the plain text it was read as.
		ColumnInfo longText = new ColumnInfo();
		// Only the data type is set, because that is all fillPreparedStatement is given to choose
		// the conversion from.
		longText.setDataType(Types.LONGVARCHAR);
		PreparedStatement ps = c.prepareStatement("insert into small values(?, ?)");
		// infos comes from "select n" and so describes only column n, which is why the second
		// parameter uses the hand-built longText.
		DatabaseConnectSupport.fillPreparedStatement("-56", 1, infos.get(0), ps);
		DatabaseConnectSupport.fillPreparedStatement("plain text", 2, longText, ps);
		ps.execute();
		rs = c.createStatement().executeQuery("select n, t from small where t is not null");
		rs.next();
		assertEquals(-56, rs.getInt(1));
		assertEquals("plain text", rs.getString(2));
	}
}
