/*
 * Opens a test window whose center is a JTextPane editing a SQLStyledDocument built on its own
 * StyleContext, with a plain button on each of the four other border sides. Closing the window
 * ends the process.
 */
package goat.qa;

import goat.util.SQLStyledDocument;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.StyleContext;

public class StyleTest extends JFrame
{

	private JTextPane area = null;
	private StyleContext sc = new StyleContext();
	/**
	 * Built from sc while the fields are initialised, before the constructor body runs, so
	 * initialize can hand it straight to the text pane.
	 */
	private SQLStyledDocument sd = new SQLStyledDocument(sc);

	public StyleTest() 
	{
		super("Testing Styles");
		addWindowListener(new WindowAdapter() 
		{
			public void windowClosing(WindowEvent e) 
			{
				// Exits with status 0, so closing this frame ends the whole JVM.
				System.exit(0);
			}
		});
			
		initialize();	
		pack();
		// Runs after pack, so this fixed 350 by 200 size replaces the packed preferred size.
		setSize(350, 200);
	}
	
	private void initialize()
	{
		// The pane edits sd itself, so every keystroke changes this shared document.
		area = new JTextPane(sd);
		getContentPane().add(area, BorderLayout.CENTER);
		getContentPane().add(new JButton("NORTH"), BorderLayout.NORTH);
		getContentPane().add(new JButton("SOUTH"), BorderLayout.SOUTH);
		getContentPane().add(new JButton("EAST"), BorderLayout.EAST);
		getContentPane().add(new JButton("WEST"), BorderLayout.WEST);	
		area.getDocument().addDocumentListener(new DocumentListener()
		{
		    public void changedUpdate(DocumentEvent e){}
		    public void insertUpdate(DocumentEvent e){}
		    public void removeUpdate(DocumentEvent e){}
		});
	}
	
	public static void main(String[] args) 
	{
		new StyleTest().setVisible(true);
	}

}
