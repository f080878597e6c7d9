/*
 * Modal find dialog that searches either a JTree of XMLNode objects or a text component, chosen by
 * the mode fixed at construction. The Find button, which is also the default button for Enter,
 * rejects empty input and then calls searchInTree or searchInTextPane. Both searches resume after
 * the last hit on repeated clicks and wrap to the start once before reporting no match. Text
 * search keeps a character offset and tree search keeps a live preorder enumeration. Showing or
 * hiding the dialog clears both positions.
 */
package goat.editors;

import goat.util.dialogs.ErrorDialog;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

import util.dialogs.DefaultDialog;

/**
 * Dialog for finding text either in a tree of XML nodes or in a text component
 */
public class FindDialog extends DefaultDialog implements ActionListener {
	
	private JButton findButton = new JButton("Find");
	private JButton cancelButton =  new JButton("Cancel");
	private JCheckBox matchCase = new JCheckBox("Match case");
	private JTextField searchField = new JTextField();
	private JTree tree = null;
	private JTextComponent area = null;
	private XMLNode currentNode = null;
	private DefaultHighlighter highlighter = null;
	/**
	 * Offset in the document text where the next text search starts, set just past the last match.
	 */
	private int currentIndex = 0;
	
	/**
	 * Preorder enumeration kept between tree searches so that each Find continues after the
	 * previous hit; null means start again from the root.
	 */
	private Enumeration en = null;
	private int mode = -1;
	
	public static final int TREE_SEARCH_MODE = 1;
	public static final int TEXT_SEARCH_MODE = 2;
	
	public FindDialog(JFrame parent, JTree tree) {
		// The tree is stored after the delegated constructor returns, so initialize runs without
		// it; setVisible picks up the root later.
		this(parent, null, TREE_SEARCH_MODE);
		this.tree = tree;
	}
	
	public FindDialog(JFrame parent, JTextComponent area) {
		this(parent, area, TEXT_SEARCH_MODE);
	}
	
	public FindDialog(JFrame parent, JTextComponent area, int mode) {
		super(parent, "Find", true);
		this.area = area;
		
		if (area != null) {
			highlighter = (DefaultHighlighter) area.getHighlighter(); 
		}
		
		initialize();
		
		if (parent != null) {
			setLocation(parent.getX() + 50, parent.getY() + 50);
		}
		this.mode  = mode;
		pack();
		// A fixed size replaces the size just computed by pack.
		setSize(450, 135);
	} 
	
	private void initialize() {
		JPanel mainPanel = new JPanel(new BorderLayout(5,0));
		JPanel leftPanel = new JPanel(new GridBagLayout());
		JPanel rightPanel = new JPanel(new GridLayout(3, 1, 0, 5));
		
		mainPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.NONE;
		c.gridx = 0;
		c.weightx = 0.0;
		c.gridheight = 1;
		c.gridy = 0;
		c.weighty = 0.0;
		c.gridwidth = 1;
		leftPanel.add(new JLabel("Find what : "), c);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 1;
		c.weightx = 1.0;
		c.gridheight = 1;
		c.gridy = 0;
		c.weighty = 0.0;
		c.gridwidth = 1;
		leftPanel.add(searchField, c);
		c.insets = new Insets(5, 0, 0, 0);
		c.gridx = 0;
		c.weightx = 1.0;
		c.gridheight = 1;
		c.gridy = 1;
		c.weighty = 1.0;
		c.gridwidth = 2;
		leftPanel.add(matchCase, c);
		
		rightPanel.add(findButton); rightPanel.add(cancelButton);
		
		mainPanel.add(leftPanel, BorderLayout.CENTER);
		mainPanel.add(rightPanel, BorderLayout.EAST);
		
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		
		getRootPane().setDefaultButton(findButton);
		
		findButton.setMnemonic('f');
		cancelButton.setMnemonic('c');
		matchCase.setMnemonic('m');
		
		findButton.addActionListener(this);
		cancelButton.addActionListener(this);
	}
	
