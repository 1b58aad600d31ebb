/*
 * Hosts the preference header fragment in a placeholder container and swaps in the fragment that a
 * chosen header names. Each swapped-in fragment is pushed on the back stack, so the up item and
 * back can return to the headers.
 */
package com.solnonia.vtlib.preferences;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import app.IdRes;
import app.LayoutRes;

import com.solnonia.vtlib.util.BaseActivity;

import kotlin.jvm.internal.Intrinsics;

public final class AppPreferencesActivity extends BaseActivity implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

        @Override
        protected void onCreate(Bundle bundle) {
            super.onCreate(bundle);
            setContentView(LayoutRes.activity_app_preferences);
            // After recreation the fragment manager restores the fragment already in the
            // container, so a new one is added only when the container is empty; without this
            // check two would stack.
            if (getSupportFragmentManager().findFragmentById(IdRes.fragmentPlaceholder) == null) {
                AppPreferenceFragment fragment = new AppPreferenceFragment();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(IdRes.fragmentPlaceholder, (Fragment) fragment);
                transaction.commit();
            }
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem menuItem) {
            Intrinsics.checkParameterIsNotNull(menuItem, "item");
            // Only this one item id is handled here. With an empty back stack the default handling
            // runs, so on the header list the item is not consumed.
            if (menuItem.getItemId() != 16908332) {
                return super.onOptionsItemSelected(menuItem);
            }
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            Intrinsics.checkExpressionValueIsNotNull(supportFragmentManager, "supportFragmentManager");
            if (supportFragmentManager.getBackStackEntryCount() <= 0) {
                return super.onOptionsItemSelected(menuItem);
            }
            getSupportFragmentManager().popBackStack();
            return true;
        }

        @Override
        public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference preference) {
            Intrinsics.checkParameterIsNotNull(caller, "caller");
            Intrinsics.checkParameterIsNotNull(preference, "pref");
            // The class name comes from the header's fragment attribute; replace plus
            // addToBackStack lets back or up return to the header list.
            Fragment fragment = Fragment.instantiate(this, preference.getFragment());
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(IdRes.fragmentPlaceholder, fragment);
            transaction.addToBackStack((String) null);
            transaction.commit();
            return true;
        }

}
