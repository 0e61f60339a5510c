/*
 * Empty concrete model for the third tab, adding nothing.
 */
package com.belmevan.activitys.main.fragments.navtab3;

public class NavTab3ModleImpl extends NavTab3Contract.NavTab3Modle {
}
