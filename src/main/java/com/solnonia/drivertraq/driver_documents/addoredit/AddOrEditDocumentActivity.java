/*
 * Hosts a DocumentEditFragment in the activity's content view. The fragment is built from three
 * intent extras: the media URI, the daily document id and the fuel-receipt flag. The fragment is
 * added once, and the activity does nothing else with it afterwards.
 */
package com.solnonia.drivertraq.driver_documents.addoredit;

import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.solnonia.vtlib.util.VtActivity;

public final class AddOrEditDocumentActivity extends VtActivity {
  public static final Companion Companion = new Companion(null);

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Uri mediaUri = (Uri) getIntent().getParcelableExtra("EXTRA_MEDIA_URI");
    // When the intent carries no document id, the default -1 is passed on to the fragment factory.
    long documentId = getIntent().getLongExtra("EXTRA_DAILY_DOCUMENT_ID", -1L);
    boolean isFuelReceipt = getIntent().getBooleanExtra("EXTRA_IS_FUEL_RECEIPT", false);
    // A recreated activity gets its fragment back from the fragment manager, so the fragment is
    // added only while the content container is empty; adding it unconditionally would stack a
    // second copy.
    if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
      DocumentEditFragment.Factory fragmentFactory = DocumentEditFragment.FACTORY;
      DocumentEditFragment fragment = fragmentFactory.newInstance(mediaUri, documentId, isFuelReceipt);
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      transaction.add(android.R.id.content, fragment);
      transaction.commit();
    }

  }

  public static final class Companion {
    private Companion() {
    }

    public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this();
    }
  }
}
