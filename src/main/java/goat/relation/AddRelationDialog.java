package goat.relation;

import goat.Goat;
import goat.beans.DatabaseConnectSupport;
import goat.util.SQLStyledDocument;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.StyleContext;

import util.codeassist.AssistableTextPane;
import util.codeassist.CodeAssistEvent;
import util.codeassist.CodeAssistModel;
import util.dialogs.DefaultDialog;
import util.drawing.shapes.models.ColumnShapeModel;

/**
 * Modal dialog for naming a foreign key between two columns. It is its own button listener,
 * name-field listener and code-assist model, and the caller runs the SQL text it holds.
 */
public class AddRelationDialog extends DefaultDialog implements ActionListener, DocumentListener, CodeAssistModel
{

	private JTextField nameField = new JTextField(40);
	private AssistableTextPane sqlField = null;
	private ColumnShapeModel origin;
	private ColumnShapeModel target;
	private JButton okButton = new JButton("Create");
	private JButton cancelButton = new JButton("Cancel");
	
	/**
	 * Return codes read through getReturnValue after the modal dialog is hidden.
	 */
	public final int OK_PRESSED=0;
	public static final int CANCEL_PRESSED=1;

	/**
	 * Stays -1 until a button or closeAction sets it; callers treat anything but OK_PRESSED as not
	 * confirmed.
	 */
	int returnValue = -1;
	private RelationTab relationTab;

	public AddRelationDialog(RelationTab tab, ColumnShapeModel from, ColumnShapeModel to)
	{
		super(Goat.getMainWindow(), "Create Foreign key constraint", true);
		relationTab = tab;
		origin = from;
		target = to;
		// This dialog is passed as the pane's code-assist model, and getAssistData returns null.
		sqlField = new AssistableTextPane(new SQLStyledDocument(new StyleContext()), this);
		initialize();
	}
	
	private void initialize()
	{
		JPanel mainPanel = new JPanel(new GridBagLayout());
		JPanel southPanel = new JPanel();
		GridBagConstraints c = new GridBagConstraints();
		
		//initialize the constraint object...
		c.anchor=c.NORTH; 
		c.fill=c.HORIZONTAL; 
		c.insets=new Insets(2,0,2,5);//sets up a space around the objects 
		//add the name components
		
		//label
		c.gridx = 0; //sets what column to start in
		c.weightx = 0;
		c.gridheight = 1; //number of rows high this item is
		c.gridy = 0;
		c.weighty = 0;
		c.gridwidth = 1; //number of columns wide this item is
		mainPanel.add(new JLabel("Name     "), c); 
		//text-field
		c.gridx = 1; //sets what column to start in
		c.weightx = 1;
		c.gridheight = 1; //number of rows high this item is
		c.gridy = 0;
		c.weighty = 0; 
		c.gridwidth = 1; //number of columns wide this item is
		mainPanel.add(nameField, c); //add the component to the main panel
	
		//add the relation components....
		//label
		c.gridx = 0; //sets what column to start in
		c.weightx = 0;
		c.gridheight = 1; //number of rows high this item is
		c.gridy = 1;
		c.weighty = 0;
		c.gridwidth = 1; //number of columns wide this item is
		mainPanel.add(new JLabel("Relation "), c); 
		//relation description
		String relation = origin.getParentModel().getTitle()+"@"+origin.getTitle() +
			" ==> "+
			target.getParentModel().getTitle()+"@"+target.getTitle(); 
		c.gridx = 1; //sets what column to start in
		c.weightx = 1;
		c.gridheight = 1; //number of rows high this item is
		c.gridy = 1;
		c.weighty = 0; 
		c.gridwidth = 1; //number of columns wide this item is
		// Label reads origin ==> target; the generated SQL puts the constraint on the target table
		// and references the origin.
		mainPanel.add(new JLabel(relation), c); //add the component to the main panel
	
		//add the SQL components...
		//label
		c.gridx = 0; //sets what column to start in
		c.weightx = 0;
		c.gridheight = 1; //number of rows high this item is
		c.gridy = 2;
		c.weighty = 0;
		c.gridwidth = 1; //number of columns wide this item is
		mainPanel.add(new JLabel("SQL      "), c); 
		// BOTH from here on, so the SQL pane and the spacer labels fill their cells in both
		// directions.
		c.fill=c.BOTH;
		sqlField.setWrap(false);
		//text-area
		c.gridx = 1; //sets what column to start in
		c.weightx = 1;
		// The SQL pane spans rows 2 to 4. The spacer labels in column 2 fill the same three rows,
		// each with weighty 1, so the pane grows when the dialog is resized.
		c.gridheight = 3; //number of rows high this item is
		c.gridy = 2;
		c.weighty = 1; //more row weight to take up area
		c.gridwidth = 1; //number of columns wide this item is
		mainPanel.add(new JScrollPane(sqlField), c); //add the component to the main panel
		
		c.gridx = 2; //sets what column to start in
		c.weightx = 1;
		c.gridheight = 1; //number of rows high this item is
		c.gridy = 2;
		c.weighty = 1; //more row weight to take up area
		c.gridwidth = 1; //number of columns wide this item is
		mainPanel.add(new JLabel(" "), c);
		
		c.gridx = 2; //sets what column to start in
		c.weightx = 1;
		c.gridheight = 1; //number of rows high this item is
		c.gridy = 3;
		c.weighty = 1; //more row weight to take up area
		c.gridwidth = 1; //number of columns wide this item is
		mainPanel.add(new JLabel(" "), c);
		
		c.gridx = 2; //sets what column to start in
		c.weightx = 1;
		c.gridheight = 1; //number of rows high this item is
		c.gridy = 4;
		c.weighty = 1; //more row weight to take up area
		c.gridwidth = 1; //number of columns wide this item is
		mainPanel.add(new JLabel(" "), c);

		southPanel.add(okButton);
		southPanel.add(cancelButton);
		
		mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		southPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	
		//add the panel to the content pane
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		//south panel with buttons!
		getContentPane().add(southPanel, BorderLayout.SOUTH);
		
		// The listener is registered before setText, so the default name triggers generateSQL and
		// the SQL pane starts filled. Swapping these lines would leave it empty until the first
		// edit.
		nameField.getDocument().addDocumentListener(this);
		// Default name is FK_ plus the target table title, e.g. FK_orders.
		nameField.setText("FK_"+target.getParentModel().getTitle());

		okButton.addActionListener(this);
		cancelButton.addActionListener(this);	
	}

