/*
 * Builds the duty-status change dialog. onCreateDialog inflates the layout, reads the previous
 * event type from the arguments, and hides or disables buttons based on account, user, session and
 * connection settings. populateModel then fills the injected DutyStatusChangeModel with odometer,
 * coordinates, location and alarm defaults. populateViews copies those values into the widgets and
 * attaches text watchers. Listener objects built with this dialog reach its private fields through
 * the static accessors. A reverse-geocode subscription started in populateModel may be held until
 * onDestroyView disposes it.
 */
package com.solnonia.drivertraq.dialogs.dutystatus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.R;
import app.dialogs.AlertDialogFragment;
import app.dialogs.ErrorDialogFragment;
import app.di.component.AppComponent;
import app.di.component.ExtraDialogComponent;
import app.event.ConnectionStatusEvent;
import app.event.VbusDataEvent;

import com.google.android.material.textfield.TextInputLayout;
import com.solnonia.drivertraq.dialogs.BaseDialogFragment;
import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.Cycle;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.HosException;
import com.solnonia.hos.model.impl.OdometerSource;
import com.solnonia.hos.model.impl.OdometerUnits;
import com.solnonia.hos.model.impl.RegulationMode;
import com.solnonia.vtlib.model.impl.AssetStatus;
import com.solnonia.vtlib.model.impl.ConnectionStatus;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.services.gps.ReverseGeocoder;
import com.solnonia.vtlib.util.OdometerCalculator;
import com.solnonia.vtlib.util.VehicleBusHelper;

import hos.rules.exemptions.DistanceUnits;
import hos.rules.exemptions.FieldFormatter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Locale;

import kotlin.NoWhenBranchMatchedException;

public class DutyStatusChangeDialog extends BaseDialogFragment implements DutyStatusView {

   /**
    * Shared entry point for creating dialogs with the "eventType" argument that onCreateDialog
    * reads back.
    */
   public static final DutyStatusChangeDialog.Factory factory = new DutyStatusChangeDialog.Factory();
   /**
    * Set through injectComponent; listener and presenter code reach it through
    * getDutyStatusChangePresenter.
    */
   public ActionCallback dutyStatusChangePresenter;
   /**
    * Must be non-null before onCreateDialog, which calls setPreviousEventType on it at once;
    * filled by populateModel and read by populateViews and updateLocationText.
    */
   public DutyStatusChangeModel model;
   private boolean debugMode;
   private OdometerUnits odometerUnit;
   private boolean personalUseEnabled;
   private boolean yardMovesEnabled;
   /**
    * Starts true and is changed only through the static setCanSave accessor, so any listener
    * holding this dialog can gate saving on it.
    */
   private boolean canSave = true;
   /**
    * Cleared by updateLocationText just before it writes the location field, so the
    * LocationTextWatcher sees false when that programmatic change fires.
    */
   private boolean ignoreLocationChanges;
   /**
    * Holds the reverse-geocode subscription started in populateModel; null when the location was
    * formatted synchronously or after onDestroyView.
    */
   private Disposable locationDisposable;
   private LinearLayout statusInfoWrapper;
   private LinearLayout startBreakWrapper;
   private RadioGroup statusRadioGroup1;
   private RadioGroup statusRadioGroup2;
   private RadioGroup statusRadioGroup3;
   private RadioGroup statusRadioGroup4;
   private EditText noteEt;
   private EditText odometerEt;
   private EditText locationEt;
   private TextView latitudeTV;
   private TextView longitudeTV;
   private TextView distLastGpsFixTV;
   private Spinner spinnerBreaks;
   private Switch shouldStartBreakSw;
   private Button saveBtn;
   private Button cancelBtn;
   /**
    * One listener instance is shared by all four radio groups, so it receives checks from any of
    * them.
    */
   private final RadioGroup.OnCheckedChangeListener statusChangeListener;
   private VtDevicePreferences devicePrefs;
   private HashMap _$_findViewCache;

   public DutyStatusChangeDialog() {
      super();
      // Built in the constructor because the field is final and the listener needs this dialog
      // reference.
      this.statusChangeListener = new EventTypeCheckedListener(this);
   }

   @Override
   protected void injectComponent(AppComponent applicationComponent) {
      ExtraDialogComponent.Builder builder = applicationComponent.extraDialogComponentBuilder();
      builder.setDialog(this);
      // Performs the injection that the model and presenter fields rely on.
      builder.build().inject(this);
   }

