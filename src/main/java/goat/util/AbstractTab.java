/*
 * Card-layout panel that switches between a data card and a "Retrieving Data" working card while a
 * subclass loads its data on a background thread. Table and procedure selections, registered
 * through the database's connect support, mark the tab dirty and call handleTabDisplay.
 * handleTabDisplay starts a load only when this tab is the current tab of the main window's data
 * panel. The load thread calls setup and shows any GoatException in an error dialog. Afterwards,
 * on the event thread, it calls layoutUIComponents, revalidates, clears the dirty flag and shows
 * the data card again. Once construction ends, every add overload and setLayout throws, so
 * subclasses put their components on getComponentPanel().
 */
package goat.util;

import goat.Goat;
import goat.beans.DatabaseConnectSupport;
import goat.beans.TableSelectListener;
import goat.util.dialogs.ErrorDialog;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.LayoutManager;
import java.awt.PopupMenu;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import util.drawing.shapes.models.DefaultShapeContainerModel;

/**
 * Base class for the data tabs. 
 */
public abstract class AbstractTab extends JPanel implements TableSelectListener 
{
    /**
     * These card names are used both when the two cards are added in the constructor and when
     * layout.show switches between them.
     */
    private static final String DATA_PANEL = "Data Panel";
    private static final String WORKING_PANEL = "Working Panel";
    /**
     * Every table or procedure selection sets this flag, and it is cleared on the event thread
     * after layoutUIComponents has run; handleTabDisplay loads only while it is true.
     */
    protected boolean isDirty = true;
    private String dbname = null;
    private String tableName = null;
    private String procedureName = null; 
    private JPanel mainPanel;
    private JPanel workPanel;
    private CardLayout layout;
    /**
     * When false, the data card stays visible during a load and the working card is never shown.
     */
    protected boolean showWorkPanel = true;

    //This variable is for checking if the object constructor is in progress or not.
    // The variable is set only after the constructor gets called
    private boolean startCheck = false;
    /**
     * Holds only the most recently started load thread; starting a new load replaces the reference
     * and does not stop or wait for an earlier thread.
     */
    private Thread workThread;
    
    /**
     * The order matters: setLayout and the two card adds must run while startCheck is still false,
     * because both throw afterwards. createWorkPanel is called from here, so a subclass override
     * runs before the subclass's own field initializers.
     */
    public AbstractTab(String dbname) {
        super();
        mainPanel = new JPanel(new BorderLayout());
        workPanel = new JPanel(new BorderLayout());
        layout = new CardLayout();
        setLayout(layout);
        this.dbname = dbname;
        // Reads back the manager just installed, which is the same CardLayout created above.
        layout = (CardLayout)getLayout();
        if (dbname != null) {
            DatabaseConnectSupport support =
                DatabaseConnectSupport.getInstance(dbname); 
            support.addTableSelectListener(this);
        }
        // Replaces the placeholder made above with the working card from the overridable factory.
        workPanel = createWorkPanel();
        add(mainPanel, DATA_PANEL);
        add(workPanel, WORKING_PANEL);
        // From here on, add and setLayout throw. During super(), JPanel's own setLayout call still
        // passes because this flag was false.
        startCheck = true;
    }

    public String getDbname() {
        return dbname;
    }
    
    public Thread getWorkThread() {
        return this.workThread;
    }
    
    /**
     * Create a working panel.
     * 
     */
    protected JPanel createWorkPanel() {
        // By default the working card is a centered label on the shape model's background color,
        // with a lowered bevel border.
        JPanel p = new JPanel(new BorderLayout());
        p.setBackground(DefaultShapeContainerModel.BACKGROUND_COLOR);
        p.add(new JLabel("Retrieving Data.....", SwingConstants.CENTER));
        p.setOpaque(true);
        p.setBorder(BorderFactory.createLoweredBevelBorder());
        return p;
    }

    public JPanel getComponentPanel() {
        return mainPanel;
    }

    public JPanel getWorkPanel() {
        return this.workPanel;
    }
    
    /**
     * the dirty bit. This indicates whether the selection has
     * changed, in which case the tab panel should adjust to the change.
     */
    private boolean isDirty() {
        return isDirty;
    }

    protected void setDirty(boolean dirty) {
        isDirty = dirty;
    }
    
    /**
     * Loads the data of this tab; called on a background thread.
     */
    public abstract void setup() throws GoatException;
    
    public abstract void layoutUIComponents();
    
    /**
     * handle procedure selection
     */
    public void procedureSelected(String procedureName) {
        // Through setProcedureName this marks the tab dirty and may start a load.
        setProcedureName(procedureName);
    }
    
