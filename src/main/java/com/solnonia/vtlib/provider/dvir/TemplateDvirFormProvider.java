/*
 * Points the sync and listing hooks at template forms. The userId argument is ignored in every
 * hook, so all users see the same templates. getActiveByUser returns every template that is not
 * marked DELETING and has no deleted_at.
 */
package com.solnonia.vtlib.provider.dvir;

import android.content.Context;

import com.solnonia.vtlib.model.impl.DvirForm;

import java.util.List;

public final class TemplateDvirFormProvider extends DvirFormProvider {

    public TemplateDvirFormProvider(Context context, DvirAreaProvider dvirAreaDbHelper, DvirFormMediaDbHelper dvirFormMediaDbHelper) {
        super(context, dvirAreaDbHelper, dvirFormMediaDbHelper);
    }

    @Override
    public List<DvirForm> getDirtyNew(Long userId) {
        return getNewForms(null, true);
    }

    @Override
    public List<DvirForm> getActiveByUser(long userId) {
        return getActiveTemplates();
    }

    @Override
    public List<DvirForm> getDirtyUpdates(Long userId) {
        return getServerForms(null, true);
    }

    @Override
    public List<DvirForm> getDeleted(Long userId) {
        return getDeletingForms(null, true);
    }
}