   @Override
   public void onAttach(Context context) {
      super.onAttach(context);
      // Runs before onCreateDialog in the fragment lifecycle, so debugMode is ready when
      // hideUnavailableButtons reads it.
      this.devicePrefs = this.getAppComponent().getDevicePrefs();
      this.debugMode = this.devicePrefs.isDebugMode();
   }

   @Override
   public void _$_clearFindViewByIdCache() {
      if (this._$_findViewCache != null) {
         this._$_findViewCache.clear();
      }
   }

   @Override
   public void onDestroyView() {
      // Disposing here stops a late geocode result from reaching LocationResultConsumer after the
      // views it writes to are gone.
      if (this.locationDisposable != null) {
         this.locationDisposable.dispose();
         this.locationDisposable = null;
      }
      super.onDestroyView();
      this._$_clearFindViewByIdCache();
   }

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      Activity activity = this.requireActivity();
      View view = activity.getLayoutInflater().inflate(R.layout.duty_status_change_dialog, null);
      Bundle arguments = this.getArguments();
      // A missing bundle or missing key both give null, which later makes disableEventButtons fall
      // back to id -1 and disables the start-break button.
      this.model.setPreviousEventType((EventType) (arguments != null ? arguments.getSerializable("eventType") : null));
      this.odometerUnit = this.getUserPrefs().getOdometerUnits();
      this.personalUseEnabled = this.getUserPrefs().isPersonalUseEnabled();
      this.yardMovesEnabled = this.getUserPrefs().isYardMovesEnabled();
      this.statusInfoWrapper = (LinearLayout) view.findViewById(R.id.statusInfoWrapper);
      this.startBreakWrapper = (LinearLayout) view.findViewById(R.id.startBreakWrapper);
      this.statusRadioGroup1 = (RadioGroup) view.findViewById(R.id.statusRadioGroup1);
      this.statusRadioGroup2 = (RadioGroup) view.findViewById(R.id.statusRadioGroup2);
      this.statusRadioGroup3 = (RadioGroup) view.findViewById(R.id.statusRadioGroup3);
      this.statusRadioGroup4 = (RadioGroup) view.findViewById(R.id.statusRadioGroup4);
      this.statusRadioGroup1.setOnCheckedChangeListener(this.statusChangeListener);
      this.statusRadioGroup2.setOnCheckedChangeListener(this.statusChangeListener);
      this.statusRadioGroup3.setOnCheckedChangeListener(this.statusChangeListener);
      this.statusRadioGroup4.setOnCheckedChangeListener(this.statusChangeListener);
      this.noteEt = (EditText) view.findViewById(R.id.noteET);
      this.odometerEt = (EditText) view.findViewById(R.id.odometerET);
      this.locationEt = (EditText) view.findViewById(R.id.locationET);
      this.latitudeTV = (TextView) view.findViewById(R.id.latitudeET);
      this.longitudeTV = (TextView) view.findViewById(R.id.longitudeET);
      this.distLastGpsFixTV = (TextView) view.findViewById(R.id.distSinceLastGpsFixET);
      this.spinnerBreaks = (Spinner) view.findViewById(R.id.spinnerBreaks);
      this.shouldStartBreakSw = (Switch) view.findViewById(R.id.alarmSwitch);
      this.saveBtn = (Button) view.findViewById(R.id.changeStatusSaveBtn);
      this.saveBtn.setOnClickListener(new ConfirmButtonListener(this));
      this.cancelBtn = (Button) view.findViewById(R.id.changeStatusCancelBtn);
      this.cancelBtn.setOnClickListener(new CancelButtonListener(this));
      // Save starts disabled; populateViews dims it to 0.5 alpha while it stays disabled.
      this.saveBtn.setEnabled(false);
      // Visibility filtering runs before disabling, and both need the previous event type set
      // above.
      this.hideUnavailableButtons(view);
      this.disableEventButtons(view);
      // The sticky event is the last posted connection status, read without subscribing.
      ConnectionStatusEvent connectionStatusEvent = EventBus.getDefault().getStickyEvent(ConnectionStatusEvent.class);
      if (this.getAcctPropUtils().isDrivingEventsEnabled()) {
         IAsset asset = this.getAppState().getCurrentAsset();
         // Driving is not selectable while the asset requires a connection that is missing
         if (asset != null && asset.isEldConnectionRequired() && connectionStatusEvent.getConnectionStatus() != ConnectionStatus.CONNECTED) {
            Button drivingButton = (Button) view.findViewById(R.id.drivingEventCv);
            drivingButton.setEnabled(false);
            drivingButton.setTextColor(-7829368);
            ((TextView) view.findViewById(R.id.errorMessageTv)).setVisibility(View.VISIBLE);
         }
      }

