package com.welrator.logger;

import com.welrator.logger.spi.DefaultLoggerWriter;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

/**
 * Leveled logger dispatching its messages to a shared {@link LoggerWriter}.
 * 
 * @see LoggerWriter
 */
public class LoggerOld
{
	private static LoggerOld log = null;
	
	public static final int FULLDEBUG = 6; // Unusual/detailed logging
	public static final int DEBUG = 5;
	public static final int ASSERT = 4;
	public static final int INFO = 3; // Information properly comments the execution flow
	public static final int ERROR = 2; // Strange, but probably handled by code in execution context.
	public static final int FATAL = 1; // Something bad/erroneous happened!
	public static final int DISABLED = 0; // No messages are generated.
	
	/**
	 * The default classpath relative location of the logger.properties file containing the
	 * configuration for logger(s) in the application. In the properties file the property
	 * "Properties" refers to the "parent" properties file of the current properties file.
	 */
	public static final String loggerDefaultPropertiesFile = "/com/welrator/logger/spi/logger.properties";
	
	/**
	 * The Properties
	 */
	private static Properties properties = null;
	
	/**
	 * The static/shared Loggers HashMap with loggerName as the key
	 */
	private static HashMap loggers = new HashMap();
	
	/**
	 * The shared instance of the LoggerWriter!
	 */
	private static LoggerWriter logWriter = null;
	static {
		// Order matters: initLogWriter reads the properties, and getLogger below needs both the
		// properties and the writer.
		initProperties();
		initLogWriter();
		// Notify "workable state reached" state!
		log = getLogger( LoggerOld.class.getName() );
		log.info("Logger is Initialized!");
	}
	
	/**
	 * The name of the logger.
	 */
	private String loggerName = null;
	
	/**
	 * Caller resolving flag and the enabled log levels of the logger.
	 */
	private boolean resolveCallers = false;
	private boolean fullEnabled = false;
	private boolean debugEnabled = false;
	private boolean assertEnabled = false;
	private boolean infoEnabled = false;
	private boolean errorEnabled = true;
	private boolean fatalEnabled = true;
	
	/**
	 * The only (private) constructor
	 * 
	 * @param loggerName The name of the logger
	 * @param logLevel The log level of the logger.
	 * @param resolveCallers Whether the callers of log calls are resolved.
	 */
	private LoggerOld( String loggerName, int logLevel, boolean resolveCallers )
	{
		this.loggerName = loggerName;
		this.resolveCallers = resolveCallers;
		setLogLevel( logLevel );
	}
	
	/**
	 * Loads the specified properties from file.
	 * 
	 * @param propertiesResourceFileName  the properties resource file name relative to classpath
	 * @param defaultProperties Set of default properties
	 * @return the properties if loaded successfully; null otherwise
	 */
	private static Properties loadProperties( String propertiesResourceFileName, Properties defaultProperties )
	{
		// A missing resource gives null rather than an exception, so a broken chain link ends the
		// chain quietly.
		InputStream in = LoggerOld.class.getResourceAsStream(propertiesResourceFileName);
		if ( in == null ) return null;
		// Keys not in this file fall through to defaultProperties, which is how a chained file
		// overrides only what it redefines.
		Properties result = new Properties(defaultProperties);
		try {
			result.load( in );
			return result;
		}
		catch ( IOException ioe ) {
			System.err.println( "IOException: "+ioe.getMessage()+" when reading resource file: "+propertiesResourceFileName );
			return null;
		}
		finally {
			try { in.close(); } catch ( IOException ioe ) { }
		}
	}
	
