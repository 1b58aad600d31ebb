/*
 * Lists past driver days that still need certifying, and each row's button opens that day in a
 * shared MeltaZaFragment helper. loadUncertifiedLogs rebuilds the list when the dialog is created,
 * and again through refreshLogs when the content observer sees the driver-daily URI change. The
 * observer is registered only between onResume and onPause. Once a rebuilt list is empty and the
 * dialog exists, the dialog dismisses itself. The helper is looked up by tag before one is added.
 */
package com.solnonia.drivertraq.dialogs;

import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.meltaza.MeltaZaFragment;
import app.IdRes;
import app.LayoutRes;
import app.StringRes;
import app.StyleRes;
import app.core.ui.adapter.ArrayAdapterBase;

import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.vtlib.model.IHosAlgorithm;
import com.solnonia.vtlib.provider.VtContract;
import com.solnonia.vtlib.util.DriverDailyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class UncertifiedLogsDialog extends BaseDialogFragment {
    public static final Companion Companion = new Companion();
    private static final String KEY_LOGOUT_ON_DISMISS = "LogoutOnDismiss";
    private HashMap _$_findViewCache;
    private ArrayList<Account> accountsToLogout;
    private UncertifiedLogsAdapter adapter;
    private MeltaZaFragment meltaZaFragmentHelper;
    /**
     * Today's date per the HOS algorithm, set in onCreateDialog before the first load;
     * loadUncertifiedLogs counts back from it.
     */
    private LocalDate dateNow;
    private boolean logoutOnDismiss;
    /**
     * The Handler is bound to the looper of the thread that builds the fragment, which is where
     * change callbacks arrive.
     */
    private final UncertifiedLogsObserver observer = new UncertifiedLogsObserver(this, new Handler());
    private ContentResolver resolver;
    private final String TAG_CERTIFY_LOG_HELPER = "MeltaZaFragmentHelper";
    /**
     * Given to the adapter at creation; loadUncertifiedLogs clears and refills this list, then
     * notifies the adapter.
     */
    private final ArrayList<IDriverDaily> uncertifiedLogs = new ArrayList<>();

    private final class LogRowHolder {
        private Button certifyButton;
        private TextView dateText;

        public LogRowHolder(View view) {
            this.dateText = (TextView) view.findViewById(IdRes.tvUncertifiedLogDate);
            this.certifyButton = (Button) view.findViewById(IdRes.btCertify);
        }

        public final Button getCertifyButton() {
            return this.certifyButton;
        }

        public final TextView getDateText() {
            return this.dateText;
        }
    }

    final class UncertifiedLogsAdapter extends ArrayAdapterBase<IDriverDaily> {
        final UncertifiedLogsDialog dialog;
        private final LayoutInflater inflater;

        @SuppressWarnings("unchecked")
        public UncertifiedLogsAdapter(Context context, List<? extends IDriverDaily> list) {
            super(context, 0, (List<IDriverDaily>) list);
            this.dialog = UncertifiedLogsDialog.this;
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Recycled views keep their holder in the tag, and a holder is built only when the view
         * has none. The click listener is replaced on every bind because a recycled button may
         * last have shown another day.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = this.inflater.inflate(LayoutRes.uncertified_logs_row, viewGroup, false);
            }
            LogRowHolder holder = (LogRowHolder) view.getTag();
            if (holder == null) {
                holder = new LogRowHolder(view);
            }
            view.setTag(holder);
            IDriverDaily iDriverDaily = getItem(i);
            String dateTime = iDriverDaily.getDate().toString("EEEE MMM dd ");
            holder.getDateText().setText(dateTime);
            holder.getCertifyButton().setOnClickListener(new MeltaZaClickListener(this, iDriverDaily));
            return view;
        }
    }

    public static final class Companion {

        /**
         * Bit 0 of mask i resets the flag to false and bit 1 resets the accounts to null. A mask
         * of 3 gives newInstance(false, null), and the last argument is ignored.
         */
        public static UncertifiedLogsDialog newInstance$default(Companion companion, boolean z, ArrayList arrayList, int i, Object obj) {
            if ((i & 1) != 0) {
                z = false;
            }
            if ((i & 2) != 0) {
                arrayList = null;
            }
            return companion.newInstance(z, arrayList);
        }

        private Companion() {
        }

        public final UncertifiedLogsDialog newInstance(boolean logoutOnDismiss, ArrayList<Account> accountsToLogout) {
            Bundle bundle = new Bundle();
            // The flag travels in the arguments, while the accounts are set straight on the
            // instance and are kept only by the retained instance.
            bundle.putBoolean(UncertifiedLogsDialog.KEY_LOGOUT_ON_DISMISS, logoutOnDismiss);
            UncertifiedLogsDialog uncertifiedLogsDialog = new UncertifiedLogsDialog();
            uncertifiedLogsDialog.setArguments(bundle);
            uncertifiedLogsDialog.setAccountsToLogout(accountsToLogout);
            uncertifiedLogsDialog.setRetainInstance(true);
            return uncertifiedLogsDialog;
        }
    }

    // Accessors used by the listener and observer classes of this dialog.
    public static final MeltaZaFragment getMeltaZaFragmentHelper(UncertifiedLogsDialog dialog) {
        return dialog.meltaZaFragmentHelper;
    }

    public static final void refreshLogs(UncertifiedLogsDialog dialog) {
        dialog.loadUncertifiedLogs();
    }

    public static final void setAccountsToLogout(UncertifiedLogsDialog dialog, ArrayList list) {
        dialog.setAccountsToLogout(list);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ContentResolver contentResolver = getAppContext().getContentResolver();
        this.resolver = contentResolver;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity requireActivity = requireActivity();
        View inflate = requireActivity.getLayoutInflater().inflate(LayoutRes.dialog_uncertified_logs, null);
        Bundle arguments = getArguments();
        this.logoutOnDismiss = arguments != null ? arguments.getBoolean(KEY_LOGOUT_ON_DISMISS, false) : false;
        IHosAlgorithm hosAlg = getHosAlg();
        DateTime now = DateTime.now();
        this.dateNow = hosAlg.getLocalDate(now);
        ListView listView = (ListView) inflate.findViewById(android.R.id.list);
        Context requireContext = requireContext();
        UncertifiedLogsAdapter uncertifiedLogsAdapter = new UncertifiedLogsAdapter(requireContext, this.uncertifiedLogs);
        // The adapter field must be set before the first load, because loadUncertifiedLogs
        // notifies it.
        this.adapter = uncertifiedLogsAdapter;
        listView.setAdapter(uncertifiedLogsAdapter);
        // If this first load comes back empty while getDialog() is still null, the dismiss check
        // does not fire.
        loadUncertifiedLogs();
        String string = getString(this.logoutOnDismiss ? StringRes.logout_anyway : StringRes.ok);
        Button button = (Button) inflate.findViewById(IdRes.okBtn);
        button.setOnClickListener(new UncertifiedLogsDismissListener(this, string));
        button.setText(string);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), StyleRes.AppBaseTheme_Dialog_HosRecap);
        builder.setView(inflate);
        FragmentManager fragmentManager = requireFragmentManager();
        // Looking up the tag first lets a rebuilt dialog reuse the helper already in the fragment
        // manager instead of adding a second one.
        this.meltaZaFragmentHelper = (MeltaZaFragment) fragmentManager.findFragmentByTag(this.TAG_CERTIFY_LOG_HELPER);
        if (this.meltaZaFragmentHelper == null) {
            MeltaZaFragment.Companion factory = MeltaZaFragment.Companion;
            LocalDate localDate = this.dateNow;
            MeltaZaFragment meltaZaFragment = factory.newInstance(localDate);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(meltaZaFragment, this.TAG_CERTIFY_LOG_HELPER);
            // commit only schedules the add, so the field takes the local instance rather than
            // looking it up again.
            transaction.commit();
            this.meltaZaFragmentHelper = meltaZaFragment;
        }
        AlertDialog alertDialog = builder.create();
        return alertDialog;
    }

    @Override
    public void onDestroyView() {
        // For a retained instance, dropping the dismiss message keeps teardown during a
        // configuration change from being reported as a dismiss that would remove this fragment.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
        _$_clearFindViewByIdCache();
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ContentResolver contentResolver = this.resolver;
        contentResolver.unregisterContentObserver(this.observer);
    }

    @Override
    public void onResume() {
        super.onResume();
        ContentResolver contentResolver = this.resolver;
        contentResolver.registerContentObserver(VtContract.DriverDailyTable.accessor.getDriverDailyUri(), false, this.observer);
    }

    private final void setAccountsToLogout(ArrayList<Account> arrayList) {
        this.accountsToLogout = arrayList;
    }

    private final void loadUncertifiedLogs() {
        this.uncertifiedLogs.clear();
        IHosAlgorithm hosAlg = getHosAlg();
        DateTime now = DateTime.now();
        // The look-back span is the larger of the cycle length for today's daily and the user's
        // country and the account's maximum days.
        int max = Math.max(DriverDailyUtil.Companion.getDaysInCycle(hosAlg.getDailyAt(now), getUserPrefs().getCountry()), getAcctPropUtils().getMaxDays());
        // Walk the past days from the oldest to yesterday.
        for (int i = max - 1; i >= 1; i--) {
            IHosAlgorithm hosAlg2 = getHosAlg();
            // With max 8, i runs from 7 down to 1, so dates go from seven days before dateNow to
            // yesterday. Today is never listed, and a max of 1 or less adds nothing.
            LocalDate localDate = this.dateNow.minusDays(i);
            IDriverDaily daily = hosAlg2.getDaily(localDate);
            // A day is kept if it is uncertified, or certified but no longer valid, and it also
            // has matching history. A certified, valid day is always skipped.
            if ((daily.isCertified() && !DriverDailyUtil.Companion.isDailyValid(getHosAlg(), daily) ? 0 : 1) != 0 && DriverDailyUtil.Companion.hasMatchingHistory(getHosAlg().getHistory(), daily)) {
                this.uncertifiedLogs.add(daily);
            }
        }
        ArrayAdapterBase arrayAdapterBase = this.adapter;
        arrayAdapterBase.notifyDataSetChanged();
        if (this.uncertifiedLogs.isEmpty() && getDialog() != null) {
            dismiss();
        }
    }
}
