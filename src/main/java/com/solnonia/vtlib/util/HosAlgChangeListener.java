/*
 * When the HosAlg changes, runs a PrefsSyncCallable for it on the IO scheduler and hands its
 * result to a HasPendingRequestsConsumer on the Android main thread.
 */
package com.solnonia.vtlib.util;

import android.annotation.SuppressLint;

import com.solnonia.vtlib.model.IHosAlgorithm;
import com.solnonia.vtlib.model.OnHosAlgChangeListener;

import io.reactivex.android.schedulers.AndroidSchedulers;

public final class HosAlgChangeListener implements OnHosAlgChangeListener {
    final VtActivity host;

    HosAlgChangeListener(VtActivity host) {
        this.host = host;
    }

    @Override
    @SuppressLint({"CheckResult"})
    public void onHosAlgChanged(IHosAlgorithm hosAlg) {
        // The returned Disposable is not kept, hence the CheckResult suppression.
        io.reactivex.Observable.fromCallable(new PrefsSyncCallable(this, hosAlg)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new HasPendingRequestsConsumer(this));
    }
}
