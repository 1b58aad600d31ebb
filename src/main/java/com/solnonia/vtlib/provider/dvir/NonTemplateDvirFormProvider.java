/*
 * Points the sync and listing hooks at non-template forms. The caller's userId is passed through,
 * so new, updated and deleted forms can be filtered per user when the table has user_id.
 * getActiveByUser returns only that user's forms that are not marked DELETING.
 */
package com.solnonia.vtlib.provider.dvir;

import android.content.Context;

import com.solnonia.vtlib.model.impl.DvirForm;

import java.util.List;

public final class NonTemplateDvirFormProvider extends DvirFormProvider {

    public NonTemplateDvirFormProvider(Context context, DvirAreaProvider dvirAreaDbHelper, DvirFormMediaDbHelper dvirFormMediaDbHelper) {
        super(context, dvirAreaDbHelper, dvirFormMediaDbHelper);
    }

    @Override
    public List<DvirForm> getDirtyNew(Long userId) {
        return getNewForms(userId, false);
    }

    @Override
    public List<DvirForm> getActiveByUser(long userId) {
        return getUserForms(userId);
    }

    @Override
    public List<DvirForm> getDirtyUpdates(Long userId) {
        return getServerForms(userId, false);
    }

    @Override
    public List<DvirForm> getDeleted(Long userId) {
        return getDeletingForms(userId, false);
    }
}
