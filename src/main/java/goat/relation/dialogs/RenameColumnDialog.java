package goat.relation.dialogs;

import goat.relation.RelationTab;

/**
 * Modal dialog that renames a column with ALTER TABLE ... RENAME COLUMN ... TO, as
 * RenameTableDialog does for a table.
 */
public class RenameColumnDialog extends RenameTableDialog
{
	public RenameColumnDialog(RelationTab relationTab, String table, String column)
	{
		super(relationTab, table, column);
	}
}
