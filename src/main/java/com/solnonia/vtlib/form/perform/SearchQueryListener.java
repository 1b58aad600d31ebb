/*
 * Sends every query change and every submit to the fragment's applyFilter, so the list filters as
 * the user types; returning false leaves SearchView to do its default handling.
 */
package com.solnonia.vtlib.form.perform;

import androidx.appcompat.widget.SearchView;

import kotlin.jvm.internal.Intrinsics;

public final class SearchQueryListener implements SearchView.OnQueryTextListener {
    final DvirAreaFragment fragment;

    @Override
    public boolean onQueryTextSubmit(String query) {
        Intrinsics.checkParameterIsNotNull(query, "query");
        DvirAreaFragment.applyFilter(this.fragment, query);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        Intrinsics.checkParameterIsNotNull(query, "query");
        DvirAreaFragment.applyFilter(this.fragment, query);
        return false;
    }

    SearchQueryListener(DvirAreaFragment dvirAreaFragment) {
        this.fragment = dvirAreaFragment;
    }
}
