/*
 * Drives a Vantage relay blind load by turning incoming control values into text commands of the
 * form "BLIND <vid> ..." and sending them over the controller's protocol connection, and publishes
 * the status values it reports back. initialize builds six input helpers plus two producers for
 * position and open state, and each input's onData checks for a connected protocol before sending.
 * processStatus parses a status reply into onStatus, which caches the position in value for the
 * step input and updates both producers. getIODefs exposes these as eight IO definitions, and
 * initialize must run again after deserialization because the helpers are transient.
 */
package com.welrator.vantage;

import com.welrator.eib.VarDef;
import com.welrator.eib.ctrl.ProducerHelper;
import com.welrator.eib.ctrl.VarBooleanHelper;
import com.welrator.eib.ctrl.VarDoubleHelper;

import java.io.IOException;

public class VanRelayBlind extends VanLoadBase
{

	/**
	 * Last position reported through onStatus; it stays null until the first status arrives, and
	 * while it is null the step input sends nothing.
	 */
	protected transient Number value;

	protected transient VarDoubleHelper inPosition;
	protected transient VarBooleanHelper inOpen;
	protected transient VarBooleanHelper inClose;
	protected transient VarBooleanHelper inStop;
	protected transient VarBooleanHelper inOpenClose;
	protected transient VarBooleanHelper inStepOpenClose;

	protected transient ProducerHelper outPosition;
	protected transient ProducerHelper outIsOpen;

	/**
	 * Creates all helpers; both constructors and readResolve call it, so every instance, including
	 * a deserialized one, has non-null helpers before any input fires.
	 */
	private void initialize()
	{
		inPosition = new VarDoubleHelper( null, false )
		{
			protected void onData( long t_date, double t_val )
			{
				VanProto proto = vantage.getProto();
				// Commands are dropped, not queued, when there is no protocol or it is not
				// connected.
				if( proto != null && proto.isConnected() )
				{
					// Clamps to 0..100 before sending, e.g. 150 becomes 100 and the command is
					// "BLIND <vid> POS 100.0", since a double always concatenates with a decimal
					// part.
					if( t_val < 0 )
						t_val = 0;
					else if( t_val > 100 )
						t_val = 100;

					try
					{
						proto.send( "BLIND " + vid + " POS " + t_val + "\n", null );
					}
					catch( IOException ex )
					{
						ex.printStackTrace();
					}
				}
			}
		};

		inOpen = new VarBooleanHelper( null, false )
		{
			protected void onData( long t_date, boolean t_val )
			{
				VanProto proto = vantage.getProto();
				if( proto != null && proto.isConnected() )
				{
					// True starts opening; false sends STOP, so releasing the input halts the
					// blind rather than leaving it moving.
					if( t_val )
					{
						try
						{
							proto.send( "BLIND " + vid + " OPEN\n", null );
						}
						catch( IOException ex )
						{
							ex.printStackTrace();
						}
					}
					else
					{
						try
						{
							proto.send( "BLIND " + vid + " STOP\n", null );
						}
						catch( IOException ex )
						{
							ex.printStackTrace();
						}
					}
				}
			}
		};

		inClose = new VarBooleanHelper( null, false )
		{
			protected void onData( long t_date, boolean t_val )
			{
				VanProto proto = vantage.getProto();
				if( proto != null && proto.isConnected() )
				{
					// Same pattern as inOpen: true closes, false stops.
					if( t_val )
					{
						try
						{
							proto.send( "BLIND " + vid + " CLOSE\n", null );
						}
						catch( IOException ex )
						{
							ex.printStackTrace();
						}
					}
					else
					{
						try
						{
							proto.send( "BLIND " + vid + " STOP\n", null );
						}
						catch( IOException ex )
						{
							ex.printStackTrace();
						}
					}
				}
			}
		};

		inStop = new VarBooleanHelper( null, false )
		{
			protected void onData( long t_date, boolean t_val )
			{
				VanProto proto = vantage.getProto();
				if( proto != null && proto.isConnected() )
				{
					// Only true acts; false is ignored.
					if( t_val )
					{
						try
						{
							proto.send( "BLIND " + vid + " STOP\n", null );
						}
						catch( IOException ex )
						{
							ex.printStackTrace();
						}
					}
				}
			}
		};

		inOpenClose = new VarBooleanHelper( null, false )
		{
			protected void onData( long t_date, boolean t_val )
			{
				VanProto proto = vantage.getProto();
				if( proto != null && proto.isConnected() )
				{
					// Unlike inOpen and inClose, false here means close, not stop.
					if( t_val )
					{
						try
						{
							proto.send( "BLIND " + vid + " OPEN\n", null );
						}
						catch( IOException ex )
						{
							ex.printStackTrace();
						}
					}
					else
					{
						try
						{
							proto.send( "BLIND " + vid + " CLOSE\n", null );
						}
						catch( IOException ex )
						{
							ex.printStackTrace();
						}
					}
				}
			}
		};

		inStepOpenClose = new VarBooleanHelper( null, false )
		{
			protected void onData( long t_date, boolean t_val )
			{
				VanProto proto = vantage.getProto();
				// Needs a cached position because each step is relative to the last reported
				// value.
				if( VanRelayBlind.this.value != null && proto != null && proto.isConnected() )
				{
					if( t_val )
					{
						// Steps up 10 with a ceiling of 100, e.g. 95 gives 100; the false branch
						// steps down 10 with a floor of 0, e.g. 5 gives 0.
						double val = VanRelayBlind.this.value.doubleValue() + 10;
						if( val > 100 )
							val = 100;

						try
						{
							proto.send( "BLIND " + vid + " POS " + val + "\n", null );
						}
						catch( IOException ex )
						{
							ex.printStackTrace();
						}
					}
					else
					{
						double val = VanRelayBlind.this.value.doubleValue() - 10;
						if( val < 0 )
							val = 0;

						try
						{
							proto.send( "BLIND " + vid + " POS " + val + "\n", null );
						}
						catch( IOException ex )
						{
							ex.printStackTrace();
						}
					}
				}
			}
		};

		outPosition = new ProducerHelper( VarDef.FLOAT, null, false );
		outIsOpen = new ProducerHelper( VarDef.BOOL, null, false );
	}