    /**
     * handle table selection
     */
    public void tableSelected(String selectedTable) {
        setTableName(selectedTable);
    }
    
    public String getProcedureName() {
    	return this.procedureName;
    }
    
    public String getTableName() {
    	return this.tableName;
    }
    
    public void setProcedureName(String procedureName) {
    	this.procedureName = procedureName;
    	 setDirty(true);
         handleTabDisplay();
    }
    
    public void setTableName(String tableName) {
    	this.tableName = tableName;
    	 setDirty(true);
         handleTabDisplay();
    }
    
    protected void handleTabDisplay() {
        // Without a data displayer there is no current tab to compare against, so nothing is
        // loaded and the tab stays dirty.
        if (Goat.getMainWindow().getDataDisplayer() == null) {
            return;
        }
        // Only the visible tab loads. An inactive tab keeps isDirty true, so a later
        // handleTabDisplay call while it is current will load it.
        boolean isActive = Goat.getMainWindow().getDataDisplayer().getDataPanel().getCurrentTab() == this;
        // fire only when the tab is visible
        if (this.isDirty() && isActive) {
            final AbstractTab currTab = this;
            // A new thread is created for every qualifying call; earlier threads are neither
            // joined nor cancelled.
            workThread = new Thread() {
                public void run() {
                    // With showWorkPanel false the data card stays visible during the load. The
                    // card switches run on the event thread: from this thread, show took the tree
                    // lock while the event thread held a text field's document lock (deadlock).
                    if (showWorkPanel)
                    	SwingUtilities.invokeLater(new Runnable() {
                    		public void run() {
                    			layout.show(AbstractTab.this, WORKING_PANEL);
                    		}
                    	});
                    try {
                        // setup runs off the event thread. On a GoatException the error dialog is
                        // queued, and the UI steps below still run.
                        currTab.setup();
                    } catch (final GoatException e) {
                        SwingUtilities.invokeLater(new Runnable() { 
                            public void run() {
                                new ErrorDialog("Error obtaining data, please expand to see detailed message.", e).setVisible(true);
                            }
                        });
                    }
                    // Queued after setup returns or fails, so the tab is laid out, the flag
                    // cleared and the data card shown even after an error.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            currTab.layoutUIComponents();
                            currTab.revalidate();
                            currTab.setDirty(false);
                            // This check matches the earlier one, so the data card is restored
                            // only if the working card was shown.
                            if (showWorkPanel)
                            	layout.show(currTab, DATA_PANEL);
                        }
                    });
                }
            };
            workThread.start();
        }
    }
    
    /**
     * Each add overload rejects new direct children once construction has finished, so this panel
     * only ever holds its two cards; content goes into getComponentPanel() instead.
     */
    public Component add(Component comp,int index) {
    	if (startCheck) {
    		throw new IllegalArgumentException("Please use getComponentPanel().add() to add components to this object");
    	}
    	else {
    		return super.add(comp,index);
    	}
    }
    
    public void add(Component comp,Object param, int index) {
    	if (startCheck) {
    		throw new IllegalArgumentException("Please use getComponentPanel().add() to add components to this object");
    	}
    	else {
    		super.add(comp,param,index);
    	}
    }
    
    public void add(Component comp,Object param) {
    	if (startCheck) {
    		throw new IllegalArgumentException("Please use getComponentPanel().add() to add components to this object");
    	}
    	else {
    		super.add(comp,param);
    	}
    }
    
    public Component add(Component comp) {
    	if (startCheck) {
    		throw new IllegalArgumentException("Please use getComponentPanel().add() to add components to this object");
    	}
    	else {
    		return super.add(comp);
    	}
    }
    
    /**
     * The PopupMenu overload is blocked in the same way.
     */
    public synchronized void add(PopupMenu popup) {
    	if (startCheck) {
    		throw new IllegalArgumentException("Please use getComponentPanel().add() to add components to this object");
    	}
    	else {
    		super.add(popup);
    	}
    }
    
    public Component add(String name, Component comp) {
    	if (startCheck) {
    		throw new IllegalArgumentException("Please use getComponentPanel().add() to add components to this object");
    	}
    	else {
    		return super.add(name,comp);
    	}
    }

	
	/**
	 * After construction this throws, so the CardLayout that handleTabDisplay switches with cannot
	 * be replaced.
	 */
	public void setLayout(LayoutManager mgr) {
		if (startCheck) {
    		throw new IllegalArgumentException("Cannot set the layout on this component");
    	}
    	else {
    		super.setLayout(mgr);
    	}
	}	
}
