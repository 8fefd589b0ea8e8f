/*
 * Receives EverhubConfig values as an RxJava observer, but every callback has an empty body, so
 * subscription, values, errors and completion are all ignored.
 */
package com.obnevio.discoveryinxiang;

import com.obnevio.discoveryinxiang.model.EverhubConfig;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

class EverhubConfigObserver implements Observer<EverhubConfig> {



    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(EverhubConfig everhubConfig) {

    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onComplete() {

    }
}