	public VanRelayBlind()
	{
		initialize();
	}

	public VanRelayBlind( int t_vid, int t_master, String t_name, int t_area )
	{
		super( t_vid, t_master, t_name, t_area );
		initialize();
	}

	/**
	 * Java serialization calls this after reading the object; the transient helpers come back
	 * null, so they are rebuilt here before the same instance is returned.
	 */
	protected Object readResolve()
	{
		initialize();
		return this;
	}

	protected void onStatus( Number t_value )
	{
		VanDef.log.debug( "RelayBlind[" + vid + "].onStatus( " + t_value + " )" );
		// The value is cached even when null, which disables stepping, but the producers only
		// update for a non-null value.
		this.value = t_value;
		if( t_value != null )
		{
			outPosition.set( Double.valueOf( t_value.doubleValue() ) );
			// Any position above 0 counts as open, e.g. 0 gives false and 35 gives true.
			outIsOpen.set( Boolean.valueOf( t_value.doubleValue() > 0 ) );
		}
	}

	protected void processStatus( String[] t_args )
	{
		try
		{
			// Reads the position from the third token; a short array or a non-numeric token is
			// caught and printed, leaving value and the outputs unchanged.
			onStatus( Double.valueOf( t_args[ 2 ] ) );
		}
		catch( Throwable t )
		{
			t.printStackTrace();
		}
	}

	public String toString()
	{
		return "RelayBlind[ vid=" + vid + " name='" + name + "' ]";
	}

	/** transient to keep everything consitent on deserialisation */
	private transient VanIODef[] iodefs = null;

	/**
	 * Builds the array on the first call and returns that same array afterwards; synchronized so
	 * that concurrent first calls build it only once. Six entries with code 2 wrap the input
	 * helpers and two with code 4 wrap the producers, each keyed as Blind<vid>.<suffix>.
	 */
	public synchronized VanIODef[] getIODefs()
	{
		if( iodefs == null )
		{
			String str = "Blind" + vid + ".";

			iodefs = new VanIODef[ 8 ];

			iodefs[ 0 ] = new VanIODef( str + "set", getName() + " Set Pos", str + "Set", 2,
					inPosition, null );

			iodefs[ 1 ] = new VanIODef( str + "open", getName() + " Open", str + "Open", 2, inOpen,
					null );

			iodefs[ 2 ] = new VanIODef( str + "close", getName() + " Close", str + "Close", 2,
					inClose, null );
			
			iodefs[ 3 ] = new VanIODef( str + "stop", getName() + " Stop", str + "Stop", 2, inStop,
					null );					

			iodefs[ 4 ] = new VanIODef( str + "openClose", getName() + " Open/Close", str + "Open/Close", 2,
					inOpenClose, null );

			iodefs[ 5 ] = new VanIODef( str + "stepOpenClose", getName() + " Step Open/Close", str + "Step Open/Close",
					2, inStepOpenClose, null );			
			
			iodefs[ 6 ] = new VanIODef( str + "status", getName() + " Status Pos", str + "Status", 4,
					null, outPosition );

			iodefs[ 7 ] = new VanIODef( str + "isOpen", getName() + " Is Open Status", str + "IsOpen", 4,
					null, outIsOpen );

		}
		return iodefs;
	}

	public String getLoadType()
	{
		return "Relay Blind";
	}

}