	public int getReturnValue() 
	{
		return this.returnValue;
	}
	
	public String getRelationName()
	{
		return this.nameField.getText();	
	}
	
	/**
	 * Sets CANCEL_PRESSED before hiding, so the caller blocked in setVisible sees it once control
	 * returns.
	 */
	public void closeAction() 
	{
		returnValue=CANCEL_PRESSED;
		this.setVisible(false);
	}
	
	public String getSQL()
	{
		return this.sqlField.getText();
	}

	public void actionPerformed(ActionEvent e) 
	{
		// Hiding the modal dialog returns control to the caller, which then reads the return
		// value, name and SQL.
		if(e.getSource() == okButton)
		{
			returnValue=OK_PRESSED;
			this.setVisible(false);
		}
		if(e.getSource() == cancelButton)
		{
			closeAction();	
		}
	}
	
	/**
	 * Rebuilds the whole SQL text from the current name on every name edit, so hand edits to the
	 * SQL pane are overwritten when the name changes.
	 */
	private void generateSQL()
	{
		String schema = DatabaseConnectSupport.getInstance(relationTab.getDbname()).getCurrentSchema();  
		
		String s_from = origin.getParentModel().getTitle();
		String s_to = target.getParentModel().getTitle();
		// Tables are qualified only when the connection reports a non-empty current schema, e.g.
		// sales.orders; otherwise the bare titles are used.
		if(schema != null && schema.length() > 0)
		{
			s_from = schema+"."+s_from;
			s_to = schema+"."+s_to;
		}

		// E.g. target orders.cust_id and origin customer.id give: ALTER table orders add
		// constraint FK_orders FOREIGN KEY (cust_id) REFERENCES customer(id)
		sqlField.setText("ALTER table "+s_to+" add constraint "+nameField.getText()+"\n" +
				" FOREIGN KEY ("+
				target.getTitle()+") \n"+
				" REFERENCES "+
				s_from+
				"("+origin.getTitle()+")");
	}

	/**
	 * Every kind of change to the name field rebuilds the SQL.
	 */
	public void changedUpdate(DocumentEvent e) {
		generateSQL();
		
	}

	public void insertUpdate(DocumentEvent e) {
		generateSQL();
		
	}

	public void removeUpdate(DocumentEvent e) {
		generateSQL();
		
	}

	@Override
	public List<String> getAssistData(CodeAssistEvent ce)
	{
		return null;
	}

	@Override
	public String getHelpIndex()
	{
		return null;
	} 


}