      // The model must be filled before populateViews, which reads every value it shows from the
      // model.
      this.populateModel();
      this.populateViews(view);
      // Runs last because it needs requireContext and the spinner found above.
      this.setupBreakSpinner(this.getUserPrefs().getCountry());
      AlertDialog.Builder builder = new AlertDialog.Builder(this.requireContext());
      builder.setView(view);
      return builder.create();
   }

   private void populateModel() {
      double odometerKm = 0.0D;
      // A previously started vehicle bus decides the odometer source. GPS or ECU comes from the
      // asset flag, with a null asset counting as ECU. Without a started bus the source is Manual
      // and the last known asset status total is used.
      if (this.devicePrefs.isVbusPreviouslyStarted()) {
         IAsset asset = this.getAppState().getCurrentAsset();
         boolean usesGpsOdometer = asset != null ? asset.usesGpsOdometer() : false;
         this.model.setOdometerSource(usesGpsOdometer ? OdometerSource.GPS : OdometerSource.ECU);
         // A null odometer reading from the sticky bus event leaves odometerKm at 0.0.
         Double vbusOdometerKm = EventBus.getDefault().getStickyEvent(VbusDataEvent.class).getVbusData().getOdometerKm();
         if (vbusOdometerKm != null) {
            odometerKm = vbusOdometerKm;
         }
      } else {
         this.model.setOdometerSource(OdometerSource.Manual);
         AssetStatus assetStatus = this.getAppState().getAssetStatus();
         if (assetStatus != null) {
            odometerKm = assetStatus.getTotalOdometerKm();
         }
      }

      this.model.setOdometerKm(odometerKm);
      ReverseGeocoder reverseGeocoder = this.getAppState().getLocationState();
      this.model.setLatitude(reverseGeocoder.getLatitude());
      this.model.setLongitude(reverseGeocoder.getLongitude());
      this.model.setDistLastGpsFixKm(reverseGeocoder.getDistanceOffset());
      // Reverse geocoding is used in Canada, or elsewhere only when the current asset is in AOBRD
      // mode and the account allows AOBRD. For example, a USA user with an ELD asset gets the
      // synchronous formatted location instead.
      boolean useReverseGeocode = true;
      if (this.getUserPrefs().getCountry() != Country.Canada) {
         IAsset asset = this.getAppState().getCurrentAsset();
         if ((asset != null ? asset.getRegulationMode() : null) != RegulationMode.AOBRD || !this.getAcctPropUtils().isAobrdAllowed()) {
            useReverseGeocode = false;
         }
      }

      if (useReverseGeocode) {
         // The location starts empty and is filled when the asynchronous geocode arrives on the
         // main thread.
         this.model.setLocation("");
         this.locationDisposable = reverseGeocoder.getReverseGeocode(this.getUserPrefs().getOdometerUnits())
               .observeOn(AndroidSchedulers.mainThread())
               .subscribe(new LocationResultConsumer(this));
      } else {
         // Passes only the personal-use flag and leaves the remaining parameters to their
         // defaults.
         this.model.setLocation(ReverseGeocoder.formatLocation$default(reverseGeocoder, this.getUserPrefs().isPersonalUseEnabled(), null, 2, null));
      }

      // The timestamp comes from the GPS fix, not from the time the dialog opened.
      this.model.setTimestamp(reverseGeocoder.getFixTimestamp());
      this.model.setShouldSetAlarm(this.getUserPrefs().isStartBreakAlarmEnabled());
   }

   private void updateLocationText() {
      // Runs only with both coordinates defined and outside Canada. It then uses the same AOBRD
      // test as populateModel, so it rewrites the location exactly where populateModel did not
      // start a geocode.
      if (this.model.getLatitude() != DistanceUnits.Companion.getUndefinedCoordinate()
            && this.model.getLongitude() != DistanceUnits.Companion.getUndefinedCoordinate()
            && this.getUserPrefs().getCountry() != Country.Canada) {
         IAsset asset = this.getAppState().getCurrentAsset();
         if ((asset != null ? asset.getRegulationMode() : null) != RegulationMode.AOBRD || !this.getAcctPropUtils().isAobrdAllowed()) {
            ReverseGeocoder reverseGeocoder = this.getAppState().getLocationState();
            // The personal-use format depends on the status currently chosen in the model, so this
            // is re-run when the choice changes.
            boolean personalUse = this.model.getEventType() == EventType.PersonalUse;
            this.model.setLocation(reverseGeocoder.formatLocation(personalUse, this.odometerUnit));
            this.ignoreLocationChanges = false;
            this.locationEt.setText(this.model.getLocation());
         }
      }
   }

   private void populateViews(View view) {
      // The watchers are added after the initial setText calls where possible, so only user edits
      // and later writes reach them.
      this.noteEt.addTextChangedListener(new NoteTextWatcher(this));
      this.latitudeTV.setText(FieldFormatter.INSTANCE.formatCoordinate(this.model.getLatitude(), this.personalUseEnabled));
      this.longitudeTV.setText(FieldFormatter.INSTANCE.formatCoordinate(this.model.getLongitude(), this.personalUseEnabled));
      this.locationEt.setText(this.model.getLocation());
      this.locationEt.addTextChangedListener(new LocationTextWatcher(this));
      // The raw kilometre value is first adjusted for the current asset and then converted to the
      // user's unit. The field shows it rounded to a whole number, so 1234.6 shows as "1235".
      double adjustedOdometerKm = OdometerCalculator.instance.adjustAssetOdometer(this.model.getOdometerKm(), this.getAppState().getCurrentAsset());
      double displayedOdometer = VehicleBusHelper.Companion.convertOdometer(adjustedOdometerKm, OdometerUnits.KILOMETERS, this.odometerUnit);
      if (!this.saveBtn.isEnabled()) {
         this.saveBtn.setAlpha(0.5F);
      } else {
         this.saveBtn.setAlpha(1.0F);
      }

      this.odometerEt.setText(String.valueOf(Math.round(displayedOdometer)));
      // The watcher receives the unrounded displayed value, not the rounded text.
      this.odometerEt.addTextChangedListener(new OdometerTextWatcher(this, displayedOdometer));
      String unitLabel = this.odometerUnit.getLabel();
      ((TextInputLayout) view.findViewById(R.id.odometerLabel)).setHint(this.getString(R.string.scd_odometer_with_units, unitLabel));
      double distLastGpsFix = VehicleBusHelper.Companion.convertOdometer(this.model.getDistLastGpsFixKm(), OdometerUnits.KILOMETERS, this.odometerUnit);
      // One decimal with the unit label directly after it and no space. A distance of 2.34 shows
      // as "2.3" plus the label, using the device locale's decimal separator.
      this.distLastGpsFixTV.setText(String.format(Locale.getDefault(), "%.1f%s", distLastGpsFix, this.odometerUnit.getLabel()));
      this.shouldStartBreakSw.setChecked(this.getUserPrefs().isStartBreakAlarmEnabled());
   }

   private void disableEventButtons(View view) {
      EventType previousEventType = this.model.getPreviousEventType();
      int id;
      // Maps the previous status to its button. Any other status, or none, gives id -1, for which
      // findViewById returns null and nothing is disabled at this step.
      if (previousEventType != null) {
         switch (previousEventType) {
            case OffDuty:
               id = R.id.offDutyEventCv;
               break;
            case Sleeper:
               id = R.id.sleeperEventCv;
               break;
            case Driving:
               id = R.id.drivingEventCv;
               break;
            case OnDuty:
               id = R.id.onDutyEventCv;
               break;
            case WaitingAtSite:
               id = R.id.waitingAtWellEventCv;
               break;
            default:
               id = -1;
               break;
         }
      } else {
         id = -1;
      }

      Button eventButton = (Button) view.findViewById(id);
      // Personal use, then yard moves, override the chosen button, so only one button is disabled.
      // For a previous Driving status with yard moves enabled, yard moves is disabled and driving
      // stays selectable.
      if (this.personalUseEnabled) {
         eventButton = (Button) view.findViewById(R.id.personalUseCv);
      }

      if (this.yardMovesEnabled) {
         eventButton = (Button) view.findViewById(R.id.yardMovesCv);
      }

      if (eventButton != null) {
         eventButton.setEnabled(false);
         // The same disabled text color is used for the driving and start-break buttons.
         eventButton.setTextColor(-7829368);
      }

      EventType eventType = this.model.getPreviousEventType();
      // Start break is disabled when the previous status is unknown or is a generic off-duty type.
      if (eventType != null ? eventType.isGenericOffDutyType() : true) {
         Button startBreakCv = (Button) view.findViewById(R.id.startBreakCv);
         startBreakCv.setEnabled(false);
         startBreakCv.setTextColor(-7829368);
      }
   }

   private void hideUnavailableButtons(View view) {
      LinearLayout latLonLL = (LinearLayout) view.findViewById(R.id.latlonLL);
      // Coordinates are shown only in debug mode.
      latLonLL.setVisibility(this.debugMode ? View.VISIBLE : View.GONE);
      if (!this.getUserSession().isDrivingAllowed()) {
         ((Button) view.findViewById(R.id.drivingEventCv)).setVisibility(View.GONE);
      }

      // Personal use and yard moves stay visible only when both the account and the user allow
      // them.
      if (!this.getAcctPropUtils().isPersonalUseAccountEnabled() || !this.getUserPrefs().isPersonalUseAllowed()) {
         ((Button) view.findViewById(R.id.personalUseCv)).setVisibility(View.GONE);
      }

      if (!this.getAcctPropUtils().isYardMovesAccountEnabled() || !this.getUserPrefs().isYardMovesAllowed()) {
         ((Button) view.findViewById(R.id.yardMovesCv)).setVisibility(View.GONE);
      }

      // The waiting-at-well option stays visible when either of the two HOS exceptions is present.
      if (!this.getUserPrefs().getHosExceptions().contains(HosException.CanOilWellServicePermit)
            && !this.getUserPrefs().getHosExceptions().contains(HosException.OilFieldOperations)) {
         ((Button) view.findViewById(R.id.waitingAtWellEventCv)).setVisibility(View.GONE);
      }
   }

   @Override
   public void setLocation(String message) {
      // Shows the given message in an error dialog tagged "ErrorDialog"; it does not change the
      // location field.
      ErrorDialogFragment.Companion.newInstance(message).show(this.requireFragmentManager(), "ErrorDialog");
   }

   @Override
   public void refresh() {
      // The isResumed check skips the alert when the fragment is not in the foreground, which
      // keeps a fragment transaction from being committed at the wrong time.
      if (this.isResumed()) {
         AlertDialogFragment.Companion.newInstance(this.getString(R.string.error_invalid_event_title), this.getString(R.string.duty_history_driving_invalid), this.getString(android.R.string.ok), null).show(this.requireFragmentManager(), null);
      }
   }

   @Override
   public void showProgress() {
      if (this.isResumed()) {
         // Tells the user to select a vehicle first, only while resumed.
         AlertDialogFragment.Companion.newInstance(this.getString(R.string.error), this.getString(R.string.error_select_vehicle_first), this.getString(android.R.string.ok), null).show(this.requireFragmentManager(), null);
      }
   }

   @Override
   public void dismissDialog() {
      // Shows the log-certification reminder with no buttons, under a fixed tag, whether or not
      // the fragment is resumed.
      AlertDialogFragment.Companion.newInstance(this.getString(R.string.warning_log_certification_title), this.getString(R.string.warning_log_certification), null, null).show(this.requireFragmentManager(), "LogCertificationReminder");
   }

   @Override
   public void hideKeyboard() {
      // Closes this dialog.
      this.dismiss();
   }

   private void setupBreakSpinner(Country country) {
      int stringsResId;
      // Mexico shares the USA options. Any country not listed throws, so a new Country value needs
      // a branch here.
      switch (country) {
         case Canada:
            stringsResId = R.array.hos_start_break_canada_options;
            break;
         case Mexico:
            stringsResId = R.array.hos_start_break_usa_options;
            break;
         case USA:
            stringsResId = R.array.hos_start_break_usa_options;
            break;
         default:
            throw new NoWhenBranchMatchedException();
      }

      ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this.requireContext(), stringsResId, android.R.layout.simple_spinner_item);
      adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      this.spinnerBreaks.setAdapter(adapter);
      // Only Canada gets an explicit choice: index 0 for the Alberta cycle and index 1 otherwise.
      // USA and Mexico keep the adapter's first item.
      if (country == Country.Canada) {
         if (this.getUserPrefs().getCycle() == Cycle.Alberta) {
            this.spinnerBreaks.setSelection(0);
         } else {
            this.spinnerBreaks.setSelection(1);
         }
      }
   }

   public final DutyStatusChangeModel getModel() {
      return this.model;
   }

   public final ActionCallback getDutyStatusChangePresenter() {
      return this.dutyStatusChangePresenter;
   }

   /**
    * Static accessors expose private state to objects that hold a reference to this dialog, such
    * as the listeners built with this. Note this one returns the personal-use preference flag, not
    * the selected status.
    */
   public static final boolean isPersonalUse(DutyStatusChangeDialog $this) {
      return $this.personalUseEnabled;
   }

   public static final boolean isCanSave(DutyStatusChangeDialog $this) {
      return $this.canSave;
   }

   public static final void setCanSave(DutyStatusChangeDialog $this, boolean canSave) {
      $this.canSave = canSave;
   }

   public static final EditText getOdometerEt(DutyStatusChangeDialog $this) {
      return $this.odometerEt;
   }

   public static final OdometerUnits getOdometerUnit(DutyStatusChangeDialog $this) {
      return $this.odometerUnit;
   }

   public static final Button getSaveBtn(DutyStatusChangeDialog $this) {
      return $this.saveBtn;
   }

   public static final boolean isIgnoreLocationChanges(DutyStatusChangeDialog $this) {
      return $this.ignoreLocationChanges;
   }

   public static final void setIgnoreLocationChanges(DutyStatusChangeDialog $this, boolean ignoreLocationChanges) {
      $this.ignoreLocationChanges = ignoreLocationChanges;
   }

   public static final EditText getLocationEt(DutyStatusChangeDialog $this) {
      return $this.locationEt;
   }

   public static final TextView getLatitudeTV(DutyStatusChangeDialog $this) {
      return $this.latitudeTV;
   }

   public static final TextView getLongitudeTV(DutyStatusChangeDialog $this) {
      return $this.longitudeTV;
   }

   public static final EditText getNoteEt(DutyStatusChangeDialog $this) {
      return $this.noteEt;
   }

   public static final RadioGroup getStatusRadioGroup1(DutyStatusChangeDialog $this) {
      return $this.statusRadioGroup1;
   }

   public static final RadioGroup getStatusRadioGroup2(DutyStatusChangeDialog $this) {
      return $this.statusRadioGroup2;
   }

   public static final RadioGroup getStatusRadioGroup3(DutyStatusChangeDialog $this) {
      return $this.statusRadioGroup3;
   }

   public static final RadioGroup getStatusRadioGroup4(DutyStatusChangeDialog $this) {
      return $this.statusRadioGroup4;
   }

   public static final LinearLayout getStatusInfoWrapper(DutyStatusChangeDialog $this) {
      return $this.statusInfoWrapper;
   }

   public static final LinearLayout getStartBreakWrapper(DutyStatusChangeDialog $this) {
      return $this.startBreakWrapper;
   }

   public static final Switch getShouldStartBreakSw(DutyStatusChangeDialog $this) {
      return $this.shouldStartBreakSw;
   }

   public static final Spinner getSpinnerBreaks(DutyStatusChangeDialog $this) {
      return $this.spinnerBreaks;
   }

   public static final Disposable getLocationDisposable(DutyStatusChangeDialog $this) {
      return $this.locationDisposable;
   }

   /**
    * Lets outside code holding the dialog re-run updateLocationText, for example after the
    * selected status changes.
    */
   public static final void refreshLocation(DutyStatusChangeDialog $this) {
      $this.updateLocationText();
   }

   public static final class Factory {
      /**
       * Private, so the static factory field is the only instance.
       */
      private Factory() {
      }

      public final DutyStatusChangeDialog newInstance(EventType eventType) {
         Bundle args = new Bundle();
         // A null event type leaves the bundle without the key, and onCreateDialog then reads
         // null.
         if (eventType != null) {
            args.putSerializable("eventType", eventType);
         }

         DutyStatusChangeDialog dialog = new DutyStatusChangeDialog();
         dialog.setArguments(args);
         return dialog;
      }
   }
}
