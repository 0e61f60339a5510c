/*
 * Reply carrying a string code, a message and a boolean result.
 */
package com.belmevan.beans;

public class SetingJson
{
	public String code;
	public String msg;
	public boolean result;
}
