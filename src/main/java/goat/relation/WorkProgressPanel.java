/*
 * Progress panel for a relation tab's background work: callers update the label and progress bar
 * through the getters, and a Stop button interrupts the tab's work thread. The controls sit in the
 * middle column of a three-column GridBagLayout, surrounded by empty panels in the shared drawing
 * background colour.
 */
package goat.relation;

import goat.util.Helper;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import util.drawing.shapes.models.DefaultShapeContainerModel;

public class WorkProgressPanel extends JPanel implements ActionListener{

	private JLabel workPanelLabel = null;
	private JProgressBar workPanelProgress = null;
	private RelationTab relationTab = null;

	public WorkProgressPanel(RelationTab relationTab) {
		this.relationTab = relationTab;
		initialize();
	}

	private void initialize() {
		this.setLayout(new GridBagLayout());
		this.setBackground(DefaultShapeContainerModel.BACKGROUND_COLOR);
		this.setOpaque(true);
		this.setBorder(BorderFactory.createLoweredBevelBorder());

		// One constraint object is reused for every component, so each add resets gridx, gridy,
		// gridwidth, gridheight and both weights.
		GridBagConstraints c = new GridBagConstraints();

		c.anchor = GridBagConstraints.NORTH;
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.weightx = 1.0;
		c.gridheight = 3; 
		c.gridy = 0;
		c.weighty = 1.0;
		c.gridwidth = 3;

		// Filler panels with weight 1.0 take the free space above (rows 0-2), left and right
		// (columns 0 and 2 of rows 3-5) and below (rows 6-8), keeping label, progress bar and
		// button grouped in the centre column.
		add(createPanel(), c);

		c.gridx = 0;
		c.weightx = 1.0;
		c.gridheight = 3; 
		c.gridy = 3;
		c.weighty = 1.0;
		c.gridwidth = 1;

		add(createPanel(), c);

		workPanelLabel = new JLabel(Helper.getPaddedString("Loading Table :", 80));
		workPanelLabel.setFont(new Font("Monospaced", Font.PLAIN, 12));
		c.gridx = 1;
		c.weightx = 1.0;
		c.gridheight = 1; 
		c.gridy = 3;
		c.weighty = 0;
		c.gridwidth = 1;

		add(workPanelLabel, c);

		workPanelProgress = new JProgressBar();
		c.gridx = 1;
		c.weightx = 1.0;
		c.gridheight = 1; 
		c.gridy = 4;
		c.weighty = 0;
		c.gridwidth = 1;
		add(workPanelProgress, c);

		JButton workPanelStop = new JButton("Stop");
		workPanelStop.addActionListener(this);

		JPanel panel = createPanel();
		panel.add(workPanelStop);

		c.gridx = 1;
		c.weightx = 0;
		c.gridheight = 1; 
		c.gridy = 5;
		c.weighty = 0;
		c.gridwidth = 1;

		add(panel, c);

		c.gridx = 2;
		c.weightx = 1.0;
		c.gridheight = 3; 
		c.gridy = 3;
		c.weighty = 1.0;
		c.gridwidth = 1;
		add(createPanel(), c);

		c.gridx = 0;
		c.weightx = 1.0;
		c.gridheight = 3; 
		c.gridy = 6;
		c.weighty = 1.0;
		c.gridwidth = 3;
		add(createPanel(), c);		

	}
	private JPanel createPanel() {
		JPanel p = new JPanel();
		p.setBackground(DefaultShapeContainerModel.BACKGROUND_COLOR);
		p.setOpaque(true);
		return p;
	}

	public JLabel getWorkPanelLabel() {
		return workPanelLabel;
	}

	public JProgressBar getWorkPanelProgress() {
		return workPanelProgress;
	}

	/**
	 * Interrupting only sets the thread's interrupt flag; the work stops only if its code checks
	 * that flag or is blocked in an interruptible call.
	 */
	public void actionPerformed(ActionEvent e) {
		Thread workThread = relationTab.getWorkThread();
		if(workThread.isAlive()) {
			workThread.interrupt();
		}
	}

}
