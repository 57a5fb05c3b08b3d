package com.elletro.android.linkup.http;

/**
 * The outcome of one HTTP request: the reply text, null when the request timed out, or the
 * exception that stopped it.
 */
public class PostResult
{
	private String msg;
	private Exception exception;

	/**
	 * Both values are stored as given; either may be null.
	 */
	public PostResult(final String msg, final Exception e)
	{
		this.msg = msg;
		this.exception = e;
	}

	public String getMsg()
	{
		return msg;
	}

	public Exception getException()
	{
		return exception;
	}
}
