/*
 * A retained fragment that builds a PDF for a single DVIR on an AsyncTask, shows a progress dialog
 * while it runs, and reports the outcome to an optional DvirListener. Callers create it with
 * newInstance, supply the DVIR through setDvir and optionally a listener, then call generatePdf.
 * onAttach must already have fetched the helpers and onActivityCreated must have prepared the
 * progress dialog, because onPreExecute shows that dialog. The finished flag is shared between the
 * task and onResume so that the dialog is dismissed again after the task completes.
 */
package app.belrovan.pdf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import app.StringRes;

import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.exceptions.SolnoNiaException;
import com.solnonia.vtlib.exceptions.VtReportErrorException;
import com.solnonia.vtlib.model.impl.Dvir;
import com.solnonia.vtlib.util.EquipmentUtil;
import com.solnonia.vtlib.util.BaseVtFragment;
import com.solnonia.vtlib.util.FileUtils;

import com.crashlytics.android.Crashlytics;

import app.crash.ErrorLogger;
import app.dialogs.ErrorDialogFragment;
import app.dialogs.ProgressDialogFragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class DvirReportFragment extends BaseVtFragment {
    public static final Companion Companion = new Companion();
    private AccountStore accountGeneral;
    private Dvir dvir;
    private EquipmentUtil equipmentUtil;
    /**
     * Starts false, is cleared in onPreExecute and is set in onPostExecute. onResume does nothing
     * until a task has completed.
     */
    private boolean finished;
    private DvirListener listener;
    private PdfImageUtil pdfUtil;
    private ProgressDialogFragment progressDialog;
    /**
     * Holds only the most recently started task. It stays null until the first generatePdf.
     */
    private PdfTask pdfTask;
    private final String TAG = DvirReportFragment.class.getSimpleName();

    public static DvirReportFragment newInstance() { return Companion.newInstance(); }

    public static final class Companion {
        private Companion() {
        }

        public final DvirReportFragment newInstance() {
            DvirReportFragment dvirReportFragment = new DvirReportFragment();
            dvirReportFragment.setArguments(new Bundle());
            return dvirReportFragment;
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        FragmentManager fm = requireFragmentManager();
        // Reuses a dialog already registered under the "ProgressDialog" tag instead of creating
        // another.
        ProgressDialogFragment progressDialogFragment = (ProgressDialogFragment) fm.findFragmentByTag("ProgressDialog");
        if (progressDialogFragment == null) {
            ProgressDialogFragment.Companion companion = ProgressDialogFragment.Companion;
            String string = getString(StringRes.generating_pdf_ellipsis);
            progressDialogFragment = companion.newInstance(null, string, false);
        }
        this.progressDialog = progressDialogFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Retaining the instance keeps dvir, listener and the running PdfTask across activity
        // recreation.
        setRetainInstance(true);
        AccountStore accountGeneral2 = getAppComponent().getAccountGeneral();
        this.accountGeneral = accountGeneral2;
        EquipmentUtil equipmentUtil2 = getAppComponent().getEquipmentUtil();
        this.equipmentUtil = equipmentUtil2;
        PdfImageUtil pdfUtil2 = getAppComponent().getPdfUtil();
        this.pdfUtil = pdfUtil2;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.finished) {
            this.progressDialog.dismissProgress();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Clears the target fragment and its request code before state is saved.
        setTargetFragment(null, -1);
    }

    public final void generatePdf() {
        // Each call starts a new task. An earlier running task is not cancelled, and only the
        // newest is tracked.
        PdfTask pdfTask2 = new PdfTask();
        pdfTask2.execute(new Void[0]);
        this.pdfTask = pdfTask2;
    }

    public final boolean isGenerating() {
        PdfTask pdfTask2 = this.pdfTask;
        // A null task gives a null status and therefore false. PENDING and FINISHED tasks also
        // give false.
        return (pdfTask2 != null ? pdfTask2.getStatus() : null) == AsyncTask.Status.RUNNING;
    }

    public final DvirReportFragment setDvir(Dvir dvir2) {
        this.dvir = dvir2;
        // Returns this so the call can be chained after newInstance.
        return this;
    }

    public final void setListener(DvirListener dvirListener) {
        this.listener = dvirListener;
    }

    /**
     * Both callbacks run on the main thread from onPostExecute and receive the fragment's current
     * dvir.
     */
    public interface DvirListener {
        void onSuccess(Dvir dvir);

        void onFailure(Dvir dvir);
    }

    private final class PdfTask extends AsyncTask<Void, Integer, Integer> {
        /**
         * The file path FileUtils derives from the app context, the dvir and the session user
         * name.
         */
        private File outputFile;

        public PdfTask() {
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // setDvir must have been called first because dvir is dereferenced here. The report
            // uses the daily log covering the DVIR's start time and a list holding only this DVIR.
            IDriverDaily driverDaily = DvirReportFragment.this.getHosAlg().getDailyAt(DvirReportFragment.this.dvir.getStartTime());
            ArrayList<Dvir> arrayList = new ArrayList<>();
            arrayList.add(DvirReportFragment.this.dvir);
            this.outputFile = FileUtils.INSTANCE.getDvirFile(DvirReportFragment.this.getAppContext(), DvirReportFragment.this.dvir, DvirReportFragment.this.getUserSession().getUsername());
            try {
                // The three catches each log to Logcat, to Crashlytics wrapped in
                // VtReportErrorException, and to ErrorLogger, then return 0, which onPostExecute
                // treats as failure. Other exception types are not caught.
                return Integer.valueOf(generateReport(driverDaily, arrayList));
            } catch (SolnoNiaException e) {
                Log.e(DvirReportFragment.this.TAG, "PDF Generation Failed", e);
                Crashlytics.logException(new VtReportErrorException(DvirReportFragment.this.TAG + ": PDF Generation Failed", e));
                ErrorLogger.INSTANCE.logThrowable(e);
                return 0;
            } catch (IOException e2) {
                Log.e(DvirReportFragment.this.TAG, "PDF Generation Failed", e2);
                Crashlytics.logException(new VtReportErrorException(DvirReportFragment.this.TAG + ": PDF Generation Failed", e2));
                ErrorLogger.INSTANCE.logThrowable(e2);
                return 0;
            } catch (NullPointerException e3) {
                Log.e(DvirReportFragment.this.TAG, "PDF Generation Failed", e3);
                Crashlytics.logException(new VtReportErrorException(DvirReportFragment.this.TAG + ": PDF Generation Failed", e3));
                ErrorLogger.INSTANCE.logThrowable(e3);
                return 0;
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so onResume cannot dismiss the dialog
            // mid-run.
            DvirReportFragment.this.finished = false;
            ProgressDialogFragment progressDialogFragment = DvirReportFragment.this.progressDialog;
            FragmentManager requireFragmentManager = DvirReportFragment.this.requireFragmentManager();
            progressDialogFragment.showProgress(requireFragmentManager);
        }

        @Override
        protected void onPostExecute(Integer num) {
            // Only -1 means success. For example, 0 from a catch block, or null, shows the error
            // and calls onFailure.
            if (num == null || num.intValue() != -1) {
                showError();
                DvirListener dvirListener = DvirReportFragment.this.listener;
                if (dvirListener != null) {
                    dvirListener.onFailure(DvirReportFragment.this.dvir);
                }
            } else {
                DvirListener dvirListener2 = DvirReportFragment.this.listener;
                if (dvirListener2 != null) {
                    dvirListener2.onSuccess(DvirReportFragment.this.dvir);
                }
            }
            DvirReportFragment.this.finished = true;
            DvirReportFragment.this.progressDialog.dismissProgress();
        }

        // Returns -1 once the PDF has been exported.
        private final int generateReport(IDriverDaily iDriverDaily, List<Dvir> list) throws FileNotFoundException {
            // An OPTIMIZED render mode exports through DvirReport. Any other mode renders through
            // DvirPdfRenderer with a new PdfPrinter.
            if (DvirReportFragment.this.getUserPrefs().getRenderMode() == PdfPrintHelper.RenderMode.OPTIMIZED) {
                new DvirReport(DvirReportFragment.this.getAppContext(), iDriverDaily, list).exportPdf();
            } else {
                new DvirPdfRenderer(DvirReportFragment.this.getAppContext(), iDriverDaily, list, new PdfPrinter(DvirReportFragment.this.getAppContext(), null)).renderDocument();
            }
            // Both branches reach -1 on normal completion. Failures reach the caller only as
            // exceptions.
            return -1;
        }

        private final void showError() {
            String string = DvirReportFragment.this.getAppContext().getString(StringRes.error_pdf_generation_failed);
            // The dialog needs a resumed fragment. Otherwise a long Toast on the app context is
            // used instead.
            if (DvirReportFragment.this.isResumed()) {
                ErrorDialogFragment.Companion.newInstance(string).show(DvirReportFragment.this.requireFragmentManager(), "PdfErrorDialog");
            } else {
                Toast.makeText(DvirReportFragment.this.getAppContext(), string, Toast.LENGTH_LONG).show();
            }
        }
    }
}
