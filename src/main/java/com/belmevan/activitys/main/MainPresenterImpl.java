/*
 * Concrete presenter for the main screen; inherits MainContract.MainPresenter unchanged.
 */
package com.belmevan.activitys.main;

public class MainPresenterImpl extends MainContract.MainPresenter {
}
