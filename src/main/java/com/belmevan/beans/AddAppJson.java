/*
 * Reply to the add and remove app requests: a success flag plus a message.
 */
package com.belmevan.beans;

public class AddAppJson {
    public String code;
    public String msg;
    public boolean result;
}
