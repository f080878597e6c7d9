/*
 * Builds the main menu bar from parallel per-menu arrays and handles most menu clicks in one
 * actionPerformed, which matches the event source against items looked up by position. The integer
 * constants index the menus in the order initialize adds them, and the items inside each menu with
 * separators counted. Connection callbacks keep the field dbname pointing at the current database,
 * switch which items are enabled, and add or remove per-database entries in the Window menu. Many
 * actions return early while dbname is null. A static instance lets isAutoConnect read the
 * AutoConnect check box, and saveConnectionInfos stores the connected databases while that box is
 * ticked.
 */
package goat;

import goat.actions.PrintORPreviewAction;
import goat.beans.DatabaseConnectListener;
import goat.beans.DatabaseConnectSupport;
import goat.beans.DatabaseQuerySupport;
import goat.beans.DatabaseSwitchListener;
import goat.database.ConnectDialog;
import goat.database.ConnectThread;
import goat.database.DatabaseInfo;
import goat.database.DriverDialog;
import goat.database.EditConnectionsDialog;
import goat.io.ExportDialog;
import goat.io.ImportDialog;
import goat.io.ImportMappingsDialog;
import goat.sessions.SessionManager;
import goat.sql.CreateTableDialog;
import goat.sql.SQLFileFilter;
import goat.sql.UpdateDataDialog;
import goat.table.DataTab;
import goat.util.CustomChooser;
import goat.util.DatabasePropertyDialog;
import goat.util.HelpAboutDialog;
import goat.util.Helper;
import goat.util.dialogs.ErrorDialog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.UIManager.LookAndFeelInfo;
import javax.swing.undo.UndoManager;

import util.dialogs.DefaultDialog;

/**
 * Defines the interface for CREATION of the main menu bar.
 */

