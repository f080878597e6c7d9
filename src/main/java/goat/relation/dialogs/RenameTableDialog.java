package goat.relation.dialogs;

import goat.relation.RelationTab;

import goat.Goat;

import util.dialogs.DefaultDialog;

// TEMPORARY compile skeleton, replaced by issue 4.
public class RenameTableDialog extends DefaultDialog {
	public RenameTableDialog(RelationTab relationTab, String table) {
		super(Goat.getMainWindow(), "", true);
	}
	public String getHelpIndex() {
		return null;
	}
	public void closeAction() {
	}
}
