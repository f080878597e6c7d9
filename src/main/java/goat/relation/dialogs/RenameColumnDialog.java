package goat.relation.dialogs;

import goat.relation.RelationTab;

import goat.Goat;

import util.dialogs.DefaultDialog;

// TEMPORARY compile skeleton, replaced by issue 4.
public class RenameColumnDialog extends DefaultDialog {
	public RenameColumnDialog(RelationTab relationTab, String table, String column) {
		super(Goat.getMainWindow(), "", true);
	}
	public String getHelpIndex() {
		return null;
	}
	public void closeAction() {
	}
}