	/**
	 * Searches and loads all logger specific and fallback properties from the classpath. Each
	 * properties file found through the "Properties" chain uses the previously loaded ones as
	 * defaults, so later found values override earlier ones.
	 */
	private static void initProperties()
	{
		// Maps each loaded file name so a "Properties" link back to an earlier file stops the loop
		// instead of repeating forever.
		HashMap checkForDuplicates = new HashMap();
		Properties def = loadProperties( loggerDefaultPropertiesFile, null );
		// With no default file, properties becomes empty. Every lookup then misses, and the writer
		// class name is null.
		if ( def == null ) {
			System.err.println( "BUG! Unable to load/locate default logger properties '"+loggerDefaultPropertiesFile+"'! Logging is disabled!" );
			properties = new Properties();
			return;
		}
		checkForDuplicates.put( loggerDefaultPropertiesFile, def );
		for ( ;; ) {
			// Each newly loaded file can name the next one, so the chain keeps going until a file
			// has no "Properties" key.
			String propsFileName = def.getProperty( "Properties" );
			if ( propsFileName == null || propsFileName.length() == 0 ) break;
			if ( checkForDuplicates.containsKey(propsFileName) ) {
				// Cycle in the chain, keep the properties loaded so far
				properties = def;
				return;
			}
			Properties newProps = loadProperties( propsFileName, def );
			if ( newProps == null ) {
				// Missing chained file, keep the properties loaded so far
				properties = def;
				return;
			}
			checkForDuplicates.put( propsFileName, newProps );
			def = newProps;
		}
		// Everything is OK!
		properties = def;
	}
	
	/**
	 * Creates, initializes and assigns the logger writer.
	 */
	private static void initLogWriter()
	{
		String writerClassName = properties.getProperty( "LogWriterClass" );
		try {
			// A null or unknown LogWriterClass throws here, and the catch then falls back to
			// DefaultLoggerWriter.
			Class writerClass = Class.forName(writerClassName);
			logWriter = (LoggerWriter)writerClass.newInstance();
		}
		catch ( Exception e ) {
			System.err.println( "BUG! Unable to load/instantiate logger writer:"+e.getMessage() );
			logWriter = new DefaultLoggerWriter();
		}
		// Runs for the configured writer and for the fallback alike.
		logWriter.init( properties );
	}
	
	/**
	 * Returns the log level for the specified logger determined from the properties
	 * 
	 * @param loggerName
	 * @return
	 */
	private static int getLogLevel( String loggerName )
	{
		// The value returned here is not clamped. setLogLevel later maps it into
		// DISABLED..FULLDEBUG.
		int level = -1;
		// A non-empty ForceLevel overrides every per-logger setting and DefaultLevel.
		String forceLevel = properties.getProperty("ForceLevel");
		if ( forceLevel != null && forceLevel.length() > 0 ) {
			// It is forced! Ignore/override all other settings
			try {
				level = Integer.parseInt( forceLevel );
				if ( log != null ) log.debug("Force Log Level to "+level+" for logger '"+loggerName+"'.");
				return level;
			}
			catch ( NumberFormatException e ) {
				// Try it as property name and resolve it
				forceLevel = properties.getProperty(forceLevel.trim());
				try {
					level = Integer.parseInt( forceLevel );
					if ( log != null ) log.debug("Force Log Level to "+level+" for logger '"+loggerName+"'.");
					return level;
				}
				catch (NumberFormatException e1) {
					; // It is not recognized!
				}
			}
		}
		// Start with the logger and reduce
		int index;
		// Looks up the full name first, then shorter prefixes. For example, "a.b.c" tries "a.b.c",
		// then "a.b", then "a".
		while ( loggerName.length() > 0 ) {
			String levelStr = properties.getProperty(loggerName);
			if ( levelStr != null && levelStr.length() > 0 ) {
				try {
					// A level value can be a number or a chain of up to three property names, each
					// naming the next, ending in a number.
					level = Integer.parseInt( levelStr );
					if ( log != null ) log.debug("Log Level to "+level+" for logger '"+loggerName+"'.");
					return level;
				}
				catch (NumberFormatException e) {
					// Maybe "Warning" or "Disabled", Try it as property name and resolve it
					levelStr = properties.getProperty(levelStr.trim());
					try {
						level = Integer.parseInt( levelStr );
						if ( log != null ) log.debug("Log Level to "+level+" for logger '"+loggerName+"'.");
						return level;
					}
					catch (NumberFormatException e1) {
						// A null from the previous lookup stays null, so parseInt throws and the
						// next step is skipped.
						levelStr = ( levelStr == null ) ? null : properties.getProperty(levelStr.trim());
						try {
							level = Integer.parseInt( levelStr );
							if ( log != null ) log.debug("Log Level to "+level+" for logger '"+loggerName+"'.");
							return level;
						}
						catch (NumberFormatException e2) {
							levelStr = ( levelStr == null ) ? null : properties.getProperty(levelStr.trim());
							try {
								level = Integer.parseInt( levelStr );
								if ( log != null ) log.debug("Log Level to "+level+" for logger '"+loggerName+"'.");
								return level;
							}
							catch (NumberFormatException e3) {
								; // It is not recognized!
							}
						}
					}
				}
			}
			// Shorten the logger name
			index = loggerName.lastIndexOf('.');
			// The separators are tried in order. '/' is used only when no '.' is left, and '-'
			// only when neither remains.
			if ( index < 0 ) index = loggerName.lastIndexOf('/');
			if ( index < 0 ) index = loggerName.lastIndexOf('-');
			// With no separator left, the search ends and falls back to DefaultLevel.
			if ( index < 0 ) break;
			loggerName = loggerName.substring(0,index);
		}
		String defaultLevel = properties.getProperty("DefaultLevel");
		if ( defaultLevel != null && defaultLevel.length() > 0 ) {
			try {
				level = Integer.parseInt( defaultLevel );
				// loggerName here is the last prefix tried, not necessarily the name that was
				// asked for.
				if ( log != null ) log.debug("Log Level to default="+level+" for logger '"+loggerName+"'.");
				return level;
			}
			catch (NumberFormatException e) {
				// Maybe "Warning" or "Disabled", Try it as property name and resolve it
				defaultLevel = properties.getProperty(defaultLevel.trim());
				try {
					level = Integer.parseInt( defaultLevel );
					if ( log != null ) log.debug("Log Level to default="+level+" for logger '"+loggerName+"'.");
					return level;
				}
				catch (NumberFormatException e1) {
					; // It is not recognized!
				}
			}
		}
		// Ultima solution!
		if ( log != null ) log.error("BUG! Default Log Level is not defined in 'logger.properties' file! Switch to DEBUG for all loggers!");
		else System.err.println("BUG! Default Log Level is not defined in 'logger.properties' file! Switch to DEBUG for all loggers!");
		// Used when neither a per-logger level nor DefaultLevel parses.
		return DEBUG;
	}
	
