/*
 * Presenter bound to a LatinIMEInterface view and built with a DataManager. It saves session words
 * through the DataManager once the base attachment check has run. It also wraps a given English
 * suggestion list in an Observable. Detaching the view disposes the local subscription if one is
 * held.
 */
package com.android.inputmethod.latin;

import com.android.inputmethod.latin.base.BasePresenter;
import com.android.inputmethod.latin.data.DataManager;
import com.android.inputmethod.latin.data.local.DBHelper;
import com.android.inputmethod.latin.utils.RxUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class LatinIMEPresenter extends BasePresenter<LatinIMEInterface> {

    private static final String TAG = "LatinIMEPresenter";
    private final DataManager mDataManager;

    //Disposables
    private Disposable mLocalDisposable, mSessionDisposable;
    private DBHelper database;

    public LatinIMEPresenter(DataManager dataManager) {
        mDataManager = dataManager;
    }
    
    @Override
    public void checkInterfaceAttached() {
        super.checkInterfaceAttached();
    }

    @Override
    public void detachInterface() {
        super.detachInterface();
        // Guarded because the disposable may still be null when detach runs.
        if (mLocalDisposable != null) {
            mLocalDisposable.dispose();
        }
    }

    public Observable<List<SuggestedWords.SuggestedWordInfo>> getEnglishSuggestedWords(
            final ArrayList<SuggestedWords.SuggestedWordInfo> suggestionsList) {
        // Nothing runs until subscription, and then each subscriber receives the same list
        // reference once, followed by completion.
        return Observable.create(new ObservableOnSubscribe<List<SuggestedWords.SuggestedWordInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<SuggestedWords.SuggestedWordInfo>> emitter) {
                emitter.onNext(suggestionsList);
                emitter.onComplete();
            }
        });
    }

    @Override
    public boolean isViewAttached() {
        return super.isViewAttached();
    }

    public void saveSessionWords(String nativeWord, String nativeWordAudioPath) {
        // Runs the base attachment check before any data is touched.
        checkInterfaceAttached();
        // Dispose of any existing session Disposable
        RxUtil.dispose(mSessionDisposable);
        mDataManager.saveSessionWords(nativeWord, nativeWordAudioPath);
    }

    public void setDatabase(DBHelper databaseHelper) {
        database = databaseHelper;
    }

    @Override
    public void attachInterface(LatinIMEInterface attachedClass) {
        super.attachInterface(attachedClass);
    }

    @Override
    public LatinIMEInterface getInterface() {
        return super.getInterface();
    }
}
