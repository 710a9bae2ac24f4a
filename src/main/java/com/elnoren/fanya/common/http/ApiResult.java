/*
 * Holds a call outcome as a flag, default false, and a message.
 */
package com.elnoren.fanya.common.http;

public class ApiResult{
	public boolean status = false;
	public String msg;

}