	/**
	 * Returns whether the callers are resolved for the specified logger, determined from the properties.
	 * Default value is "true".
	 * 
	 * @param loggerName
	 * @return
	 * @see LoggerWriter
	 * @see LoggerOld
	 */
	private static boolean getResolveCallers( String loggerName )
	{
		// Start with the logger and reduce
		int index;
		while ( loggerName.length() > 0 ) {
			// Per-logger keys carry the "ResolveCallers-" prefix and are shortened with the same
			// rules as the level lookup.
			String callersStr = properties.getProperty("ResolveCallers-"+loggerName);
			if ( callersStr != null && callersStr.length() > 0 ) {
				// Any non-empty value other than these words means false, so "1" counts as false
				// here.
				if ( "true".equalsIgnoreCase(callersStr) || "yes".equalsIgnoreCase(callersStr) || "y".equalsIgnoreCase(callersStr) || "on".equalsIgnoreCase(callersStr) ) {
					if ( log != null ) log.debug("Resolve Callers to TRUE for logger '"+loggerName+"'.");
					return true;
				}
				if ( log != null ) log.debug("Resolve Callers to FALSE for logger '"+loggerName+"'.");
				return false;
			}
			// Shorten the logger name
			index = loggerName.lastIndexOf('.');
			if ( index < 0 ) index = loggerName.lastIndexOf('/');
			if ( index < 0 ) index = loggerName.lastIndexOf('-');
			if ( index < 0 ) break;
			loggerName = loggerName.substring(0,index);
		}
		String defaultCallers = properties.getProperty("ResolveCallers");
		if ( defaultCallers != null && defaultCallers.length() > 0 ) {
			// The default key also accepts "1" as true.
			if ( "true".equalsIgnoreCase(defaultCallers) || "yes".equalsIgnoreCase(defaultCallers) || "y".equalsIgnoreCase(defaultCallers) || "1".equalsIgnoreCase(defaultCallers) || "on".equalsIgnoreCase(defaultCallers) ) {
				if ( log != null ) log.debug("Resolve Callers to default=TRUE for logger '"+loggerName+"'.");
				return true;
			}
			if ( log != null ) log.debug("Resolve Callers to default=FALSE for logger '"+loggerName+"'.");
			return false;
		}
		// Ultima solution!
		if ( log != null ) log.error("BUG! Default 'Resolve Callers' is not defined in 'logger.properties' file! Switch to TRUE for all loggers!");
		else System.err.println("BUG! Default 'Resolve Callers' is not defined in 'logger.properties' file! Switch to TRUE for all loggers!");
		// Caller resolving is on when nothing is configured.
		return true;
	}
	
