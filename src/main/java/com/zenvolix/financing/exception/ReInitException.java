/*
 * Checked exception with no message or cause, used to signal repeated initialization.
 */
package com.zenvolix.financing.exception;

/**
 * 多次初始化时的异常。
 *
 */
public class ReInitException extends Exception
{

	/**
	 * 构造方法
	 */
	public ReInitException()
	{
		super();
	}

}
