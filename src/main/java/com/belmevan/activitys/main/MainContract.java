/*
 * Declares the view, presenter and model types that SBaseActivity is parameterised with for the
 * main screen; MainView adds tab selection and an IM tag update, and MainPresenter's onStart does
 * no work.
 */
package com.belmevan.activitys.main;

import com.belmevan.sbase.BaseAbsModel;
import com.belmevan.sbase.BasePresenter;
import com.belmevan.sbase.IBaseView;

public interface MainContract {
    interface MainView extends IBaseView{
        void updateIMTag(int tag);
        void selectItemNav(int pos);
    }

    public abstract class MainPresenter extends BasePresenter<MainModle, MainView> {
        @Override
        public void onStart() {
        }
    }

    abstract class MainModle extends BaseAbsModel {
    }
}