	/**
	 * Returns the unique/shared logger for the specified logger name/category.
	 * 
	 * @param loggerName The name of the desired-logger.
	 * @return Returns the instance of the logger. It returns null only if
	 *         the loggerName is null or empty string.
	 */
	public static synchronized LoggerOld getLogger( String loggerName )
	{
		// Names are trimmed before lookup, so " a " and "a" share one cached instance.
		if ( loggerName == null ) return null;
		loggerName = loggerName.trim();
		if ( loggerName.length() == 0 ) return null;
		LoggerOld logger = (LoggerOld)loggers.get(loggerName);
		if ( logger != null ) return logger;
		// Created once per name and cached. Later property changes do not affect loggers that
		// already exist.
		logger = new LoggerOld( loggerName, getLogLevel(loggerName), getResolveCallers(loggerName) );
		loggers.put( loggerName, logger );
		return logger;
	}
	
	/**
	 * Returns the unique/shared logger named after the specified class.
	 * 
	 * @param loggerClass The class whose name is the logger name/category.
	 * @return Returns the instance of the logger.
	 */
	public static LoggerOld getLogger( Class loggerClass )
	{
		return getLogger( loggerClass.getName() );
	}
	
	/**
	 * Set the log level of the logger. All further logging requests depends on changed log level.
	 * 
	 * @param logLevel
	 */
	public synchronized void setLogLevel( int logLevel )
	{
		// Out-of-range levels are clamped. For example, 9 becomes FULLDEBUG and -1 becomes
		// DISABLED.
		if ( logLevel > FULLDEBUG ) logLevel = FULLDEBUG;
		else if ( logLevel < DISABLED ) logLevel = DISABLED;
		fullEnabled = false;
		debugEnabled = false;
		assertEnabled = false;
		infoEnabled = false;
		errorEnabled = false;
		fatalEnabled = false;
		// The cases fall through on purpose, so each level enables itself and every lower one. For
		// example, INFO (3) enables info, error and fatal. DISABLED matches no case, so all flags
		// stay false.
		switch ( logLevel ) {
			case FULLDEBUG:  fullEnabled = true;
			case DEBUG:      debugEnabled = true;
			case ASSERT:     assertEnabled = true;
			case INFO:       infoEnabled = true;
			case ERROR:      errorEnabled = true;
			case FATAL:      fatalEnabled = true;
		}
	}
	
	/**
	 * Returns the name of the logger.
	 * @return
	 */
	public String getLoggerName()
	{
		return this.loggerName;
	}
	
	/**
	 * Resolves the caller stack entry at specified level. The call stack index at
	 * site of call is {@link #getCaller(int) getCaller(1)}, the call-index
	 * at site of log call is {@link #getCaller(int) getCaller(2)} , etc.
	 * 
	 * @param level The appropriate call index
	 * @return The StackTrace element of the desired stack level
	 */
	private StackTraceElement getCaller( int level )
	{
		// The exception is thrown only to capture the current stack. Index 0 is getCaller itself,
		// 1 is the logging method, and 2 is the code that called it.
		try { throw new NullPointerException(); }
		catch ( NullPointerException npe ) {
			StackTraceElement[] callStack = npe.getStackTrace();
			// Returns null when the stack is too short or unavailable, so writers must accept a
			// null caller.
			if ( callStack == null || level >= callStack.length ) return null;
			return callStack[level];
		}
	}
	
