/*
 * Gathers the asset ids for the fragment's current daily and loads the user's DVIRs for them.
 */
package com.solnonia.drivertraq.dvir;

import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.IModel;
import com.solnonia.vtlib.model.impl.Dvir;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

import org.joda.time.DateTime;

final class DvirListCallable implements Callable<List<? extends Dvir>> {
    final SelectDvirFormFragment fragment;

    DvirListCallable(SelectDvirFormFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final List<Dvir> call() {
        ArrayList<Long> ids = new ArrayList<>();
        IModel trailer = SelectDvirFormFragment.getAsset(this.fragment);
        // The fragment's own asset is optional. When it is null, only the daily's assets are
        // searched.
        if (trailer != null) {
            ids.add(Long.valueOf(trailer.getId()));
        }
        Iterable assets = SelectDvirFormFragment.getDaily(this.fragment).getAssets();
        // The initial capacity is the assets' size when they form a Collection, and 10 otherwise.
        Collection assetIds = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(assets, 10));
        for (Object asset : assets) {
            assetIds.add(((IAsset) asset).getId());
        }
        ids.addAll(assetIds);
        // The search window runs from the daily's signed date to its signed time. An id can appear
        // twice if the fragment's asset is also one of the daily's assets.
        DateTime startTime = SelectDvirFormFragment.getDaily(this.fragment).getSignedDate();
        DateTime endTime = SelectDvirFormFragment.getDaily(this.fragment).getSignedTime();
        return this.fragment.getDvirUtil().getDvirs(ids, this.fragment.getUserServerId(), startTime, endTime);
    }
}