public class GoatMenuBar extends JMenuBar 
  implements ActionListener, DatabaseConnectListener, DatabaseSwitchListener
{
  /**
   * Owner passed to several dialogs and the route to the data tab's undo manager; set once in the
   * constructor.
   */
  private Goat goatFrame;
  /**
   * Menu positions in the bar; they match the order of the addMenu calls in initialize, so
   * reordering those calls means renumbering these.
   */
  public static final int FILE_MENU =0,
                          EDIT_MENU =1,
                          DATABASE_MENU =2,
                          TOOLS_MENU =3,
                          WINDOW_MENU =4,
                          HELP_MENU =5;
  //File
  public static final int NEW_CONNECTION_ACTION = 0,
                           OPEN_ACTION = 2, 
                           SAVE_ACTION = 3, 
                           PRINT_ACTION = 5,
                           EXPORT_ACTION = 7,
                           IMPORT_ACTION = 8,
			   IMPORT_MAPPINGS_ACTION = 9,
                           EXIT_ACTION = 11;
  //Database
  public static final int CONNECT_ACTION = 0,
                           RECONNECT_ACTION = 1,
                           EXECUTE_QUERY_ACTION = 3,
                           EXECUTE_TABBED_QUERY_ACTION = 4,
                           AUTOCOMMIT_ACTION = 6,
			   CREATE_TABLE_ACTION = 7,
			   UPDATE_DATA_ACTION = 8,
                           PROPERTIES_ACTION = 9;

  //Edit
  public static final int UNDO_ACTION = 0,
                           REDO_ACTION = 1,
                           CUT_ACTION = 3,
                           COPY_ACTION = 4,
                           PASTE_ACTION = 5,
                           FIND_ACTION = 7;

  //Tool
  public static final int AUTOCONNECT_ACTION = 0,
                           EDIT_CONNECTIONS_ACTION = 2,
                           DATABASE_DRIVERS_ACTION = 3,
			   SMART_QUERY_MODE_ACTION = 5,
                           QUERY_COMPLETION_ACTION = 7,
                           LOOK_AND_FEEL_ACTION =8;
  /**
   * Positions inside the Query Completion submenu, matching the order of the three createSubMenu
   * calls in initialize.
   */
  public static final int TABLE_CODE_ASSIST = 0, 
                          FUNCTION_CODE_ASSIST = 1,
                          DATATYPE_CODE_ASSIST =2;

  //Window
  public static final int WINDOW_CLOSE =0;

  //Help
  public static final int CONTENTS = 0,
                          MENU_ITEMS = 2,
                          DIALOGS = 3,
                          HELP_ABOUT = 5;


  /**
   * Each menu is described by four parallel arrays indexed alike: label, enabled flag, mnemonic
   * and accelerator. A "-" label becomes a separator but still takes an index, which is why the
   * action constants skip numbers: Open is 2 because New Connection is 0 and the separator is 1.
   */
  private String [] fileMenuItems = {
      "New Connection",
      "-",
      "Open",
      "Save",
      "-",
      "Print",
      "-",
      "Export",
      "Import", 
      "Import Mappings",
      "-",
      "Exit"
  };
  /**
   * Initial enabled state per entry; values at separator positions are never read. Entries that
   * need a connection start false and are switched later by databaseConnect and noConnections.
   */
  private boolean [] fileMenuEnabledItems = {
      true,
      true,
      false,
      false,
      true,
      false,
      true,
      false,
      false,
      false,
      true,
      true
  };
  /**
   * Mnemonics are applied only to plain items; check box, submenu and separator entries ignore
   * their slot here.
   */
  private char [] fileMenuShortcuts = {
      'n','-','o','s','-','p','-','e','i','m','-','x'
  };
  /**
   * Exit uses Ctrl+Q although its mnemonic is x; null means no accelerator. Each accelerator array
   * must be at least as long as its label array, because addMenu reads both with the same index.
   */
  private KeyStroke [] fileMenuAccelerators = {
      KeyStroke.getKeyStroke(KeyEvent.VK_N,InputEvent.CTRL_MASK),
      null,
      KeyStroke.getKeyStroke(KeyEvent.VK_O,InputEvent.CTRL_MASK),
      KeyStroke.getKeyStroke(KeyEvent.VK_S,InputEvent.CTRL_MASK),
      null,
      KeyStroke.getKeyStroke(KeyEvent.VK_P,InputEvent.CTRL_MASK),
      null,
      null,null,null,null,
      KeyStroke.getKeyStroke(KeyEvent.VK_Q,InputEvent.CTRL_MASK)
  };

  /**
   * A leading * makes a check box, ** a check box that starts selected, and & a submenu; addMenu
   * strips these markers from the shown text.
   */
  private String [] databaseMenuItems = {
      "Connect...",
      "Re-Connect",
      "-",
      "Execute Query",
      "Execute Tabbed Query",
      "-",
      "*Set AutoCommit",
	  "Create Table",
	  "Update Data",
      "Properties"
  };
  /**
   * Among the real items only Connect starts enabled; the rest wait for a connection.
   */
  private boolean [] databaseMenuEnabledItems = {
      true,
      false,
      true,
      false,
      false,
      true,
      false,
      false,
	  false,
      false
  };
   /**
    * Re-Connect uses e and Create Table uses r; the slot for Set AutoCommit is never read because
    * that entry becomes a check box.
    */
   private char [] databaseMenuShortcuts = {
      'c','e','-','q','t','-','a','r','u','p'
   };
   /**
    * Function keys drive this menu: F9 connects, Ctrl+F9 reconnects, F5 and Ctrl+F5 run the query
    * plainly or tabbed, and F4, F2 and F12 open Create Table, Update Data and Properties.
    */
   private KeyStroke [] databaseMenuAccelerators = {
      KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0),  // Connect
      KeyStroke.getKeyStroke(KeyEvent.VK_F9, InputEvent.CTRL_MASK),  // Re Connect
      null,
      KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0),   // execute query
      KeyStroke.getKeyStroke(KeyEvent.VK_F5, InputEvent.CTRL_MASK),
      null,null,
      KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0),
      KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0),
      KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0)
   };


  private String [] editMenuItems = {
      "Undo",
      "Redo",
      "-",
      "Cut",
      "Copy",
      "Paste",
      "-",
      "Find"
  };
  /**
   * Only Undo and Redo start enabled, yet their handlers still return while no database is
   * current; Find starts disabled here.
   */
  private boolean [] editMenuEnabledItems = {
      true,
      true,
      false,
      false,
      false,
      false,
      true,
      false
  };
  private char [] editMenuShortcuts = {
      'u','r','-','t','c','p','-','f'
  };
  private KeyStroke [] editMenuAccelerators = {
      KeyStroke.getKeyStroke(KeyEvent.VK_Z,InputEvent.CTRL_MASK),
      KeyStroke.getKeyStroke(KeyEvent.VK_Y,InputEvent.CTRL_MASK),
      null,
      KeyStroke.getKeyStroke(KeyEvent.VK_X,InputEvent.CTRL_MASK),
      KeyStroke.getKeyStroke(KeyEvent.VK_C,InputEvent.CTRL_MASK),
      KeyStroke.getKeyStroke(KeyEvent.VK_V,InputEvent.CTRL_MASK),
      null,
      KeyStroke.getKeyStroke(KeyEvent.VK_F,InputEvent.CTRL_MASK)
  };

  /**
   * Query Completion and Look And Feel become submenus filled by initialize; Smart Query Mode
   * starts selected, AutoConnect unselected.
   */
  private String [] toolMenuItems = {
      "*AutoConnect",
      "-",
      "Edit Connections",
      "Load Drivers",
      "-",
      "**Smart Query Mode",
      "-",
      "&Query Completion",
      "&Look And Feel"
  };
  /**
   * Query Completion starts disabled until a connection opens.
   */
  private boolean [] toolMenuEnabledItems = {
      true,
      true,
      true,
      true,
      true,
      true,
      true,
      false,
      true
   };
   private char [] toolMenuShortcuts = {
      'a','-','e','l','-','s','-','q','l'
   };
   /**
    * Smart Query Mode toggles on Ctrl+M; the others have no accelerator.
    */
   private KeyStroke [] toolMenuAccelerators = {
      null,
      null,
      KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_MASK),
      KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_MASK),
      null,
      KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.CTRL_MASK),
      null,null,null
   };

   /**
    * Close becomes a submenu that gets one entry per open database, and databaseConnect appends
    * switch entries after the separator.
    */
   private String [] windowMenuItems = {
      "&Close",
      "-"
   };
   private boolean [] windowMenuEnabledItems = {
      true,
      true
   };
   private char [] windowMenuShortcuts = {
      'c','-'
   };
   /**
    * Longer than the label array; only the first two slots are read.
    */
   private KeyStroke [] windowMenuAccelerators = {
      null,null,null,null,null,null
   };
   /**
    * Contents, Help By Menus and Dialogs open help topics in actionPerformed, while About opens a
    * dialog.
    */
   private String [] helpMenuItems = {
      "Contents",
      "-",
      "Help By Menus",
      "Dialogs",
      "-",
      "About"
   };
   private boolean [] helpMenuEnabledItems = {
      true,true,true,true,true,true
   };
  private char [] helpMenuShortcuts = {
      'c','-','m','d','-','a'
  };
  private KeyStroke  [] helpMenuAccelerators = {
      null,null,null,null,null,null
  };


  /**
   * Last menu bar built; initialize sets it and the static isAutoConnect reads through it, so that
   * method needs a constructed menu bar.
   */
  private static GoatMenuBar instance = null;


  /**
   * Name of the current database: null until databaseConnect runs and again after the current one
   * closes. Handlers that need a connection return while it is null.
   */
  private String dbname = null;


  public GoatMenuBar(Goat gf) {
    goatFrame = gf;
    initialize();
  }

  /**
   * We call this method from the constructor, so this object
   * is initialized when it's created.
   */
  public void initialize() {
    // Set first so the AutoConnect lookup at the end of this method can go through it.
    instance = this;

    // The call order fixes each menu's index, which FILE_MENU through HELP_MENU rely on.
    this.addMenu("File",'f',
                 fileMenuItems,
                 fileMenuEnabledItems,
                 fileMenuShortcuts,
                 fileMenuAccelerators);

    this.addMenu("Edit",'e',
                 editMenuItems,
                 editMenuEnabledItems,
                 editMenuShortcuts,
                 editMenuAccelerators);

    this.addMenu("Database",'d',
                 databaseMenuItems,
                 databaseMenuEnabledItems,
                 databaseMenuShortcuts,
                 databaseMenuAccelerators);

    this.addMenu("Tools",'t',
                 toolMenuItems,
                 toolMenuEnabledItems,
                 toolMenuShortcuts,
                 toolMenuAccelerators);

    this.addMenu("Windows",'w',
                 windowMenuItems,
                 windowMenuEnabledItems,
                 windowMenuShortcuts,
                 windowMenuAccelerators);

    this.addMenu("Help",'h',
                 helpMenuItems,
                 helpMenuEnabledItems,
                 helpMenuShortcuts,
                 helpMenuAccelerators);

    // The & marker made this item a JMenu, so the cast holds; its three items are added in the
    // order of the code-assist constants.
    JMenu queryMenu = (JMenu)this.getMenu(TOOLS_MENU).getItem(QUERY_COMPLETION_ACTION);
    queryMenu.add(this.createSubMenu("Table List",'t', KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_MASK | InputEvent.ALT_MASK)));
    queryMenu.add(this.createSubMenu("Functions",'f', KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK | InputEvent.ALT_MASK)));
    queryMenu.add(this.createSubMenu("Data Types",'d', KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_MASK | InputEvent.ALT_MASK)));

    JMenu lookAndFeelMenu = (JMenu)this.getMenu(TOOLS_MENU).getItem(LOOK_AND_FEEL_ACTION);
    // One item per installed look and feel, labelled with its name, which actionPerformed later
    // hands to Helper.setLookAndFeel.
    LookAndFeelInfo [] infos = UIManager.getInstalledLookAndFeels();
    for( int i=0; i < infos.length; i++ ) {
      lookAndFeelMenu.add(this.createSubMenu(infos[i].getName(), '\uffff', null) );
    }

    // Registers for switch events so databaseSwitch keeps dbname and the auto-commit box current.
    DatabaseConnectSupport.addDatabaseSwitchListener(this);

    // The AutoConnect box is ticked only when the session manager holds at least one saved
    // connection; a null or empty list leaves it unchecked.
    List connectionInfos = SessionManager.getInstance().getAutoConnectInfos();
    if( connectionInfos != null ) {
      if( connectionInfos.size() > 0 ) {
        JCheckBoxMenuItem autoConnectItem = (JCheckBoxMenuItem)instance.getMenu(TOOLS_MENU).getItem(AUTOCONNECT_ACTION);
        autoConnectItem.setSelected(true);
      }
    }
  }


  /******************** menu constructor ****************************/


  private void addMenu(String name, char mnemonic,
                       String [] menuItems, boolean [] enabledItems,
                       char [] shortcuts, KeyStroke [] accelerators) {
    // Builds one menu from the parallel arrays and attaches this object as listener to every
    // non-separator item, so actionPerformed can tell them apart by identity.
    JMenu menu = new JMenu(name);
    menu.setMnemonic(mnemonic);

    for( int i=0; i<menuItems.length; i++  ) {
      // Separators get no listener and come back as null from JMenu.getItem, which is why index
      // lookups elsewhere skip them.
      if( menuItems[i].equals("-") )
        menu.addSeparator();
      else {
        JMenuItem item=null;
        // An entry starting with * needs at least two characters, since charAt(1) is read to
        // detect the ** form. Example: "*AutoConnect" gives an unselected box labelled
        // AutoConnect, "**Smart Query Mode" a selected one labelled Smart Query Mode.
        if( menuItems[i].startsWith("*") ) {
          item = new JCheckBoxMenuItem(menuItems[i].substring(1));
          // For "**" both markers are stripped; the text set above still had one star.
          if( menuItems[i].charAt(1) == '*' ) {
            item.setSelected(true);
            item.setText(menuItems[i].substring(2));
          }
        } else if(menuItems[i].startsWith("&") ) {
          // Submenu with the & stripped; its children are added later in initialize.
          item = new JMenu(menuItems[i].substring(1));
        } else {
          // Only plain items receive the mnemonic from the shortcuts array.
          item = new JMenuItem(menuItems[i],shortcuts[i]);
        }
        item.addActionListener(this);
        // Check boxes and submenus also take their enabled flag and accelerator from the same
        // index.
        item.setEnabled(enabledItems[i]);
        if( accelerators[i] != null ) {
          item.setAccelerator(accelerators[i]);
        }
        menu.add(item);
      }
    }
    // Menus are appended left to right, so the nth addMenu call becomes menu n.
    this.add(menu);
  }

  //---------------------------------------
  // A mnemonic of '\uffff' means the item gets no mnemonic.
  private JMenuItem createSubMenu(String name, char mnemonic, KeyStroke accelerator) {
    JMenuItem item = null;
    if( mnemonic != '\uffff' ) {
      item = new JMenuItem(name,mnemonic);
    } else {
      item = new JMenuItem(name);
    }
    // Submenu items share this listener; actionPerformed recognises them by position in their
    // submenu or, for look and feel, by membership.
    item.addActionListener(this);
    if( accelerator != null )
      item.setAccelerator(accelerator);
    return item;
  }

  /******************** action listeners ****************************/

  /**
   * Implement the <code>ActionListener</code> interface for handling
   * menu actions. These include table operations(if there is a table
   * pane), help, and database actions.
   * @param event command of the <code>ActionEvent</code> to respond to.
   */
  public void actionPerformed(ActionEvent event) {
    // Each handler below is a separate if that compares the source by identity with an item
    // fetched by index; a return inside any block ends the whole method and skips the later
    // checks.
    Object source = event.getSource();

    // The three code-assist items need a current database and a DataTab in front; otherwise the
    // click does nothing.
    JMenu queryCompletionMenu = (JMenu)this.getMenu(TOOLS_MENU).getItem(QUERY_COMPLETION_ACTION);
    if( source == queryCompletionMenu.getItem(TABLE_CODE_ASSIST)) {
      if(dbname == null) return;
      if( !(Goat.getMainWindow().getDataDisplayer().getDataPanel().getCurrentTab() instanceof DataTab) )
        return;
      DatabaseQuerySupport.getInstance(dbname).codeAssistDisplayTables();
    }

    if( source == queryCompletionMenu.getItem(FUNCTION_CODE_ASSIST)) {
      if(dbname == null) return;
      if( !(Goat.getMainWindow().getDataDisplayer().getDataPanel().getCurrentTab() instanceof DataTab) )
        return;
      DatabaseQuerySupport.getInstance(dbname).codeAssistDisplayFunctions();
    }

    if( source == queryCompletionMenu.getItem(DATATYPE_CODE_ASSIST)) {
      if(dbname == null) return;
      if( !(Goat.getMainWindow().getDataDisplayer().getDataPanel().getCurrentTab() instanceof DataTab) )
        return;
      DatabaseQuerySupport.getInstance(dbname).codeAssistDisplayDataTypes();
    }

    // Matched by action command, which for a JMenuItem defaults to its label, rather than by
    // source.
    if( event.getActionCommand().equals("Properties") ) {
      if( dbname == null ) return;
      DatabasePropertyDialog pd = new DatabasePropertyDialog(goatFrame,dbname);
      pd.setSize(450,300);
      Helper.center(Goat.getMainWindow(),pd);
      pd.setVisible(true);
    }

    //Auto Connect?
    if( source == this.getMenu(TOOLS_MENU).getItem(AUTOCONNECT_ACTION) ) {
      // Toggling the box rewrites the saved list: the open connections when ticked, an empty list
      // when cleared.
      this.saveConnectionInfos();
    }

    //Connection List
    if( source == this.getMenu(TOOLS_MENU).getItem(EDIT_CONNECTIONS_ACTION)
        || source == this.getMenu(FILE_MENU).getItem(NEW_CONNECTION_ACTION)) {
      // New Connection and Edit Connections both open the connection list dialog.
      EditConnectionsDialog listDialog = new EditConnectionsDialog();
      Helper.center(Goat.getMainWindow(),listDialog);
      listDialog.setVisible(true);
    }
    //Database drivers
    if( source == this.getMenu(TOOLS_MENU).getItem(DATABASE_DRIVERS_ACTION) ) {
      DriverDialog dl = new DriverDialog();
      Helper.center(Goat.getMainWindow(),dl);
      dl.setVisible(true);
    }
    if( source == this.getMenu(TOOLS_MENU).getItem(SMART_QUERY_MODE_ACTION) ) {
       // The box has already changed state when this runs, so the mode follows the visible tick.
       JCheckBoxMenuItem item = (JCheckBoxMenuItem) event.getSource();
       DatabaseConnectSupport.setSmartQueryMode(item.isSelected());
    } 
    //Look&Feel
    if( ((JMenu)this.getMenu(TOOLS_MENU).getItem(LOOK_AND_FEEL_ACTION)).isMenuComponent((Component)source) ) {
      // Any item inside the Look And Feel submenu lands here, and its label is the name passed to
      // Helper.setLookAndFeel.
      Helper.setLookAndFeel(((JMenuItem)source).getText()); 
    }
    //Edit
    if( source == this.getMenu(EDIT_MENU).getItem(UNDO_ACTION) ) {
      if(dbname == null) return;
      // Undo and redo act on the frame's data tab undo manager, checked with canUndo or canRedo
      // first so an empty history is a no-op.
      UndoManager undoManager = goatFrame.getDataDisplayer().getDataPanel().getDataTab().getUndoManager();
      if(undoManager.canUndo()) undoManager.undo();
    }
    if( source == this.getMenu(EDIT_MENU).getItem(REDO_ACTION) ) {
      if(dbname == null) return;
      UndoManager undoManager = goatFrame.getDataDisplayer().getDataPanel().getDataTab().getUndoManager();
      if(undoManager.canRedo()) undoManager.redo();
    }
    if( source == this.getMenu(EDIT_MENU).getItem(COPY_ACTION) ) {
      if(dbname == null) return;
      // Clipboard actions are delegated to the query support of the current database.
      DatabaseQuerySupport.getInstance(dbname).copy();
    }
    if( source == this.getMenu(EDIT_MENU).getItem(CUT_ACTION) ) {
      if(dbname == null) return;
      DatabaseQuerySupport.getInstance(dbname).cut();
    }
    if( source == this.getMenu(EDIT_MENU).getItem(PASTE_ACTION) ) {
      if(dbname == null) return;
      DatabaseQuerySupport.getInstance(dbname).paste();
    }
    if( source == this.getMenu(EDIT_MENU).getItem(FIND_ACTION) ) {
      // Find has no dbname guard, unlike its neighbours.
      Helper.showFindDialog (goatFrame);
    }

    //File
    if( source == this.getMenu(FILE_MENU).getItem(EXIT_ACTION) ) {
      goatFrame.exitApplication();
    }
    if( source == this.getMenu(FILE_MENU).getItem(OPEN_ACTION) ) {
      if(dbname == null) return;
      // Open and Save both filter with SQLFileFilter; a cancelled chooser fires nothing.
      CustomChooser chooser = new CustomChooser();
      chooser.setFileFilter(new SQLFileFilter());
      int returnVal  = chooser.showOpenDialog (Goat.getMainWindow());

      if (returnVal == JFileChooser.APPROVE_OPTION) {
        // The chosen file goes to the current database's query support as an open event.
        DatabaseQuerySupport.getInstance(dbname).fireOpenSQLEvent(chooser.getSelectedFile());
      }        
    }
    if( source == this.getMenu(FILE_MENU).getItem(SAVE_ACTION) ) {
      if(dbname == null) return;
      CustomChooser chooser = new CustomChooser();
      chooser.setFileFilter(new SQLFileFilter());
      int returnVal = chooser.showSaveDialog(Goat.getMainWindow());

      if (returnVal == JFileChooser.APPROVE_OPTION) {
        DatabaseQuerySupport.getInstance(dbname).fireSaveSQLEvent(chooser.getSelectedFile());
      }
    }
    if( source == this.getMenu(FILE_MENU).getItem(PRINT_ACTION) ) {
      if(dbname == null) return;
      // Print reuses the print-or-preview action with the flag true and this same event.
      new PrintORPreviewAction(dbname,true).actionPerformed(event);
    }
    if( source == this.getMenu(FILE_MENU).getItem(EXPORT_ACTION) ) {
      if(dbname == null) return;
      // Centred on the main window; dispose runs once setVisible returns.
      ExportDialog ed = new ExportDialog(dbname);
      Helper.center(Goat.getMainWindow(),ed);
      ed.setVisible(true);
      ed.dispose();
    }
    if( source == this.getMenu(FILE_MENU).getItem(IMPORT_ACTION) ) {
      if(dbname == null) return;
      ImportDialog id = new ImportDialog(dbname);
      Helper.center(Goat.getMainWindow(),id);
      id.setVisible(true);
      id.dispose();
    }
    if( source == this.getMenu(FILE_MENU).getItem(IMPORT_MAPPINGS_ACTION) ) {
      if(dbname == null) return;
      ImportMappingsDialog imd = new ImportMappingsDialog(dbname);
      Helper.center(Goat.getMainWindow(),imd);
      imd.setVisible(true);
      imd.dispose();
    }
    //Database
    if( source == this.getMenu(DATABASE_MENU).getItem(CONNECT_ACTION) ) {
      // Connect works without a current database.
      ConnectDialog cd = new ConnectDialog("Connect to Database",goatFrame);
      Helper.center(Goat.getMainWindow(),cd);
      cd.setVisible(true);
      cd.dispose();
    }
    if( source == this.getMenu(DATABASE_MENU).getItem(RECONNECT_ACTION) ) {
      // Copied before the close event because databaseClosed, if it runs for this database, sets
      // dbname to null.
      String dbname_copy = dbname;
      ItemLister itemLister = Goat.getMainWindow().getDataDisplayer().getItemLister();
      // Catalog and schema are read from the item lister before the connection closes, then
      // written into the stored connection info so the new connection reuses that selection.
      String catalog = itemLister.getCatalogPanel().getSelectedCatalog();
      String schema = itemLister.getSchemaPanel().getSelectedSchema();
      DatabaseConnectSupport sup = DatabaseConnectSupport.getInstance(dbname_copy);
      // The true flag marks this close as part of a reconnect; the Window menu's close entries
      // pass false.
      sup.fireDatabaseCloseEvent(sup.getConnectionInfo(),true);
      DatabaseInfo info = SessionManager.getInstance().getConnectionInfo(dbname_copy);
      info.catalog = catalog;
      info.schema = schema;
      // run() is called directly, so the connect executes on the calling thread and this handler
      // returns only after it finishes.
      ConnectThread cThread = new ConnectThread(new ConnectDialog("",goatFrame),info);
      cThread.run();
    }
    if( source == this.getMenu(DATABASE_MENU).getItem(EXECUTE_QUERY_ACTION) ) {
      if(dbname == null) return;
      // false runs the query normally; the tabbed handler below passes true.
      Goat.getMainWindow().getDataDisplayer().getDataPanel().getDataTab().executeQuery(false);
    }
     if( source == this.getMenu(DATABASE_MENU).getItem(EXECUTE_TABBED_QUERY_ACTION) ) {
       if(dbname == null) return;
       Goat.getMainWindow().getDataDisplayer().getDataPanel().getDataTab().executeQuery(true);
    }
     if( source == this.getMenu(DATABASE_MENU).getItem(CREATE_TABLE_ACTION) ) {     
		if(dbname == null) return;
      CreateTableDialog ct = new CreateTableDialog(dbname);
      Helper.center(Goat.getMainWindow(),ct);
      ct.setVisible(true);
      ct.dispose();
     }
    if( source == this.getMenu(DATABASE_MENU).getItem(UPDATE_DATA_ACTION) ) {
      if(dbname == null) return;
      UpdateDataDialog ud = new UpdateDataDialog(dbname);
      Helper.center(Goat.getMainWindow(),ud);
      ud.setVisible(true);
      ud.dispose();
    }
    if( source == this.getMenu(DATABASE_MENU).getItem(AUTOCOMMIT_ACTION) ) {
      try {
        // The new tick state is applied to the current connection; with no current database only
        // the box changes. A failing setAutoCommit shows an error dialog.
        JCheckBoxMenuItem item = (JCheckBoxMenuItem)event.getSource();
        if(dbname != null)
          DatabaseConnectSupport.getInstance(dbname).getConnection().setAutoCommit(item.isSelected());
      }
      catch( SQLException sq ) {
        new ErrorDialog("Error occurred while changing auto-commit",sq).setVisible(true);
      }
    }
    //Help menu
    if( source == this.getMenu(HELP_MENU).getItem(CONTENTS) )
      DefaultDialog.showHelp("goat.intro",event);
    // Topic ids are handed to DefaultDialog.showHelp along with the event.
    if( source == this.getMenu(HELP_MENU).getItem(MENU_ITEMS) ) 
      DefaultDialog.showHelp("menu.main",event);
    if( source == this.getMenu(HELP_MENU).getItem(DIALOGS) ) 
      DefaultDialog.showHelp("dialogs.main",event);
    if( source == this.getMenu(HELP_MENU).getItem(HELP_ABOUT) ) {
      HelpAboutDialog ha = new HelpAboutDialog();
      Helper.center(Goat.getMainWindow(),ha);
      ha.setVisible(true);
    }
  }

  /********************* databaseConnectListener interfaces ********************/

  /**
   * Disable certain menu actions while no connections are open.
   */

  public void noConnections() {
    // These indexes must point at real items, since getItem returns null at separators; they
    // mirror the items databaseConnect enables.
    this.getMenu(FILE_MENU).getItem(OPEN_ACTION).setEnabled(false);
    this.getMenu(FILE_MENU).getItem(SAVE_ACTION).setEnabled(false);
    this.getMenu(FILE_MENU).getItem(PRINT_ACTION).setEnabled(false);
    this.getMenu(FILE_MENU).getItem(EXPORT_ACTION).setEnabled(false);
    this.getMenu(FILE_MENU).getItem(IMPORT_ACTION).setEnabled(false);

    this.getMenu(EDIT_MENU).getItem(CUT_ACTION).setEnabled(false);
    this.getMenu(EDIT_MENU).getItem(COPY_ACTION).setEnabled(false);
    this.getMenu(EDIT_MENU).getItem(PASTE_ACTION).setEnabled(false);
    this.getMenu(EDIT_MENU).getItem(FIND_ACTION).setEnabled(false);

    this.getMenu(DATABASE_MENU).getItem(RECONNECT_ACTION).setEnabled(false);
    this.getMenu(DATABASE_MENU).getItem(EXECUTE_QUERY_ACTION).setEnabled(false);
    this.getMenu(DATABASE_MENU).getItem(EXECUTE_TABBED_QUERY_ACTION).setEnabled(false);
    this.getMenu(DATABASE_MENU).getItem(PROPERTIES_ACTION).setEnabled(false);
    this.getMenu(DATABASE_MENU).getItem(CREATE_TABLE_ACTION).setEnabled(false);
	this.getMenu(DATABASE_MENU).getItem(UPDATE_DATA_ACTION).setEnabled(false);
	this.getMenu(DATABASE_MENU).getItem(AUTOCOMMIT_ACTION).setEnabled(false);

    this.getMenu(TOOLS_MENU).getItem(QUERY_COMPLETION_ACTION).setEnabled(false);
  }

  /**
   * Enable some menu actions once a connection is open. If this is
   * called more than once, duplicates are added to some menus with
   * no check.
   */

  public void databaseConnect(final DatabaseInfo dbInfo) {

	// The newest connection becomes the current database.
	dbname = dbInfo.databaseName;
    this.getMenu(FILE_MENU).getItem(OPEN_ACTION).setEnabled(true);
    this.getMenu(FILE_MENU).getItem(SAVE_ACTION).setEnabled(true);
    this.getMenu(FILE_MENU).getItem(PRINT_ACTION).setEnabled(true);
    this.getMenu(FILE_MENU).getItem(EXPORT_ACTION).setEnabled(true);
    this.getMenu(FILE_MENU).getItem(IMPORT_ACTION).setEnabled(true);
    this.getMenu(FILE_MENU).getItem(IMPORT_MAPPINGS_ACTION).setEnabled(true);

    this.getMenu(EDIT_MENU).getItem(CUT_ACTION).setEnabled(true);
    this.getMenu(EDIT_MENU).getItem(COPY_ACTION).setEnabled(true);
    this.getMenu(EDIT_MENU).getItem(PASTE_ACTION).setEnabled(true);
    this.getMenu(EDIT_MENU).getItem(FIND_ACTION).setEnabled(true);

    this.getMenu(DATABASE_MENU).getItem(RECONNECT_ACTION).setEnabled(true);
    this.getMenu(DATABASE_MENU).getItem(EXECUTE_QUERY_ACTION).setEnabled(true);
    this.getMenu(DATABASE_MENU).getItem(EXECUTE_TABBED_QUERY_ACTION).setEnabled(true);
    this.getMenu(DATABASE_MENU).getItem(PROPERTIES_ACTION).setEnabled(true);
    this.getMenu(DATABASE_MENU).getItem(CREATE_TABLE_ACTION).setEnabled(true);
    this.getMenu(DATABASE_MENU).getItem(UPDATE_DATA_ACTION).setEnabled(true);
    this.getMenu(DATABASE_MENU).getItem(AUTOCOMMIT_ACTION).setEnabled(true);

    this.getMenu(TOOLS_MENU).getItem(QUERY_COMPLETION_ACTION).setEnabled(true);

    //Add new connection List item to Window Menu
    JMenu windowMenu = this.getMenu(WINDOW_MENU);
    // Switch entry labelled with the database name; its action command, defaulting to that label,
    // names the database to switch to.
    final JMenuItem db_switch = new JMenuItem(dbname);
    db_switch.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        DatabaseConnectSupport.fireDatabaseSwitchEvent(e.getActionCommand());
      }
    });
    windowMenu.add(db_switch);
    // A second entry with the same label goes into the Close submenu and fires a close event with
    // false for that database.
    final JMenuItem db_close = new JMenuItem(dbname);
    db_close.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        DatabaseConnectSupport sup = DatabaseConnectSupport.getInstance(e.getActionCommand());
        sup.fireDatabaseCloseEvent(sup.getConnectionInfo(),false);
      }
    });
    JMenu closeMenu = (JMenu)this.getMenu(WINDOW_MENU).getItem(WINDOW_CLOSE);
    closeMenu.add(db_close);
    
    // Syncs the AutoCommit box with the new connection.
    this.checkAutoCommit(dbname);

    // While auto-connect restores connections the saved list is left alone; otherwise, with
    // AutoConnect ticked, each new connection is written into the saved list.
    if( this.isAutoConnect() && !DatabaseConnectSupport.isAutoConnecting() ) {
      this.saveConnectionInfos();
    }
  }

  /**
   * Remove the connection-specific items from the Window menus once a
   * connection is closed.
   */

  public void databaseClosed(DatabaseInfo dbInfo) {
	//Delete Database connection from the menus 
    JMenu windowMenu = this.getMenu(WINDOW_MENU);
    // Removes entries whose label equals the closed database's name; separators come back as null
    // and are skipped.
    for( int i=0; i < windowMenu.getItemCount(); i++ ) {
      if( windowMenu.getItem(i) == null ) continue;
      if( (windowMenu.getItem(i)).getText().equals(dbInfo.databaseName) )
        windowMenu.remove( windowMenu.getItem(i) );
    }
    JMenu closeMenu = (JMenu)this.getMenu(WINDOW_MENU).getItem(WINDOW_CLOSE);
    // The same name match clears that database's entry from the Close submenu.
    for( int i=0; i < closeMenu.getItemCount(); i++ ) {
      if( closeMenu.getItem(i) == null ) continue;
      if( (closeMenu.getItem(i)).getText().equals(dbInfo.databaseName) )
        closeMenu.remove( closeMenu.getItem(i) );
    }
    // Resaving drops the closed database from the auto-connect list.
    if( this.isAutoConnect() )
      this.saveConnectionInfos();

    // dbname is cleared only when the closed database was the current one; closing another
    // connection leaves it.
    if(dbname.equals(dbInfo.databaseName))
      dbname = null;
  }

  /**
   * Records the new current name; the menu state is refreshed in the two-argument form.
   */
  public void databaseSwitch(String newName) {
    // The old name is passed before dbname is overwritten.
    databaseSwitch(dbname, newName);
    dbname = newName;
  }

  public void databaseSwitch(String oldname,String newName) {
    // Only the auto-commit box depends on the current database, so switching refreshes just that;
    // oldname is not read.
    this.checkAutoCommit(newName);
  }

  /**
   * Populate auto commit check box with the current state of the database
	* connection.
   */

  public void checkAutoCommit(String dbname) {
    // The parameter shadows the field, so this checks the named database, which may differ from
    // dbname.
    JCheckBoxMenuItem autoCommitItem = (JCheckBoxMenuItem)this.getMenu(DATABASE_MENU).getItem(AUTOCOMMIT_ACTION);
    try {
      // Enabled first so a successful read leaves the box usable even after an earlier failure
      // disabled it.
      autoCommitItem.setEnabled(true); 
      autoCommitItem.setSelected(DatabaseConnectSupport.getInstance(dbname).getConnection().getAutoCommit());
    }
    catch(SQLException e) {
      //disable the auto commit item
      autoCommitItem.setEnabled(false);
    }
  }

  /********************** internals *******************************/

  public static boolean isAutoConnect() {
    // Static, so it reads the box through instance; the cast holds because "*AutoConnect" built a
    // check box.
    JCheckBoxMenuItem item = (JCheckBoxMenuItem)instance.getMenu(TOOLS_MENU).getItem(AUTOCONNECT_ACTION);
    return item.isSelected();
  }

 
  public void saveConnectionInfos() {
    // Starts empty so that with AutoConnect off the session manager is told to keep no
    // connections.
    List<DatabaseInfo> infoList = new ArrayList<DatabaseInfo>();
    if( GoatMenuBar.isAutoConnect() ) {
      infoList = DatabaseConnectSupport.getConnectedDatabaseInfoList();
    }
    SessionManager.getInstance().setAutoConnectInfos( infoList );
  }


}
