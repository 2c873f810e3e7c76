/*
 * Holds a Vantage task's id and name, passed to VanObj, together with its master and category
 * numbers, which only subclasses or the package can change after construction.
 */
package com.welrator.vantage;

/**
 * Object for accessing Vantage Tasks.
 * 
 */
public class VanTask extends VanObj
{
	protected int master = 0;
	protected int category = 0;

	public VanTask()
	{
	}

	public VanTask( int t_vid, int t_master, String t_name, int t_category )
	{
		super( t_vid, t_name );
		master = t_master;
		category = t_category;
	}

	public int getMaster()
	{
		return master;
	}

	protected void setMaster( int t_master )
	{
		master = t_master;
	}

	public int getCategory()
	{
		return category;
	}

	protected void setCategory( int t_category )
	{
		category = t_category;
	}

	// the status value is parsed but not used
	protected void processStatus( String[] t_args )
	{
		// A short array or a non-numeric third token is caught and printed rather than thrown.
		try
		{
			Double.valueOf( t_args[ 2 ] );
		}
		catch( Throwable t )
		{
			t.printStackTrace();
		}
	}

	public String toString()
	{
		return "Task[ vid=" + vid + " name='" + name + "' ]";
	}


}
