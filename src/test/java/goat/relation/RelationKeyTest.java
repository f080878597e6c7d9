/*
 * Draws a foreign key by pressing on `FK_A.ID`, dragging to `FK_B.A_ID` and confirming the dialog
 * the release opens. The key is then checked through `getImportedKeys`. The key's shape is then
 * selected, Delete is pressed and Yes confirmed, and the key must be gone from both the database
 * and the container. Filter mode 0 is set for the test and mode 1 is restored in `finally`,
 * because the window is shared with the other tests.
 */
package goat.relation;

import static goat.GoatTestSupport.onEdt;
import static goat.GoatTestSupport.waitFor;
import static goat.relation.RelationFixture.*;
import static org.junit.Assert.*;

import goat.beans.DatabaseConnectSupport;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;

import org.junit.BeforeClass;
import org.junit.Test;

import util.drawing.shapes.RelationShape;

/**
 * A foreign key drawn by dragging column to column, and dropped again with the Delete key.
 */
public class RelationKeyTest {

	@BeforeClass
	public static void setUp() throws Exception {
		start();
		sql("CREATE TABLE FK_A (ID INT PRIMARY KEY)");
		sql("CREATE TABLE FK_B (ID INT PRIMARY KEY, A_ID INT)");
		refreshLists();
	}

	static String foreignKey() throws Exception {
		try (ResultSet rs = DatabaseConnectSupport.getInstance(DB).getMetaData().getImportedKeys(null, "PUBLIC", "FK_B")) {
			// The key is formatted as name:column>table, for example "FK_FK_B:A_ID>FK_A"; null
			// means `FK_B` imports no key.
			return rs.next() ? rs.getString("FK_NAME") + ":" + rs.getString("FKCOLUMN_NAME") + ">" + rs.getString("PKTABLE_NAME") : null;
		}
	}

	static void mouse(int id, Point p) throws Exception {
		RelationShapeContainer sc = tab.getShapeContainer();
		// Press and drag carry the button-1 mask; the release carries none.
		onEdt(() -> { sc.dispatchEvent(new MouseEvent(sc, id, 0, id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK,
				p.x, p.y, 1, false, MouseEvent.BUTTON1)); return null; });
	}

	@Test
	public void dragCreatesAndDeleteDropsAForeignKey() throws Exception {
		select("FK_A");
		// `FK_B` has no key to the selected `FK_A` yet, so filter mode 0 is set to draw it as a
		// drag target.
		onEdt(() -> { tab.getShapeContainer().getModel().setFilterMode(0); return null; });
		settle();
		try {
			Point from = point("FK_A", "ID"), to = point("FK_B", "A_ID");
			mouse(MouseEvent.MOUSE_PRESSED, from);
			mouse(MouseEvent.MOUSE_DRAGGED, to);
			RelationShapeContainer sc = tab.getShapeContainer();
			// The release is sent through `open` because it shows a modal dialog; `open` runs it
			// later and waits for that dialog.
			click(open(() -> sc.dispatchEvent(new MouseEvent(sc, MouseEvent.MOUSE_RELEASED, 0, 0, to.x, to.y, 1, false,
					MouseEvent.BUTTON1))), "Create");
			assertEquals("FK_FK_B:A_ID>FK_A", foreignKey());
			RelationShape rs = onEdt(() -> {
				for (Component c : sc.getComponents())
					if (c instanceof RelationShape && ((RelationShape) c).getModel().getTitle().equals("FK_FK_B"))
						return (RelationShape) c;
				return null;
			});
			assertNotNull(rs);

			onEdt(() -> { sc.setSelectedShape(rs); return null; });
			// Delete is handled on key release while the relation shape is selected, and asks for
			// confirmation.
			click(open(() -> sc.dispatchEvent(new KeyEvent(sc, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_DELETE,
					KeyEvent.CHAR_UNDEFINED))), "Yes");
			assertNull(foreignKey());
			// A dropped key's shape no longer belongs to the container.
			assertFalse(onEdt(() -> rs.getParent() == sc));
		} finally {
			// The finally block restores mode 1 even on failure, so later tests see the same
			// filter.
			onEdt(() -> { tab.getShapeContainer().getModel().setFilterMode(1); return null; });
			settle();
		}
	}
}
