/*
 * Carries a numeric error code and a detail object, either a Throwable or any other value.
 * toString builds "ISL", the code, the table message and the detail, except for code 3003, which
 * prints its detail alone. wrap gives callers one exception type without rewrapping one that
 * already is a ServiceException.
 */
package unnamed;

import java.util.Hashtable;

public class ServiceException extends Exception {
	
	public int errorCode;
	public Object detail;
	
	private static Hashtable messages = null;

	static {
		messages = new Hashtable();
		messages.put(new Integer(3002),"Service unavailable, please try later");
	}

	/**
	 * Code 3001 is used when no code is given.
	 */
	public ServiceException(Object detail) {
		this(3001,detail);
	}
		
	public ServiceException(int errorCode, Object detail) {
		this.errorCode = errorCode;
		this.detail = detail;
	}
	
	private String lookupMessage() {
		String message = (String)messages.get(new Integer(errorCode));
		if (message == null) {
			message = "";
		}
		return message;
	}
	
	/**
	 * Returns the table message for the code, which is empty for codes with no entry.
	 */
	public String getMessage() {
		String s = lookupMessage();
		if (s == null) {
			s = (detail instanceof Throwable) ? ((Throwable)detail).getMessage() : detail.toString();
		}
		return s; 
	}
	
	public String toString() {
		if (errorCode == 3003) {
			return detail.toString();
		}
		StringBuffer bld = new StringBuffer(getCodePrefix() + errorCode);
		bld.append(" " + lookupMessage());
		if (detail != null) {
			if (detail instanceof Throwable) {
				bld.append(describeCause());
			} else {
				bld.append(", " + detail.toString());
			}
		}
		return bld.toString();
	}

	public final String describeCause() {
		return ", (Cause:\n" + (Throwable)detail + ")";
	}

	public String getCodePrefix() {
		return "ISL";
	}

	/**
	 * An existing ServiceException is returned as it is, keeping its own code, and the errorCode
	 * given here is ignored. Any other Throwable has its stack trace printed and is wrapped with
	 * the given code.
	 */
	public static ServiceException wrap(int errorCode, Throwable exc) {
		ServiceException ret = null;
		if (exc instanceof ServiceException) {
			ret = (ServiceException)exc;
		} else {
			exc.printStackTrace();
			ret = new ServiceException(errorCode,exc);
		}
		return ret;
	}
		
}
