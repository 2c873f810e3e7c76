/*
 * Formats each log record as one line on standard output: a timestamp, the caller text padded or
 * cut to a fixed width, the level name, and the message. The variant that takes a Throwable also
 * appends the exception message and its top stack frame. When the logger reports full debug as
 * enabled, it also prints the full stack trace and any cause's trace. All instances share static
 * state: the level-name table, a single date formatter, the caller width, and a padding string
 * that the first constructor builds once.
 */
package com.welrator.logger.spi;

import com.welrator.logger.LoggerOld;
import com.welrator.logger.LoggerWriter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class DefaultLoggerWriter implements LoggerWriter {
    /**
     * Indexed directly by the level argument, so index 0 is "Disabled", and a level outside 0..6
     * throws ArrayIndexOutOfBoundsException. " INFO" has a leading space so every name is five
     * characters wide.
     */
    protected static String[] levelNames ={"Disabled","FATAL", "ERROR", " INFO", "ASSRT", "DEBUG", "FULLD"};
    protected static SimpleDateFormat dateFormatter =new SimpleDateFormat("dd/MM/yy HH:mm:ss.SSS");
    protected static int maxCallerSize = 45;
    /**
     * Holds maxCallerSize spaces once an instance exists; log() takes its padding from it, so it
     * relies on a constructor having run first.
     */
    protected static String emptyString = null;

    public DefaultLoggerWriter(){
    // Only the first construction fills the padding; later instances reuse the same static string.
    if (emptyString == null){
       StringBuilder buf = new StringBuilder();
       for (int i = 0; i < maxCallerSize; i++)
         buf.append(' ');
       emptyString = buf.toString();
       } //if (emptyString...
    }

    @Override
    public synchronized void init(Properties properties){
    }

    public void log(int level, LoggerOld logger, StackTraceElement caller, Object o){
    StringBuilder buf = new StringBuilder();
    buf.append(dateFormatter.format(new Date(System.currentTimeMillis())));
    buf.append(' ');
    String callerStr = null;
    if (caller != null)
      callerStr = caller.toString();
    else
      callerStr = logger.getLoggerName();
    // Caller text is kept at exactly 45 characters. A 50-character string keeps its last 45
    // characters and drops the leading package part. A 30-character string gets 15 spaces in
    // front, so it is right-aligned.
    if (callerStr.length() > maxCallerSize)
      buf.append(callerStr.substring(callerStr.length() - maxCallerSize, callerStr.length()));
    else {
      buf.append(emptyString.substring(0, maxCallerSize - callerStr.length()));
      buf.append(callerStr);
      } //else...
    buf.append(' ');
    buf.append(levelNames[level]);
    buf.append(' ');
    buf.append(o);
    System.out.println(buf.toString());
    } //method log(...)

    public void log(int level, LoggerOld logger, StackTraceElement caller, Object o, Throwable e){
    StringBuilder buf = new StringBuilder();
    buf.append(dateFormatter.format(new Date(System.currentTimeMillis())));
    buf.append(' ');
    String callerStr = null;
    if (caller != null)
      callerStr = caller.toString();
    else
      callerStr = logger.getLoggerName();
    if (callerStr.length() > maxCallerSize)
      buf.append(callerStr.substring(callerStr.length() - maxCallerSize, callerStr.length()));
    else {
      buf.append(emptyString.substring(0, maxCallerSize - callerStr.length()));
      buf.append(callerStr);
      } //else...
    buf.append(' ');
    buf.append(levelNames[level]);
    buf.append(' ');
    buf.append(o);
    // With a null Throwable the line ends with " (With Exception: 'null')". Otherwise it shows the
    // message, then the first stack frame, or "Unknown" when the trace is empty.
    buf.append(" (With Exception: '");
    if (e != null){
      buf.append(e.getMessage());
      buf.append("' thrown from ");
      if ((e.getStackTrace() != null) && (e.getStackTrace().length>0))
        buf.append(e.getStackTrace()[0].toString());
      else
        buf.append("Unknown");
      } //if...
    else
      buf.append("null'");
    buf.append(")");
    System.out.println(buf.toString());
    // The full trace goes to the same stream as the summary line, right after it, and only when
    // full debug is on.
    if (logger.isFullDebugEnabled() && (e != null)){
      e.printStackTrace(System.out);
      if (e.getCause() != null){
        System.out.println("With Cause:");
        e.getCause().printStackTrace(System.out);
        } //if...
      } //if (logger.isFullDebugEnabled() && (e != null))...
    } //method log(...)

} //class DefaultLoggerWriter
