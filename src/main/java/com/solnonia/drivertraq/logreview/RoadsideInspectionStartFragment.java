/*
 * Start screen of roadside inspection mode. Creating it switches that mode on in the device
 * preferences, and its view wires buttons for starting the inspection, data transfer, emailing
 * logs, help pages and language choice. Each resume recomputes reviewDayCount and shows either the
 * email section (AOBRD asset) or the data transfer section (ELD, the default). The review days are
 * today plus reviewDayCount earlier days, keeping only locked dailies. A headless
 * PdfGenerateFragment, found or added under a fixed tag in onAttach, turns those days into a PDF
 * after a positive result for request 0, and its result callback triggers emailing the logs.
 */
package com.solnonia.drivertraq.logreview;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import hos.rules.exemptions.HosExceptionChecks;
import app.core.ui.R;
import app.belrovan.pdf.PdfGenerateFragment;
import app.belrovan.pdf.PdfGenerateFragment.GenerationType;
import app.belrovan.pdf.PdfGenerateFragment.ResultListener;

import com.solnonia.drivertraq.user_help.HelpAndSupportFragment;
import com.solnonia.drivertraq.user_help.UserHelpActivity;
import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.RegulationMode;
import com.solnonia.vtlib.model.IHosAlgorithm;
import com.solnonia.vtlib.model.impl.VtLanguage;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.util.BaseVtFragment;
import com.solnonia.vtlib.util.DriverDailyUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public final class RoadsideInspectionStartFragment extends BaseVtFragment implements ResultListener {
    public static final Companion Companion = new Companion();
    private TextView emailLogsLabel;
    private LinearLayout emailLogsWrapper;
    private LinearLayout dataTransferWrapper;
    private TextView reviewLogsLabel;
    /**
     * Number of earlier days reviewed besides today; set only in updateUI (7, 14 or 24), and 0
     * before the first resume, when buildReviewDays covers today alone.
     */
    private int reviewDayCount;
    private TextView regulationModeAobrdTv;
    private TextView regulationModeEldTv;
    private DriverDailyUtil driverDailyUtil;
    /**
     * Headless PDF generator shared through the fragment manager; when it is null, generatePdf
     * skips generation and onResult skips emailing.
     */
    private PdfGenerateFragment pdfFragment;

    /**
     * Static bridge that lets other classes call the private buildReviewDays of a given fragment.
     */
    public static final List<IDriverDaily> getReviewDays(RoadsideInspectionStartFragment fragment) {
        return fragment.buildReviewDays();
    }

    private final void generatePdf(List<? extends IDriverDaily> logs) {
        // Drops dailies with unidentified diagnostic events; only the remaining days go to the PDF
        // generator.
        ArrayList<IDriverDaily> reviewableLogs = new ArrayList<>();
        for (IDriverDaily daily : logs) {
            if(!DriverDailyUtil.Companion.hasUnidentifiedDiagEvents(daily)) {
                reviewableLogs.add(daily);
            }
        }

        ArrayList<LocalDate> days = new ArrayList<>(reviewableLogs.size());
        for (IDriverDaily daily : reviewableLogs) {
            days.add(daily.getLocalDate());
        }

        // When nothing is left (empty input, or every daily has such events), the full unfiltered
        // list is emailed directly with no PDF.
        if(days.isEmpty()) {
            this.driverDailyUtil.emailLogs(this.getUserSession(), logs);
        } else {
            if(this.pdfFragment != null) {
                this.pdfFragment.generate(days);
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes, so these fields survive activity recreation while
        // onAttach runs again for the new activity.
        this.setRetainInstance(true);
        this.driverDailyUtil = this.getAppComponent().getDriverDailyUtil();
        // RoadsideInspectionStartActivity sets this back to false once the driver re-authenticates
        // to leave.
        this.getAppComponent().getDevicePreferences().setRoadsideInspectionMode(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.roadside_inspection_start_fragment, container, false);
        this.setupLanguageButtons(view);
        Button startInspectionBtn = (Button)view.findViewById(R.id.startInspectionBtn);
        Button dataTransferBtn = (Button)view.findViewById(R.id.dataTransferBtn);
        Button emailLogsBtn = (Button)view.findViewById(R.id.emailLogsBtn);
        this.emailLogsWrapper = (LinearLayout)view.findViewById(R.id.emailLogsWrapper);
        this.dataTransferWrapper = (LinearLayout)view.findViewById(R.id.dataTransferWrapper);
        this.regulationModeAobrdTv = (TextView)view.findViewById(R.id.regulationModeAobrdTv);
        this.regulationModeEldTv = (TextView)view.findViewById(R.id.regulationModeEldTv);
        startInspectionBtn.setOnClickListener(new StartInspectionClickListener(this));
        dataTransferBtn.setOnClickListener(new DataTransferClickListener(this));
        emailLogsBtn.setOnClickListener(new EmailDriverLogsClickListener(this));
        view.findViewById(R.id.viewEmailInstructionsTv).setOnClickListener(new OnBoardUrlClickListener(this));
        view.findViewById(R.id.viewDataTransferInstructionsTv).setOnClickListener(new EldDataTransferClickListener(this));
        this.reviewLogsLabel = (TextView)view.findViewById(R.id.reviewLogsLabel);
        this.emailLogsLabel = (TextView)view.findViewById(R.id.emailLogsLabel);
        return view;
    }

    private final void setupLanguageButtons(View container) {
        View langEnLL = container.findViewById(R.id.langEnLL);
        View langEsLL = container.findViewById(R.id.langEsLL);
        View langFrLL = container.findViewById(R.id.langFrLL);
        VtDevicePreferences prefs = this.getAppComponent().getDevicePreferences();
        langEnLL.setOnClickListener(new EnglishLanguageClickListener(this, prefs));
        langFrLL.setOnClickListener(new CanadaFrenchLanguageClickListener(this, prefs));
        langEsLL.setOnClickListener(new MexicoSpanishLanguageClickListener(this, prefs));
        // All three buttons start dimmed at 0.4 alpha; the switch below restores full opacity on
        // one of them, with English as the fallback for any language not matched.
        langEnLL.setAlpha(0.4F);
        langEsLL.setAlpha(0.4F);
        langFrLL.setAlpha(0.4F);
        VtLanguage.Companion languages = VtLanguage.Companion;
        Locale locale = Locale.getDefault();
        // Highlight the button of the current language
        switch(languages.fromLocale(locale)) {
        case CANADA_FRENCH:
            langFrLL.setAlpha(1.0F);
            break;
        case MEXICO_SPANISH:
            langEsLL.setAlpha(1.0F);
            break;
        default:
            langEnLL.setAlpha(1.0F);
        }

    }

    @Override
    public void onResult(int id, String pdfToken, LocalDate editDate) {
        // The id, token and date arguments are not read; while the generator reports isGenerating,
        // the review days are rebuilt and emailed.
        if(this.pdfFragment != null && this.pdfFragment.isGenerating()) {
            this.driverDailyUtil.emailLogs(this.getUserSession(), this.buildReviewDays());
        }

    }

    @Override
    public void onError(String errorMessage) {
    }

    private final List<IDriverDaily> buildReviewDays() {
        IHosAlgorithm hosAlg = this.getHosAlg();
        LocalDate currentDate = hosAlg.getLocalDate(DateTime.now());

        // Today and the reviewDayCount days before it
        List<LocalDate> days = new ArrayList<>();
        // Inclusive bound: with reviewDayCount 7, offsets 0 through 7 give eight dates, from today
        // back to seven days before, newest first.
        for (int dayOffset = 0; dayOffset <= this.reviewDayCount; dayOffset++) {
            days.add(currentDate.minusDays(dayOffset));
        }

        List<IDriverDaily> dailies = new ArrayList<>(days.size());
        for (LocalDate day : days) {
            dailies.add(this.getHosAlg().getDaily(day));
        }

        // Only locked dailies are returned, so the result can be shorter than reviewDayCount + 1,
        // or empty.
        List<IDriverDaily> lockedDailies = new ArrayList<>();
        for (IDriverDaily daily : dailies) {
            if(daily.isLocked()) {
                lockedDailies.add(daily);
            }
        }

        return lockedDailies;
    }

    /**
     * Static bridge to the private launchUserHelp for other classes.
     */
    public static final void openUserHelp(RoadsideInspectionStartFragment fragment, String pageToView) {
        fragment.launchUserHelp(pageToView);
    }

    private final void launchUserHelp(String pageToView) {
        Intent intent = new Intent(this.getAppContext(), UserHelpActivity.class);
        intent.putExtra(HelpAndSupportFragment.Companion.getHelpPageUrlArgKey(), pageToView);
        // setFlags replaces any other flags on the intent with FLAG_ACTIVITY_NEW_TASK alone.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(intent);
    }

    private final void updateUI() {
        IHosAlgorithm hosAlg = this.getHosAlg();
        IDriverDaily todayLog = hosAlg.getDailyAt(DateTime.now());
        // USA gives 7; any other country is checked against Canadian rules for today's daily,
        // giving 24 with an oil well service permit and 14 without.
        this.reviewDayCount = this.getUserPrefs().getCountry() == Country.USA?7:(new HosExceptionChecks(todayLog, Country.Canada)).hasCanOilWellServicePermit()?24:14;

        String reviewLogsFormat = this.getString(R.string.ri_review_logs_description);
        this.reviewLogsLabel.setText(String.format(reviewLogsFormat, this.reviewDayCount));

        String emailLogsFormat = this.getString(R.string.ri_email_logs_description);
        this.emailLogsLabel.setText(String.format(emailLogsFormat, this.reviewDayCount));

        IAsset selectedAsset = this.getAppState().getSelectedAsset();
        RegulationMode regMode = selectedAsset != null ? selectedAsset.getRegulationMode() : null;
        // No selected asset, or no mode on it, counts as ELD, so the data transfer section shows
        // by default.
        if(regMode == null) {
            regMode = RegulationMode.ELD;
        }

        if(regMode == RegulationMode.AOBRD) {
            this.emailLogsWrapper.setVisibility(View.VISIBLE);
            this.dataTransferWrapper.setVisibility(View.GONE);
            this.regulationModeAobrdTv.setVisibility(View.VISIBLE);
            this.regulationModeEldTv.setVisibility(View.GONE);
        } else {
            this.emailLogsWrapper.setVisibility(View.GONE);
            this.dataTransferWrapper.setVisibility(View.VISIBLE);
            this.regulationModeAobrdTv.setVisibility(View.GONE);
            this.regulationModeEldTv.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Looks the generator up by tag first, so an instance already in the fragment manager is
        // reused.
        this.pdfFragment = (PdfGenerateFragment)this.requireFragmentManager().findFragmentByTag("pdfDriverTraqFragment");
        PdfGenerateFragment existingFragment = this.pdfFragment;
        // A new generator of type MISSING_PDF is added when none is found or the found one has no
        // target fragment; this fragment becomes its listener.
        if((existingFragment != null?existingFragment.getTargetFragment():null) == null) {
            PdfGenerateFragment newPdfFragment = PdfGenerateFragment.PdfFactory.newInstance(GenerationType.MISSING_PDF);
            newPdfFragment.setListener((ResultListener)this);
            FragmentTransaction transaction = this.requireFragmentManager().beginTransaction();
            transaction.add(newPdfFragment, "pdfDriverTraqFragment");
            transaction.commit();
            this.pdfFragment = newPdfFragment;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 0 with result code BUTTON_POSITIVE starts PDF generation from the
        // current review days.
        if(requestCode == 0 && resultCode == DialogInterface.BUTTON_POSITIVE) {
            this.generatePdf(this.buildReviewDays());
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputes reviewDayCount and section visibility on every return, so the labels and
        // sections follow the current preferences and selected asset.
        this.updateUI();
    }

    public static final class Companion {
        private Companion() {
        }

        public final RoadsideInspectionStartFragment newInstance() {
            return new RoadsideInspectionStartFragment();
        }
    }
}
