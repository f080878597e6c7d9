package goat.sql;

import goat.Goat;
import goat.beans.DatabaseQuerySupport;
import goat.table.GoatTableModel;
import goat.util.Helper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.sql.Types;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * This is a helper class for SQLDataTable. QueryGenerator receives all keystrokes
 * from SQLDataTable and creates an SQL statement based on that.
 */
 
public class QueryGenerator implements ActionListener, KeyListener {
    private LinkedList<String> columnList = new LinkedList<String>();	/* List of columns selected */
    private LinkedList<String> tableList = new LinkedList<String>();	/* List of tables. */
    /**
     * Keyed by column name, so each column holds at most one condition. HashMap keeps no order, so
     * WHERE conditions come out in hash order, not typing order.
     */
    private HashMap<String, String> fieldMap = new HashMap<String, String>();	/* Contains a map relating column names to conditions like age>50 etc...*/
    
    private String dbname = null;
    
    /* Constants for SQL query generation of relational operators */
    public final static int GREATER_THAN = 1;
    public final static int LESS_THAN = 2;
    public final static int EQUAL_TO = 3;
    
    public final static int GREATER_EQUAL = 4;
    public final static int LESS_EQUAL = 5;
    public final static int NOT_EQUAL = 6;

    /**
     * Creates an instance of query generator
     * @param model GoatTableModel object of the table for which queries are to be constructed
     * @param dbname Database/DataSource name to which this table belongs. Use to get the mode of query generation (SELECT/INSERT/UPDATE/DELETE)
     */
    public QueryGenerator(GoatTableModel model, String dbname)
    {
        this.dbname = dbname;
        HashMap<String, String> map = new HashMap<String, String>();

		// Names go into tableList with the prefix, so the duplicate check and the generated table
		// list use the same string.
		String prefix = "";
		if (dbname != null)
			prefix = Helper.getPrefix(dbname);
        for (int i = 0; i < model.getColumns().size(); i++)
        {
            ColumnInfo info = model.getColumns().get(i);
            if (info.getTableName() != null && info.getTableName().trim().length() > 0)
            {
                // The map only records which tables were seen (the "00" value is never read). This
                // keeps each table once, in the order its first column appears.
                if (map.get(prefix + info.getTableName()) == null)
                {
                    tableList.add(prefix + info.getTableName());
                    map.put(prefix + info.getTableName(), "00");
                }
            }
        }
        
        /* Use the query to find the actual tablenames */
        if (tableList.size() == 0)
        {
            tableList = PersistenceHelper.findTablesInQuery(model.getSqlquery(), -1);
        }
    }

    /**
     * Callback for Checkboxes that have been toggled. This implements the ActionListener interface.
     */
    public void actionPerformed(ActionEvent ae)
    {
        JComponent source = (JComponent)ae.getSource();
        ColumnInfo info = (ColumnInfo)source.getClientProperty("key");

        // Non-checkbox sources change nothing here but still regenerate the query.
        if(source instanceof JCheckBox)
        {
            JCheckBox box = (JCheckBox)source;
            String columnName = info.getColumnName();

            if (box.isSelected())
            {
                columnList.add(columnName);
            }
            else
            {
                columnList.remove(columnName);
            }
        }
        generateQuery();
    }

    /* Helper function to generate the column list part of the SQL query */
    private String generateColumns()
    {
		String query = "";

		// Modes by the branches below: 1 SELECT, 2 UPDATE, 3 INSERT, 4 DELETE. Any other value
		// gets no verb.
		if (DatabaseQuerySupport.getInstance(dbname).getGenerateQueryMode() == DatabaseQuerySupport.GENERATE_SELECT_QUERY)
			query += "SELECT ";
		else if (DatabaseQuerySupport.getInstance(dbname).getGenerateQueryMode() == DatabaseQuerySupport.GENERATE_UPDATE_QUERY)
		{
			query += "UPDATE ";
			//Generate an update statement
			query += getTableList();
		}
		else if (DatabaseQuerySupport.getInstance(dbname).getGenerateQueryMode() == DatabaseQuerySupport.GENERATE_INSERT_QUERY)
		{
			query += "INSERT into ";
			query += getTableList();		
		}
		else if (DatabaseQuerySupport.getInstance(dbname).getGenerateQueryMode() == DatabaseQuerySupport.GENERATE_DELETE_QUERY)
			query += "DELETE ";

		query += getColumnList();

		// Only SELECT and DELETE take a From clause. UPDATE and INSERT already put the table
		// before the column list.
		if (DatabaseQuerySupport.getInstance(dbname).getGenerateQueryMode() == DatabaseQuerySupport.GENERATE_SELECT_QUERY || DatabaseQuerySupport.getInstance(dbname).getGenerateQueryMode() == DatabaseQuerySupport.GENERATE_DELETE_QUERY)
		{
			query += "\n From ";
		    query += getTableList();
		}

        return query;
    }