	/**
	 * Every show or hide drops the search position, so the next Find starts from the top.
	 * currentNode is seeded with the tree root only the first time, because searchInTree calls
	 * reset on it.
	 */
	public void setVisible(boolean visible) {
		en = null;
		currentIndex = 0;
		
		if (tree != null && currentNode == null) {
			currentNode = (XMLNode) tree.getModel().getRoot();
		}
		
		super.setVisible(visible);
	}
	
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		
		if (source == cancelButton) {
			closeAction();
		}
		if (source == findButton) {
			if (searchField.getText().length() == 0) {
				JOptionPane.showMessageDialog(this, "Please enter a valid search item");
				return;
			}
			
			if (mode == TREE_SEARCH_MODE) {
				searchInTree();
			} else if (mode == TEXT_SEARCH_MODE) { 
				searchInTextPane();
			} 
		}
	}
	
	public void searchInTextPane() {
		if (area == null || area.getDocument().getLength() == 0) {
			JOptionPane.showMessageDialog(this, "No data available to search from");
			return;
		}
		
		try {		
			int index = doSearch(searchField.getText());
			
			if (index == -1) {
				JOptionPane.showMessageDialog(this, "Search string '" + searchField.getText() + "' not found");
			} else {
				// The next search starts after this match. In "abcabc", finding "bc" gives index 1
				// and offset 3, then index 4 and offset 6; after that the forward search fails and
				// wraps back to 1.
				currentIndex = index+searchField.getText().length();
				// Only the current match stays highlighted.
				highlighter.removeAllHighlights();
				highlighter.addHighlight(index, index + searchField.getText().length(), DefaultHighlighter.DefaultPainter);
				area.scrollRectToVisible(area.modelToView(index + searchField.getText().length()));
			}
		} catch (BadLocationException be) {
			new ErrorDialog("Cannot highlight search area", be).setVisible(true);
		}
	}
	
	private int doSearch(String text) throws BadLocationException {
		int index = -1;
		
		// Reads the whole document on each search, so edits made between searches are seen.
		String txt = area.getDocument().getText(0, area.getDocument().getLength()); 
		
		// Without Match case, both sides are lowercased before indexOf.
		if (! matchCase.isSelected()) {
			index = txt.toLowerCase().indexOf(text.toLowerCase(), currentIndex);			
		} else {
			index = txt.indexOf(text, currentIndex);
		}
		
		// wrap around and search from the start
		if (index == -1) {
			if (! matchCase.isSelected()) {
				index = txt.toLowerCase().indexOf(text.toLowerCase());			
			} else {
				index = txt.indexOf(text);
			}
		}
		
		return index;
	}
	
	public void searchInTree() {
		if (tree == null) {
			JOptionPane.showMessageDialog(this, "No data available to search from");
			return;
		}
		
		XMLNode searchNode = findNode();
		
		if (searchNode == null) {
			JOptionPane.showMessageDialog(this, "Search string '" + searchField.getText() + "' not found.");
			// Clearing the enumeration makes the next Find restart from the root.
			en = null;
		} else {
			if (searchNode != currentNode) {
				// Calls reset on the node being left behind before moving on; a repeat hit on the
				// same node is left alone.
				currentNode.reset();
			}
			currentNode = searchNode;

			// The parent is expanded so the hit is shown; findNode never returns the root, so a
			// parent exists.
			TreePath parentPath = new TreePath(((XMLNode)currentNode.getParent()).getPath());
			tree.expandPath(parentPath);

			TreePath path = new TreePath(currentNode.getPath());
			tree.scrollPathToVisible(path);
			tree.repaint();
		}
	}
	
	protected XMLNode findNode() {
		if (en == null) {
			en = ((XMLNode) tree.getModel().getRoot()).preorderEnumeration();
			// Skips the root itself, so only its descendants are matched.
			en.nextElement();
		}
		
		while (en.hasMoreElements()) { 
			XMLNode node = (XMLNode) en.nextElement();
			if (node.findData(searchField.getText(), matchCase.isSelected())) {
				return node;
			}
		}
		
		// search from top now
		en = ((XMLNode) tree.getModel().getRoot()).preorderEnumeration();
		en.nextElement();
		
		while (en.hasMoreElements()) { 
			XMLNode node = (XMLNode) en.nextElement();
			if (node.findData(searchField.getText(), matchCase.isSelected())) {
				return node;
			}
		}
		
		return null;
	}

	public void closeAction() {
		this.setVisible(false);
	}

	public String getHelpIndex() {
		return null;
	}
}
