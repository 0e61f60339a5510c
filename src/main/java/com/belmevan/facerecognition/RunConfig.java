/*
 * Keeps one public, non-final static int that any class can change.
 */
package com.belmevan.facerecognition;

public class RunConfig
{
    //传感器回调延时时间
    public static int SENSOR_CALLBACK_DELAY_TIME = 80;
}