	/**
	 * Returns true if log level is {@link #FULLDEBUG debug} or higher.
	 * 
	 * @return
	 */
	public boolean isFullDebugEnabled()
	{
		return fullEnabled;
	}
	
	/**
	 * Dispatch the logged message to appropriate writer with log level {@link #FULLDEBUG FULLDEBUG}.
	 * 
	 * @param o The message to log.
	 */
	public void full( Object o )
	{
		if ( ! fullEnabled ) return;
		// Every logger shares one writer, so locking it keeps output from different loggers and
		// threads from interleaving.
		synchronized ( logWriter ) {
			if ( resolveCallers ) {
				// Index 2 is correct only because getCaller is called directly from this method.
				// Adding a wrapper layer would shift the index.
				logWriter.log( FULLDEBUG, this, getCaller(2), o );
			}
			else {
				logWriter.log( FULLDEBUG, this, null, o );
			}
		}
	}
	
	/**
	 * Dispatch the logged message to appropriate writer with log level {@link #FULLDEBUG FULLDEBUG}
	 * and throwable to log.
	 * 
	 * @param o The message to log.
	 * @param e The throwable to log.
	 */
	public void full( Object o, Throwable e )
	{
		if ( ! fullEnabled ) return;
		synchronized ( logWriter ) {
			if ( resolveCallers ) {
				logWriter.log( FULLDEBUG, this, getCaller(2), o, e );
			}
			else {
				logWriter.log( FULLDEBUG, this, null, o, e );
			}
		}
	}
	
	/**
	 * Returns true if log level is {@link #DEBUG debug} or higher.
	 * 
	 * @return
	 */
	public boolean isDebugEnabled()
	{
		return debugEnabled;
	}
	
	/**
	 * Dispatch the logged message to appropriate writer with log level {@link #DEBUG DEBUG}.
	 * 
	 * @param o The message to log.
	 */
	public void debug( Object o )
	{
		if ( ! debugEnabled ) return;
		synchronized ( logWriter ) {
			if ( resolveCallers ) {
				logWriter.log( DEBUG, this, getCaller(2), o );
			}
			else {
				logWriter.log( DEBUG, this, null, o );
			}
		}
	}
	
	/**
	 * Dispatch the logged message to appropriate writer with log level {@link #DEBUG DEBUG}
	 * and throwable to log.
	 * 
	 * @param o The message to log.
	 * @param e The throwable to log.
	 */
	public void debug( Object o, Throwable e )
	{
		if ( ! debugEnabled ) return;
		synchronized ( logWriter ) {
			if ( resolveCallers ) {
				logWriter.log( DEBUG, this, getCaller(2), o, e );
			}
			else {
				logWriter.log( DEBUG, this, null, o, e );
			}
		}
	}
	
	/**
	 * Returns true if log level is {@link #ASSERT ASSERT} or higher.
	 * 
	 * @return
	 */
	public boolean isAssertEnabled()
	{
		return assertEnabled;
	}
	
	/**
	 * Log the assert failure message with log level {@link #ASSERT ASSERT}.
	 *
	 * @param condition The condition to check.
	 * @param o The message to log if condition is false.
	 */
	public void logAssert( boolean condition, Object o )
	{
		if ( ! assertEnabled ) return;
		// Only a false condition is logged.
		if ( condition ) return;
		synchronized ( logWriter ) {
			if ( resolveCallers ) {
				logWriter.log( ASSERT, this, getCaller(2), o );
			}
			else {
				logWriter.log( ASSERT, this, null, o );
			}
		}
	}
	
	/**
	 * Log the assert failure message with log level {@link #ASSERT ASSERT}
	 * and throwable to log, if the condition is not true (e.g. false).
	 *
	 * @param condition The condition to check.
	 * @param o The message to log if condition is false.
	 * @param e The throwable to log if condition is false.
	 */
	public void logAssert( boolean condition, Object o, Throwable e )
	{
		if ( ! assertEnabled ) return;
		if ( condition ) return;
		synchronized ( logWriter ) {
			if ( resolveCallers ) {
				logWriter.log( ASSERT, this, getCaller(2), o, e );
			}
			else {
				logWriter.log( ASSERT, this, null, o, e );
			}
		}
	}
	
