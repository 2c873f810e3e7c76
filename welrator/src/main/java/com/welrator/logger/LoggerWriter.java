package com.welrator.logger;

import java.util.Properties;

/**
 * Single shared sink for all LoggerOld instances. It is created by class name through a
 * no-argument constructor, so implementations need a public one.
 */
public interface LoggerWriter
{
	/**
	 * Initializes writer with given logger properties.
	 * 
	 * @param props the source properties
	 */
	public void init( Properties props );
	
	/**
	 * Writes logger frame into the log storage of the writer. The StackTraceElement caller
	 * is null if caller resolving is disabled for the logger.
	 * 
	 * @param logLevel The loglevel of the frame
	 * @param logger The logger object which created the frame
	 * @param caller The StackTrace element of the caller from the context of the logger. Can be null!
	 * @param o The object to log. It can be a String, an object which uses the toString()
	 *          method to consume details of the object, an Exception or any other object.
	 */
	public void log( int logLevel, LoggerOld logger, StackTraceElement caller, Object o );
	
	/**
	 * Writes logger frame into the log storage of the writer. The StackTraceElement caller
	 * is null if caller resolving is disabled for the logger.
	 * 
	 * @param logLevel The loglevel of the frame
	 * @param logger The logger object which created the frame
	 * @param caller The StackTrace element of the caller from the context of the logger. Can be null!
	 * @param o The object to log. It can be a String, an object which uses the toString()
	 *          method to consume details of the object, an Exception or any other object.
	 * @param e A Throwable object as the second argument.
	 */
	public void log( int logLevel, LoggerOld logger, StackTraceElement caller, Object o, Throwable e );
}
