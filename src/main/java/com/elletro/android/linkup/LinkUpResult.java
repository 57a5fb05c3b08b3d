/*
 * Holds how a run ended: either a device result with its result code, or an error code with a
 * message and an optional exception. Fields are set only by the constructors.
 */
package com.elletro.android.linkup;

import com.elletro.android.linkup.json.ResultJSON;

public class LinkUpResult
{

	private int 		state;
	private int 		resultCode;
	private ResultJSON 	result;
	private int 		errorCode;
	private String 		errorMsg;
	private Exception 	ex;

	public int getState()
	{
		return state;
	}

	public ResultJSON getResult()
	{
		return result;
	}

	public int getResultCode()
	{
		return resultCode;
	}

	public int getErrorCode()
	{
		return errorCode;
	}

	public String getErrorMsg()
	{
		return errorMsg;
	}

	public Exception getEx()
	{
		return ex;
	}

	/**
	 * Success form: errorCode stays 0, and errorMsg and ex stay null.
	 */
	public LinkUpResult(int state, int resultCode, ResultJSON res)
	{
		this.result = res;
		this.state = state;
		this.resultCode = resultCode;
	}

	/**
	 * Error form without an exception: ex and result stay null, and resultCode stays 0.
	 */
	public LinkUpResult(int state, int errorCode, String errorMsg)
	{
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
		this.state = state;
	}

	public LinkUpResult(int state, int errorCode, String errorMsg, Exception ex)
	{
		this.errorMsg = errorMsg;
		this.errorCode = errorCode;
		this.ex = ex;
		this.state = state;
	}
}
