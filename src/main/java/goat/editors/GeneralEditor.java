package goat.editors;

import goat.Goat;
import goat.util.CustomChooser;
import goat.util.dialogs.ErrorDialog;

import java.awt.BorderLayout;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * The base class for all editors
 */
public abstract class GeneralEditor extends JFrame {

	private GeneralToolBar toolbar = null;
	
	private EditorContext editorContext;
	
	public GeneralEditor(EditorContext editorContext) {
		// The editor context and its editor info must be non-null; the title is the display text.
		super(editorContext.getEditorInfo().getDisplayText());
		this.editorContext = editorContext;
		
		// Runs inside this constructor, before any subclass constructor body, so the menu and
		// toolbar must not use subclass state while they are built.
		initialize();
	}

	private void initialize() {
		// The icon path is resolved relative to the package of Goat.
		ImageIcon goatImage = new ImageIcon(Goat.class.getResource("resources/goat.gif"));
		setIconImage(goatImage.getImage());
		
		setJMenuBar(new GeneralMenuBar(this));
		
		toolbar = new GeneralToolBar(this);
		getContentPane().add(toolbar, BorderLayout.NORTH);
	}
	
	/**
	 * Gets the editor context. This contains useful data which help
	 * the editor to customize itself according to the data it is
	 * processing
	 * @return the editor context
	 */
	public EditorContext getEditorContext() {
		return editorContext;
	}
	
	/**
	 * Gets the toolbar associated with this editor. This is helpful if
	 * the subclass needs to add more items to the toolbar
	 * @return the toolbar
	 */
	public GeneralToolBar getToolbar() {
		return toolbar;
	}
	
	/**
	 * Get the data contents as array of bytes. This is invoked normally
	 * for saving the data to an external file
	 * @return byte array of data contents
	 */
	public abstract byte[] getData();
	/**
	 * Set the data whose rendering is being shown by this editor
	 * @param data the data contents
	 */
	public abstract void setData(byte[] data);
	
	public void saveAsAction() {
		CustomChooser chooser = new CustomChooser();
		int returnVal = chooser.showSaveDialog(this);
		
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			// getData is called only after the user approves a file, so cancelling writes nothing.
			byte[] data = getData();
							
			File file = chooser.getSelectedFile();
	        
	        try {
	    		// An existing file is overwritten without asking.
	    		try (FileOutputStream fo = new FileOutputStream(file)) {
	    			fo.write(data);
	    		}
	    		
	    		JOptionPane.showMessageDialog(this, "Saved data successfully to : " + file.getName());
	    		
	    	} catch(Exception io) {
	    		new ErrorDialog("Error occurred while saving to file", io).setVisible(true);
			}
	    }
	}
	
	public void closeAction() {
		// Disposes of the frame instead of hiding it, so the editor cannot be shown again.
		this.dispose();
	}
}
