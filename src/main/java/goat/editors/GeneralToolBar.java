/*
 * Editor toolbar whose buttons are icon labels driven by one shared mouse adapter. Hovering and
 * pressing swap bevel borders. The open and save-as labels call Helper.openFile or the editor's
 * saveAsAction and then restore the flat border. The keepPressed client property marks a label
 * whose action is running, so the hover and release handlers leave its lowered border alone.
 */
package goat.editors;

import goat.Goat;
import goat.util.Helper;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JToolBar;
import javax.swing.border.BevelBorder;

/**
 * ToolBar used by all editors
 */
public class GeneralToolBar extends JToolBar {
	
	private JLabel openLabel = null;
	private JLabel saveAsLabel = null;
	private GeneralEditor editor = null;
	private EditorToolbarMouseAdapter tm = new EditorToolbarMouseAdapter();
	
	public GeneralToolBar(GeneralEditor editor) {
		super("Editor Toolbar");
		this.editor = editor;
		initialize();
	}
	
	/**
	 * Builds an empty toolbar with no editor and no labels.
	 */
	public GeneralToolBar() {
		super();
	}

	private void initialize() {
		this.setFloatable(false);
		this.setLayout(new FlowLayout(FlowLayout.LEFT));
		this.setBorder(BorderFactory.createLineBorder(Color.black, 2));

		openLabel = addButton("Open a Data File", "resources/Open24.gif");
		saveAsLabel = addButton("Save As", "resources/Export24.gif");
		add(new JLabel(" "));
	}
	
	public JLabel addButton(String toolTip, String resourceLocation) {
		ImageIcon icon = new ImageIcon(Goat.class.getResource(resourceLocation));
		JLabel label = new JLabel (icon);
		label.setToolTipText(toolTip);
		
		label.addMouseListener(tm);
		
		// A 2-pixel empty border matches the insets of the bevel borders, so the icon does not
		// shift when the border changes.
		label.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
		add(label);
		
		return label;
	}
	
	class EditorToolbarMouseAdapter extends MouseAdapter {
		public void mousePressed(MouseEvent e) {
			JLabel source = (JLabel) e.getSource();
			
			source.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
			
			// Labels added later through addButton match neither branch and keep only the lowered
			// border until the mouse is released.
			if (source == openLabel) {
				openLabel.putClientProperty("keepPressed", " ");
				
				// openFile gives null when the dialog is cancelled or reading fails.
				byte[] data = Helper.openFile(editor);
				if (data != null)
					editor.setData(data);
				revertButton(openLabel);
			} 
			if (source == saveAsLabel) {			
				saveAsLabel.putClientProperty("keepPressed", " ");
				
				editor.saveAsAction();
				revertButton(saveAsLabel);
			} 
		}
		
		private void revertButton(JLabel source) {
			// Clearing the property lets the hover and release handlers restyle the label again.
			source.putClientProperty("keepPressed", null);
			source.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
		}
		
		public void mouseReleased(MouseEvent e) {
			JLabel source = (JLabel) e.getSource();
			// Skipped while the label's action is running.
			if (source.getClientProperty("keepPressed") == null)
					source.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		} 
		
		public void mouseEntered(MouseEvent e) { 
			JLabel source = (JLabel) e.getSource();
			if (source.getClientProperty("keepPressed") == null)
					source.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		} 
		
		public void mouseExited(MouseEvent e) {
			JLabel source = (JLabel) e.getSource();
			if (source.getClientProperty("keepPressed") == null)
				source.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
		}
	}
	
}
