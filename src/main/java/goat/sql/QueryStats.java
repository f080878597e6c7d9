package goat.sql;

import java.util.Calendar;

/**
 * Simple class to chart the history of Queries exeuted. Has information which could be queried later.
 */
 
public class QueryStats 
{
	/**
	 * Record of one executed query. rows is the only field that can change after construction.
	 */
	private String query;

	/**
	 * Held as passed in, not copied.
	 */
	private Calendar executeDate;

	private int rows;

	/**
	 * Milliseconds.
	 */
	private long executeTime;

	/**
	 * @param query The query string itself.
	 * @param executeDate The date in which this query was executed.
	 * @param rows Number of rows returned/affected in executing this query
	 * @param executeTime The number of milliseconds this query took to execute.
	 */
	public QueryStats(String query, Calendar executeDate, int rows, long executeTime) 
	{
		this.query = query;
		this.executeDate = executeDate;
		this.rows = rows;
		this.executeTime = executeTime;
	}
	
	/**
	 * @return The date object corresponding to the execution of this query
	 */
	public Calendar getExecuteDate() 
	{
		return executeDate;
	}
	
	/**
	 * @return The time in milliseconds that this query took to execute.
	 */
	public long getExecuteTime() 
	{
		return executeTime;
	}
	
	/**
	 * @return The query itself.
	 */
	public String getQuery() 
	{
		return query;
	}
	
	/**
	 * @return The number of rows returned/affected while executing this query.
	 */
	public int getRows() 
	{
		return rows;
	}
	
	/**
	 * @param rows Set number of rows affected by this executed query
	 */
	public void setRows(int rows) 
	{
		this.rows = rows;
	}
}