    /* Helper function to generate the table list part of the SQL query */
    private String getTableList()
    {
        // Comma-joined with no spaces, e.g. ["a","b"] gives "a,b".
        String tables = "";
        for (int i = 0; i < tableList.size(); i++)
        {
            tables += tableList.get(i);
            if (i < tableList.size() - 1)
                tables += ",";
        }
        return tables;
    }

    /* Helper function to generate the columnlist part of the SQL query */
    private String getColumnList()
    {
        String columns = "\n ";

		// DELETE has no column list.
		if (DatabaseQuerySupport.getInstance(dbname).getGenerateQueryMode() == DatabaseQuerySupport.GENERATE_DELETE_QUERY)
			return "";

        // With nothing checked, SELECT gets "*" and the other modes get just the leading "\n ".
        if (columnList.size() == 0)
        {
			if (DatabaseQuerySupport.getInstance(dbname).getGenerateQueryMode() == DatabaseQuerySupport.GENERATE_SELECT_QUERY)
	            columns += "* ";
        }
        else
        {
            ListIterator<String> it = columnList.listIterator();

			if (DatabaseQuerySupport.getInstance(dbname).getGenerateQueryMode() == DatabaseQuerySupport.GENERATE_UPDATE_QUERY)
			{
				//Generate an update statement
				columns += " SET ";
			}
			int i = 0;

			while (it.hasNext())
			{
				if (DatabaseQuerySupport.getInstance(dbname).getGenerateQueryMode() == DatabaseQuerySupport.GENERATE_SELECT_QUERY)
				{
					columns += it.next();
				}
				else if (DatabaseQuerySupport.getInstance(dbname).getGenerateQueryMode() == DatabaseQuerySupport.GENERATE_INSERT_QUERY)
				{
					// With columns a and b, INSERT gives "\n  (a, b) " and UPDATE gives "\n  SET
					// a=<value>, b=<value>".
					if (i == 0)
						columns += " (";
					columns += it.next();
				}
				else if (DatabaseQuerySupport.getInstance(dbname).getGenerateQueryMode() == DatabaseQuerySupport.GENERATE_UPDATE_QUERY)
				{
					columns += it.next() + "=<value>";
				}				
				i++;
	            if (it.hasNext())
	            {
	                columns += ", ";
	            }
				else 
	            {
					if (DatabaseQuerySupport.getInstance(dbname).getGenerateQueryMode() == DatabaseQuerySupport.GENERATE_INSERT_QUERY)
						columns += ") ";
	            }
			}
        }
        return columns;
    }

    /* Helper function to generate the condition list part of the SQL query */
    private String generateConditions()
    {
		String query = "";
		
		// No typed values means no Where or Values clause at all.
		if (fieldMap.size() == 0)
			return query;
    	
		if (DatabaseQuerySupport.getInstance(dbname).getGenerateQueryMode() == DatabaseQuerySupport.GENERATE_INSERT_QUERY)
		{
			query += "\n Values (";
			// Values follow columnList order so they line up with the INSERT column list. The loop
			// stops at the first checked column with no typed value, and later columns are left
			// out.
			for (int i = 0; i < columnList.size(); i++)
			{
				String columnName = columnList.get(i);
				// Get the expression here
		        String expression = fieldMap.get(columnName);
		
				if (expression == null)
					break;
				if (i != 0)
					query += ", ";
				query += expression;
			}
			query += ");";
		}
		else
		{
			query += "\n Where ";
			Iterator<String> expressions = fieldMap.values().iterator();
			while (expressions.hasNext())
			{
				String exp = expressions.next();
				query += exp;
				if (expressions.hasNext())
				{
					// Every expression ends in a space, so this joins them as "a = 1 AND b = 2 ".
					query += "AND ";
				}
			}
		}
        return query;
    }

    /**
     * Generates an expression like age = 24 from column information Object
     * @param info Object containing information about a particular column
     * @param field JTextField which displays the value for a particular column
     * @return A String expression
     */
    public String getExpression(ColumnInfo info, JTextField field)
    {
		String expression = "";
		String operand = " = ";

		// INSERT wants bare values: VARCHAR and CHAR are quoted, other types are used as typed.
		if (DatabaseQuerySupport.getInstance(dbname).getGenerateQueryMode() == DatabaseQuerySupport.GENERATE_INSERT_QUERY)
		{
			if (info.getDataType() == Types.VARCHAR || info.getDataType() == Types.CHAR)
			{
				expression = "'" + field.getText() + "' ";
			}
			else
			{
				expression = field.getText();
			}
		}
		else
		{
	   		Integer operatorMode = (Integer)(field.getClientProperty("operator_mode"));

			// VARCHAR always uses like and ignores the operator mode. The text goes in as typed,
			// so % and _ act as wildcards.
			if (info.getDataType() == Types.VARCHAR)
			{
	        	expression = info.getColumnName() + " like '" + field.getText() + "' ";
				return expression;
			}

			// A null mode or EQUAL_TO leaves " = ".
			if (operatorMode != null)
			{
				switch(operatorMode.intValue())
				{
					case GREATER_THAN:
						operand = " > ";
						break;
					case LESS_THAN:
						operand = " < ";
						break;
					case GREATER_EQUAL:
						operand = " >= ";
						break;
					case LESS_EQUAL:
						operand = " <= ";
						break;
					case NOT_EQUAL:
						operand = " <> ";
						break;
				}
			}

			// Only CHAR is quoted here, because VARCHAR returned above.
			if (info.getDataType() == Types.CHAR)
			{
	            expression = info.getColumnName() + operand + "'" + field.getText() + "' ";
			}
			else
			{
				expression = info.getColumnName() + operand + field.getText() + " ";
			}
		}
		return expression;
	}

