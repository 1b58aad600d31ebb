/*
 * Hosts a ManageDvirFragment for the DVIR id passed in the intent extra "dvirId", which defaults
 * to 0 when the extra is missing. The toolbar home button acts like back.
 */
package com.solnonia.vtlib.form.edit;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import com.solnonia.vtlib.util.VtActivity;

@Deprecated
public class ManageDvirActivity extends VtActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Adds the fragment only when the content container is empty, so re-creation does not
        // stack a second copy on top of the one the fragment manager restores.
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
            long dvirId = getIntent().getLongExtra("dvirId", 0);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(android.R.id.content, ManageDvirFragment.newInstance(dvirId));
            fragmentTransaction.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // No break follows, so after onBackPressed the item is still passed to the superclass.
            case android.R.id.home:
                onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
