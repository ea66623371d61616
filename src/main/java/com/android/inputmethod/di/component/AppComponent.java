package com.android.inputmethod.di.component;

import com.android.inputmethod.latin.data.DataManager;

/**
 * Root dependency graph: exposes the single DataManager that child components reach through their
 * own providers instead of holding this component.
 */
public interface AppComponent {

    /*
    dataManager can be accessed by objects which depend on "appComponent", but they do not
    have access to AppComponent instance directly.
    But they do carry a reference to instance of DataManager which they get by "appComponent water
    * fall"
    eg: LatinIMEPresenter carries dataManager instance which it gets by dagger by declaring it in
    the constructor of the class => LatinIMEPresenter(DataManager dataManager)
     */
    DataManager getDataManager();
}