	/**
	 * Returns true if log level is {@link #INFO INFO} or higher.
	 * @return
	 */
	public boolean isInfoEnabled()
	{
		return infoEnabled;
	}
	
	/**
	 * Dispatch the logged message to appropriate writer with log level {@link #INFO INFO}.
	 * 
	 * @param o The message to log.
	 */
	public void info( Object o )
	{
		if ( ! infoEnabled ) return;
		synchronized ( logWriter ) {
			if ( resolveCallers ) {
				logWriter.log( INFO, this, getCaller(2), o );
			}
			else {
				logWriter.log( INFO, this, null, o );
			}
		}
	}
	
	/**
	 * Dispatch the logged message to appropriate writer with log level {@link #INFO INFO}
	 * and throwable to log.
	 * 
	 * @param o The message to log.
	 * @param e The throwable to log.
	 */
	public void info( Object o, Throwable e )
	{
		if ( ! infoEnabled ) return;
		synchronized ( logWriter ) {
			if ( resolveCallers ) {
				logWriter.log( INFO, this, getCaller(2), o, e );
			}
			else {
				logWriter.log( INFO, this, null, o, e );
			}
		}
	}
	
	/**
	 * Dispatch the logged error message to appropriate writer with log level {@link #ERROR ERROR}.
	 * 
	 * @param o The message to log.
	 */
	public void error( Object o )
	{
		if ( ! errorEnabled ) return;
		synchronized ( logWriter ) {
			if ( resolveCallers ) {
				logWriter.log( ERROR, this, getCaller(2), o );
			}
			else {
				logWriter.log( ERROR, this, null, o );
			}
		}
	}
	
	/**
	 * Dispatch the logged error message to appropriate writer with log level {@link #ERROR ERROR}
	 * and throwable to log.
	 * 
	 * @param o The message to log.
	 * @param e The throwable to log.
	 */
	public void error( Object o, Throwable e )
	{
		if ( ! errorEnabled ) return;
		synchronized ( logWriter ) {
			if ( resolveCallers ) {
				logWriter.log( ERROR, this, getCaller(2), o, e );
			}
			else {
				logWriter.log( ERROR, this, null, o, e );
			}
		}
	}
	
	/**
	 * Dispatch the logged warning to appropriate writer with log level {@link #ERROR ERROR}:
	 * strange, but handled by the code in execution context.
	 * 
	 * @param o The message to log.
	 */
	public void warn( Object o )
	{
		if ( ! errorEnabled ) return;
		synchronized ( logWriter ) {
			logWriter.log( ERROR, this, resolveCallers ? getCaller(2) : null, o );
		}
	}
	
	/**
	 * Dispatch the logged warning to appropriate writer with log level {@link #ERROR ERROR}
	 * and throwable to log.
	 * 
	 * @param o The message to log.
	 * @param e The throwable to log.
	 */
	public void warn( Object o, Throwable e )
	{
		if ( ! errorEnabled ) return;
		synchronized ( logWriter ) {
			logWriter.log( ERROR, this, resolveCallers ? getCaller(2) : null, o, e );
		}
	}
	
	/**
	 * Dispatch the logged fatal error message to appropriate writer with log level {@link #FATAL FATAL}.
	 * 
	 * @param o The message to log.
	 */
	public void fatal( Object o )
	{
		if ( ! fatalEnabled ) return;
		synchronized ( logWriter ) {
			if ( resolveCallers ) {
				logWriter.log( FATAL, this, getCaller(2), o );
			}
			else {
				logWriter.log( FATAL, this, null, o );
			}
		}
	}
	
	/**
	 * Dispatch the logged fatal error message to appropriate writer with log level {@link #FATAL FATAL}
	 * and throwable to log.
	 * 
	 * @param o The message to log.
	 * @param e The throwable to log.
	 */
	public void fatal( Object o, Throwable e )
	{
		if ( ! fatalEnabled ) return;
		synchronized ( logWriter ) {
			if ( resolveCallers ) {
				logWriter.log( FATAL, this, getCaller(2), o, e );
			}
			else {
				logWriter.log( FATAL, this, null, o, e );
			}
		}
	}
}
