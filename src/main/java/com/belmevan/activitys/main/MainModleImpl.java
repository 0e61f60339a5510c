/*
 * Concrete model for the main screen; adds nothing to MainContract.MainModle.
 */
package com.belmevan.activitys.main;

public class MainModleImpl extends MainContract.MainModle {
}
