/*
 * Callbacks naming a selected table or a selected stored procedure.
 */
package goat.beans;

import java.util.EventListener;

public interface TableSelectListener extends EventListener {
	public void tableSelected(String table);
	public void procedureSelected(String procedure);

}
