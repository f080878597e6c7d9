/*
 * Menu bar for GeneralEditor windows: builds a File menu from parallel arrays and routes its Open,
 * Save As and Close items back to the editor. Other items can be added to any menu by name through
 * addMenuItem, which creates the menu when it is absent. Items added that way use their own
 * listener rather than this bar.
 */
package goat.editors;

import goat.util.Helper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * Menubar used by all editors
 */
public class GeneralMenuBar extends JMenuBar implements ActionListener{
	
	private GeneralEditor editor = null;
	
	public static final int FILE_MENU = 0;
	public static final int EDIT_MENU = 1;
	
	/**
	 * Item positions within the File menu, counting separators: Open is 0, Save As is 2 and Close
	 * is 4.
	 */
	public static final int OPEN_ACTION = 0;
	public static final int SAVEAS_ACTION = 2;
	
	public static final int CLOSE_ACTION = 4;
	
	/**
	 * The three arrays are read by the same index and must stay equal in length; shortcut entries
	 * at separator positions are not used.
	 */
	private String[] fileMenuItems = {"Open", "-", "Save As", "-", "Close"};
	private char[]   fileMenuShortcuts = {'o', '-', 'a', '-', 'c'};
	private KeyStroke[]   fileMenuAccelerators = {
			KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK),
			null,
			null,
			null,
			KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.CTRL_MASK)
	};
	
	public GeneralMenuBar(GeneralEditor editor) {
		this.editor = editor;
		initialize();	
	}
	
	public void initialize() {
		/* Default File menu */
		addMenu("File", 'f', fileMenuItems, fileMenuShortcuts, fileMenuAccelerators);
	}
	
	/* Add menu item */
	public JMenu addMenuItem(String menuName, String menuItemName,  KeyStroke k, ActionListener listener) {
		JMenuItem item = new JMenuItem(menuItemName);
		
		item.addActionListener(listener);
		item.setAccelerator(k);
		
		JMenu menu = findMenu(menuName);
		menu.add(item);
		return menu;
	}
	
	public JMenu findMenu(String name) {
		
		for (int i=0; i < getMenuCount(); i++) {
			JMenu menu = getMenu(i);
			
			if (menu.getText().equalsIgnoreCase(name))
				return menu;
		}
		
		JMenu menu = new JMenu(name);
		// The mnemonic is the name's first character, so the name must not be empty.
		menu.setMnemonic(name.charAt(0));
		
		add(menu);
		return menu;
	}
	
    /* Add menu */
	private void addMenu(String name, char mnemonic,
						 String[] menuItems, char[] shortcuts, KeyStroke[] accelerators) {
		
		JMenu menu = new JMenu(name);
		menu.setMnemonic(mnemonic);
		
		JMenuItem item = null;
		
		for (int i=0; i<menuItems.length; i++) {
			// "-" adds a separator, a leading "*" a checkbox item and a leading "&" a submenu;
			// only plain items take the shortcut as their mnemonic.
			if (menuItems[i].equals("-")) {
				menu.addSeparator();
				continue;
			}
			
			if (menuItems[i].startsWith("*")) {
				item = new JCheckBoxMenuItem(menuItems[i].substring(1));
			} else if (menuItems[i].startsWith("&") ) {
				item = new JMenu(menuItems[i].substring(1));
			} else {
				item = new JMenuItem(menuItems[i], shortcuts[i]);
			}

			item.addActionListener(this);
			
			if (accelerators[i] != null) {
				item.setAccelerator(accelerators[i]);
			}
			
			menu.add(item);
		}
		
		add(menu);
	}

	public void actionPerformed(ActionEvent event ) {
		Object source = event.getSource();
		
		// FILE_MENU is 0 because the File menu is the first menu added; the event source is
		// matched by identity against the item at each position.
		if (source == getMenu(FILE_MENU).getItem(CLOSE_ACTION)) {
			editor.closeAction();
		} 
		if (source == getMenu(FILE_MENU).getItem(OPEN_ACTION)) {
			editor.setData(Helper.openFile(editor));
		} 
		if (source == getMenu(FILE_MENU).getItem(SAVEAS_ACTION)) {
			editor.saveAsAction();
		} 
	}
}
