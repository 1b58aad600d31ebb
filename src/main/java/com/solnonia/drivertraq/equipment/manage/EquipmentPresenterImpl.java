/*
 * Presenter for the equipment list. It loads the session's assets off the main thread and feeds
 * them to an EquipmentListView. It also opens the add and edit dialogs on the view's fragment
 * manager and marks assets deleted. The constructor registers a content observer on the account
 * property table. release undoes that registration and disposes any running load;
 * EquipmentFragment calls it in onDestroy. The static accessors give helper classes in the package
 * the presenter's utility, session and list.
 */
package com.solnonia.drivertraq.equipment.manage;

import android.content.ContentResolver;
import android.os.Handler;
import android.util.Log;

import androidx.fragment.app.Fragment;

import app.equipment.AddOrEditEquipmentDialog;
import app.request.ServerRequestType;
import app.rx.SchedulerProvider;

import com.solnonia.hos.model.IAsset;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.provider.VtContract;
import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager;
import com.solnonia.vtlib.util.EquipmentUtil;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Loads the session's equipment for the list screen, opens the add and edit dialogs and deletes
 * equipment. The list reloads when the account properties change.
 */
public final class EquipmentPresenterImpl implements EquipmentManageView {
    private static final String TAG = "EquipmentPresenterImpl";

    private final EquipmentListView view;
    private final ContentResolver contentResolver;
    private final EquipmentUtil equipmentUtil;
    /**
     * Not final: setUserSession replaces the injected session, and deleteAsset's sync request uses
     * whichever session is current.
     */
    private IUserSession foregroundUserSession;
    private final SchedulerProvider schedulers;
    private final SyncRequestManager syncRequestManager;
    private final EquipmentContentObserver contentObserver;
    /**
     * The last loaded list. deleteAsset removes from it by equals.
     */
    private List<IAsset> equipments = new ArrayList<>();
    private Disposable disposable;

    public EquipmentPresenterImpl(EquipmentListView view, ContentResolver contentResolver, EquipmentUtil equipmentUtil,
                                  IUserSession foregroundUserSession, SchedulerProvider schedulers, SyncRequestManager syncRequestManager) {
        this.view = view;
        this.contentResolver = contentResolver;
        this.equipmentUtil = equipmentUtil;
        this.foregroundUserSession = foregroundUserSession;
        this.schedulers = schedulers;
        this.syncRequestManager = syncRequestManager;
        // new Handler() binds to the looper of the constructing thread, so the presenter must be
        // built on a thread that has one. The observer's callbacks run on that thread.
        this.contentObserver = new EquipmentContentObserver(this, new Handler());
        // With notifyForDescendants false, only changes announced on this exact URI reach the
        // observer, not changes on child URIs.
        contentResolver.registerContentObserver(VtContract.AccountPropertyTable.getUri(), false, contentObserver);
    }

    public static EquipmentUtil getEquipmentUtil(EquipmentPresenterImpl presenter) {
        return presenter.equipmentUtil;
    }

    public static IUserSession getForegroundUserSession(EquipmentPresenterImpl presenter) {
        return presenter.foregroundUserSession;
    }

    @SuppressWarnings("unchecked")
    public static void setEquipments(EquipmentPresenterImpl presenter, List<? extends IAsset> assets) {
        // The incoming list is copied, so later changes by the caller don't reach the presenter.
        presenter.equipments = new ArrayList<>(assets);
        presenter.view.showAssets(presenter.equipments);
        // Both branches end in view.refreshAssets, which picks the empty view from the adapter's
        // own count.
        if (presenter.equipments.isEmpty()) {
            presenter.showEmptyView();
        } else {
            presenter.hideEmptyView();
        }
    }

    @Override
    public void setUserSession(IUserSession userSession) {
        this.foregroundUserSession = userSession;
    }

    @Override
    public void showAssetList() {
        // A load still in flight is not started twice. Once the Single has delivered its value or
        // error, RxJava marks the subscription disposed, so the next call loads again.
        if (disposable != null && !disposable.isDisposed()) {
            return;
        }
        // The list is cleared and progress shown before the background work starts.
        showLoading();
        // The callable runs on the io scheduler, and the consumer runs on the main thread, where
        // it may touch views.
        disposable = Single.fromCallable(new AssetListCallable(this))
                .subscribeOn(schedulers.io())
                .observeOn(schedulers.mainThread())
                .subscribe(new AssetListConsumer<>(this), error -> showError(error.getMessage()));
    }

    @Override
    public void showLoading() {
        view.clearAssets();
    }

    @Override
    public void hideLoading() {
        view.refreshAssets();
    }

    @Override
    public void showError(String message) {
        // A null message logs as "null". hideLoading then ends the progress, and because the list
        // was cleared, the empty view shows.
        Log.e(TAG, "Equipment list failed: " + message);
        hideLoading();
    }

    @Override
    public void showEmptyView() {
        view.refreshAssets();
    }

    @Override
    public void hideEmptyView() {
        view.refreshAssets();
    }

    @Override
    public void showAddAsset() {
        // The view must be a Fragment attached to a fragment manager, or the cast or
        // requireFragmentManager throws.
        AddOrEditEquipmentDialog.Companion.createNew().show(((Fragment) view).requireFragmentManager(), "AddEquipment");
    }

    @Override
    public void editAsset(IAsset asset) {
        AddOrEditEquipmentDialog.Companion.createForEdit(asset.getId()).show(((Fragment) view).requireFragmentManager(), "EditEquipment");
    }

    @Override
    public void selectAsset(IAsset asset) {
        editAsset(asset);
    }

    /** Marks the asset deleted, saves it for the next sync and takes it off the list. */
    @Override
    public void deleteAsset(IAsset asset) {
        // The asset is kept and saved with a deletedAt time. The save comes before the sync
        // request and before the asset leaves the screen.
        asset.setDeletedAt(DateTime.now());
        equipmentUtil.updateTimestampAndSave(asset);
        syncRequestManager.requestAsset(ServerRequestType.INCREMENTAL_SYNC, foregroundUserSession);
        equipments.remove(asset);
        view.removeAsset(asset);
    }

    /** Stops the list load and the account property observer. */
    public void release() {
        // Does nothing to the load when none has started; the observer is unregistered in every
        // case.
        if (disposable != null) {
            disposable.dispose();
        }
        contentResolver.unregisterContentObserver(contentObserver);
    }
}
