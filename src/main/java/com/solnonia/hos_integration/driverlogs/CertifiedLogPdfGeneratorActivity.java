/*
 * Generates the certified-log PDF for one date and reports the outcome by broadcast. onCreate
 * finds or adds a headless PdfGenerateFragment and makes this activity its listener. onPostCreate
 * starts generation for the CL_DATE extra on first launch only. The onResult or onError callback
 * then broadcasts success or failure, echoing the launching intent's action, and finishes the
 * activity.
 */
package com.solnonia.hos_integration.driverlogs;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.belrovan.pdf.PdfGenerateFragment;

import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos_integration.receivers.AbstractReceiver;
import com.solnonia.hos_integration.receivers.CertifiedLogPdfReceiver;
import com.solnonia.vtlib.util.BaseActivity;
import com.solnonia.vtlib.util.FileUtils;

import java.io.File;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import org.joda.time.LocalDate;

public final class CertifiedLogPdfGeneratorActivity extends BaseActivity implements PdfGenerateFragment.ResultListener {
    private PdfGenerateFragment pdfFragment;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Looking the fragment up by tag first lets a fragment that survived activity re-creation
        // carry on instead of starting a second generation.
        this.pdfFragment = (PdfGenerateFragment) getSupportFragmentManager().findFragmentByTag("pdfDriverTraqFragment");
        Fragment existingFragment = this.pdfFragment;
        if (existingFragment == null) {
            PdfGenerateFragment pdfGenerateFragment = PdfGenerateFragment.PdfFactory.newInstance(PdfGenerateFragment.GenerationType.MISSING_PDF);
            pdfGenerateFragment.setListener(this);
            FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
            // The fragment is added with a tag but no container view, so it has no UI and exists
            // only to run the generation.
            beginTransaction.add(pdfGenerateFragment, "pdfDriverTraqFragment");
            beginTransaction.commit();
            this.pdfFragment = pdfGenerateFragment;
        } else {
            // The listener is set again so results reach this activity instance rather than the
            // one it replaced.
            this.pdfFragment.setListener(this);
        }
    }

    @Override
    protected void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        // A non-null bundle means the activity is being restored after generation already began,
        // so it is not started again.
        if (bundle == null) {
            // CL_DATE must be a year-month-day string that LocalDate.parse accepts; an unparseable
            // value throws here.
            LocalDate dateToGenerate = LocalDate.parse(getIntent().getStringExtra("CL_DATE"));
            PdfGenerateFragment pdfGenerateFragment = this.pdfFragment;
            if (pdfGenerateFragment != null) {
                List<LocalDate> listOf = CollectionsKt.listOf(dateToGenerate);
                pdfGenerateFragment.generate(listOf);
            }
        }
    }

    @Override
    public void onResult(int i, String pdfToken, LocalDate editDate) {
        Intrinsics.checkParameterIsNotNull(pdfToken, "pdfToken");
        Intrinsics.checkParameterIsNotNull(editDate, "editDate");
        // Success is judged by whether that day's certified-log file exists on disk, not by the
        // callback alone.
        IDriverDaily driverDaily = getHosAlg().getDaily(editDate);
        File certifiedLogFile = FileUtils.INSTANCE.getCertifiedLogFile(this, driverDaily);
        if (certifiedLogFile.exists()) {
            CertifiedLogPdfReceiver.Companion companion = CertifiedLogPdfReceiver.Companion;
            CertifiedLogPdfGeneratorActivity certifiedLogPdfGeneratorActivity = this;
            Intent intent = getIntent();
            Intrinsics.checkExpressionValueIsNotNull(intent, "intent");
            companion.broadcastPdfResult(certifiedLogPdfGeneratorActivity, intent.getAction(), certifiedLogFile, editDate);
        } else {
            AbstractReceiver.Companion companion2 = AbstractReceiver.Companion;
            CertifiedLogPdfGeneratorActivity certifiedLogPdfGeneratorActivity2 = this;
            // REQUEST_CODE defaults to -1 when the launching intent does not carry it.
            int intExtra = getIntent().getIntExtra("REQUEST_CODE", -1);
            Intent intent2 = getIntent();
            Intrinsics.checkExpressionValueIsNotNull(intent2, "intent");
            String action = intent2.getAction();
            // The launching intent must have an action; a null action throws here, before anything
            // is broadcast.
            Intrinsics.checkExpressionValueIsNotNull(action, "intent.action");
            companion2.broadcastResult(certifiedLogPdfGeneratorActivity2, intExtra, action, 2, "Unknown error occurred, pdf generation was completed but the pdf file was not found.");
        }
        // The activity finishes after either broadcast, so each launch handles exactly one result.
        finish();
    }

    @Override
    public void onError(String errorMessage) {
        Intrinsics.checkParameterIsNotNull(errorMessage, "errorMessage");
        AbstractReceiver.Companion companion = AbstractReceiver.Companion;
        CertifiedLogPdfGeneratorActivity certifiedLogPdfGeneratorActivity = this;
        int intExtra = getIntent().getIntExtra("REQUEST_CODE", -1);
        Intent intent = getIntent();
        Intrinsics.checkExpressionValueIsNotNull(intent, "intent");
        String action = intent.getAction();
        Intrinsics.checkExpressionValueIsNotNull(action, "intent.action");
        // Errors use the same status code 2 as the missing-file case, with the fragment's message
        // passed through.
        companion.broadcastResult(certifiedLogPdfGeneratorActivity, intExtra, action, 2, errorMessage);
        finish();
    }
}
