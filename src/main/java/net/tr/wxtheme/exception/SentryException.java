/*
 * Checked exception that can carry an integer status code; the constructors that take no code
 * leave it at -1, so callers can tell an unset code from a supplied one.
 */
package net.tr.wxtheme.exception;

public class SentryException extends Exception
{
	private static final long serialVersionUID = 1L;

	private int statusCode = -1;

	public SentryException(Exception e)
	{
		super(e);
	}

	public SentryException(String msg)
	{
		super(msg);
	}

	public SentryException(String msg, int statusCode)
	{
		super(msg);
		this.statusCode = statusCode;
	}

	public SentryException(String msg, Exception e)
	{
		super(msg, e);
	}

	public SentryException(String msg, Exception e, int statusCode)
	{
		super(msg, e);
		this.statusCode = statusCode;
	}

	public int getStatusCode()
	{
		return this.statusCode;
	}
}
