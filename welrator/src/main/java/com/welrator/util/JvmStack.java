package com.welrator.util;

/**
 * Formats entries of the current thread's stack trace.
 */
public class JvmStack {
	private JvmStack() { 
	}
	
	/**
	 * returns caller line details info
	 * @param number of levels to skip java stack. 1 means this method
	 * @return string - "<file-name:line-number-method>"
	 */
	public static String getCaller(int level) {
		try{
			// Throwing and catching gets a stack trace whose element 0 is this method itself.
			throw new NullPointerException();
		}catch (NullPointerException npe) {
			StackTraceElement[] stack = npe.getStackTrace();
			// A level past the end of the stack gives "<unknown>" rather than an exception.
			if (level<stack.length) return "<"+stack[level].getFileName()+":"+stack[level].getLineNumber()+"-"+stack[level].getMethodName()+">";
			return "<unknown>";
		}
	}

	/**
	 * returns call stack of caller methods
	 * @param number of levels to skip java stack. 1 means this method
	 * @return string - "<file-name:line-number-method;...>"
	 */
	public static String getCallers(int level) {
		try{
			throw new NullPointerException();
		}catch (NullPointerException npe) {
			StackTraceElement[] stack = npe.getStackTrace();
			if (level<stack.length) {
				StringBuilder sb = new StringBuilder("<");
				for (;level<stack.length; level++) {
					sb.append(stack[level].getFileName());
					sb.append(":");
					sb.append(stack[level].getLineNumber());
					sb.append("-");
					sb.append(stack[level].getMethodName());
					// Entries are separated by ';', with no separator after the last one.
					if ((level+1)<stack.length) sb.append(';');
				}
				sb.append(">");
				return sb.toString();
			}
			return "<unknown>";
		}
	}

	public static String getCaller() { 
		// Level 3 skips this method, getCaller(int) and the direct caller, so it points at the
		// caller's caller.
		return getCaller(3); 
	}
	public static String getCallers() { 
		return getCallers(3); 
	}
}