    public void keyTyped(KeyEvent e) {}

    /**
     * This only changes the field's operator mode. Releasing the key then calls keyReleased, which
     * rebuilds the condition with the new operator.
     */
    public void keyPressed(KeyEvent e)
    {
		// Ctrl+. cycles none, >, >=, none. From any other mode it switches to >. The modifiers
		// must equal CTRL_MASK exactly, so Ctrl+Shift does not match.
		if ((e.getKeyCode() == KeyEvent.VK_PERIOD) || (e.getKeyCode() == KeyEvent.VK_GREATER))
		{
			// Ctrl + . pressed
			if (e.getModifiers() == KeyEvent.CTRL_MASK)
			{
				JTextField source = (JTextField)e.getSource();
				Integer val = (Integer)(source.getClientProperty("operator_mode"));
				if (val == null)
				{
					source.putClientProperty("operator_mode", new Integer(GREATER_THAN));
				}
				else if (val.intValue() == GREATER_THAN)
				{
					source.putClientProperty("operator_mode", new Integer(GREATER_EQUAL));
				}
				else if (val.intValue() == GREATER_EQUAL)
				{
					source.putClientProperty("operator_mode", null);
				}
				else
				{
					source.putClientProperty("operator_mode", new Integer(GREATER_THAN));
				}
			}
		}

		// Ctrl+, cycles none, <, <=, none. From any other mode it switches to <.
		if ((e.getKeyCode() == KeyEvent.VK_COMMA) || (e.getKeyCode() == KeyEvent.VK_LESS))
		{
			// Ctrl + COMMA pressed
			if ( e.getModifiers() == KeyEvent.CTRL_MASK)
			{
				JTextField source = (JTextField)e.getSource();
				Integer val = (Integer)(source.getClientProperty("operator_mode"));

				if (val == null)
				{
					source.putClientProperty("operator_mode", new Integer(LESS_THAN));
				}
				else if (val.intValue() == LESS_THAN)
				{
					source.putClientProperty("operator_mode", new Integer(LESS_EQUAL));
				}
				else if (val.intValue() == LESS_EQUAL)
				{
					source.putClientProperty("operator_mode", null);
				}
				else
				{
					source.putClientProperty("operator_mode", new Integer(LESS_THAN));
				}

			}
		}

		// Ctrl+= toggles between = and <>. From any other mode it clears to none, which
		// getExpression still renders as " = ".
		if ((e.getKeyCode() == KeyEvent.VK_EQUALS))
		{
			// Ctrl + EQUALS pressed (ie., =  )
			if ( e.getModifiers() == KeyEvent.CTRL_MASK)
			{
				JTextField source = (JTextField)e.getSource();
				Integer val = (Integer)(source.getClientProperty("operator_mode"));

				if (val == null)
				{
					source.putClientProperty("operator_mode", new Integer(EQUAL_TO));
				}
				else if (val.intValue() == EQUAL_TO)
				{
					source.putClientProperty("operator_mode", new Integer(NOT_EQUAL));
				}
				else if (val.intValue() == NOT_EQUAL)
				{
					source.putClientProperty("operator_mode", new Integer(EQUAL_TO));
				}
				else
				{
					source.putClientProperty("operator_mode", null);
				}
		
			}
		}
    }

    public void keyReleased(KeyEvent e)
    {
        // F5 is ignored. Every other key release, modifier keys included, rebuilds the condition.
        if (e.getKeyCode() == KeyEvent.VK_F5)
        	return;
        	
        JTextField field = (JTextField)e.getSource();
        ColumnInfo info = (ColumnInfo)field.getClientProperty("key");
        String expression = null;
        String columnName = info.getColumnName();
        
        /* Get the expression here */
		expression = getExpression(info, field);

        // Clearing the field drops the column's condition, or its INSERT value.
        if (field.getText().length() > 0)
        {
            fieldMap.put(columnName, expression);
        }
        else
        {
            fieldMap.remove(columnName);
        }
		/* Update SQL with the new query */
        generateQuery();
    }

    /** 
     * Called to generate a query. It builds the column and table part
     * of the statement, appends the WHERE or VALUES clause and shows
     * the result in the SQL editor.
     */
    public void generateQuery()
    {
        // Columns and tables first, then Where/Values, joined by one space.
        String query = generateColumns();
        query += " " + generateConditions();
        
        // Without a database name the query is built but not shown.
        if (dbname != null)
            Goat.getMainWindow().getDataDisplayer().getDataPanel().getDataTab().setSQL(query);
    }
}
