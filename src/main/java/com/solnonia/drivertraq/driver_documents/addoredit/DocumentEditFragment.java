/*
 * Runs a screen where a driver adds or edits a daily document, which is either a general document
 * with a chosen type or a fuel receipt. Factory packs the action type, the fuel-receipt flag and
 * either a media URI or a document id into arguments. onAttach reads those arguments and loads the
 * stored document or wraps the new image. onCreateView binds the widgets, starts a background
 * vehicle load, then fills the spinners and the fields. Save writes the form into the
 * DriverDailyDocument and stores it as DIRTY. Delete goes through a confirmation dialog whose
 * result marks the document DELETING.
 */
package com.solnonia.drivertraq.driver_documents.addoredit;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.solnonia.drivertraq.driver_documents.DocumentTypeAdapter;
import com.solnonia.drivertraq.driver_documents.FuelTypeArrayAdapter;
import com.solnonia.drivertraq.driver_documents.StateArrayAdapter;
import com.solnonia.drivertraq.equipment.manage.EquipmentSpinnerAdapter;
import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.impl.AssetType;
import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.RestState;
import com.solnonia.hos.model.impl.State;
import com.solnonia.vtlib.exceptions.ObjectNotFoundException;
import com.solnonia.vtlib.media.Media;
import com.solnonia.vtlib.media.MediaUtils;
import com.solnonia.vtlib.model.impl.DocumentType;
import com.solnonia.vtlib.model.impl.DriverDailyDocument;
import com.solnonia.vtlib.model.impl.FuelType;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.provider.dao.DriverDailyDocumentProvider;
import com.solnonia.vtlib.util.EquipmentUtil;
import com.solnonia.vtlib.util.BaseVtFragment;

import app.IdRes;
import app.LayoutRes;
import app.StringRes;
import app.dialogs.AlertDialogFragment;
import app.dialogs.ConfirmationDialog;
import app.dialogs.DateTimePickerFragment;
import app.dialogs.ErrorDialogFragment;
import app.event.VbusDataEvent;
import app.hos.event.BaseEvent;
import app.permission.Permission;
import app.permission.PermissionHelper;
import app.data.observer.ModelObserver;
import hos.rules.exemptions.DistanceUnits;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * Works as click listener, date-picker listener and model-change listener, so the views, the
 * dialogs and the database observer all call back into this one instance.
 */
public final class DocumentEditFragment extends BaseVtFragment implements AddOrEditCallbacks, View.OnClickListener,
		ModelObserver.DataChangedListener, DateTimePickerFragment.OnDateTimeSetListener {

	// region Fields

	public static final DocumentEditFragment.Factory FACTORY = new DocumentEditFragment.Factory();
	/**
	 * Read from the arguments in onAttach; when the argument is absent it falls back to
	 * CREATE_NEW.
	 */
	private ActionType actionType;
	/**
	 * Stays null while creating until saveDocument builds a new one. For edits it is loaded in
	 * onAttach and replaced whenever onDataChanged fires.
	 */
	private DriverDailyDocument driverDailyDocument;
	/**
	 * All DocumentType constants except PDF and FUEL_RECEIPT. It backs the type spinner, so
	 * spinner positions are indexes into this list.
	 */
	private List<DocumentType> documentTypes;
	private DocumentType selectedDocumentType;
	/**
	 * Created only for edits; onResume registers it and onPause unregisters it, so changes are
	 * only heard while the screen is visible.
	 */
	private ModelObserver<DriverDailyDocument> documentWatcher;
	private boolean isFuelReceipt;
	/**
	 * For a new document this is built from ARG_MEDIA_URI. For an edit it is the document's first
	 * media item, if it has any.
	 */
	private Media media;
	/**
	 * Started once; the null check in onCreateView keeps a recreated view from starting a second
	 * load.
	 */
	private DocumentEditFragment.EquipmentLoadTask equipmentTask;
	private EquipmentSpinnerAdapter vehiclesAdapter;
	/**
	 * The same list object is handed to vehiclesAdapter, and onPostExecute refills it in place so
	 * the adapter sees the loaded vehicles.
	 */
	private List<EquipmentUtil.AssetDisplayWrapper> vehiclesList;
	/**
	 * Used as-is in spinner mode. onAttach seeds it with the asset of today's daily unless it
	 * already holds one.
	 */
	IAsset selectedAsset;
	/**
	 * Number of assets in the user's visibility sets. It picks the vehicle widget and is the
	 * stopping size for the page-by-page load.
	 */
	private int vehicleCount;
	/**
	 * Reverse-geocode subscription, created at most once, for new fuel receipts only.
	 */
	private io.reactivex.disposables.Disposable loadSubscription;
	private EditText dateTimeEt;
	private TextInputLayout dateTimeLabel;
	private Button deleteButton;
	private ImageView documentImageView;
	private Spinner documentTypeSpinner;
	private EditText noteEt;
	private EditText referenceNoEt;
	private EditText addressEt;
	private TextInputLayout addressLabel;
	private EditText cityEt;
	private TextInputLayout cityLabel;
	private EditText costEt;
	private FlexboxLayout fuelReceiptDropdownWrapper;
	private FlexboxLayout fuelReceiptNumbersWrapper;
	private Spinner fuelSpinner;
	private EditText volumeEt;
	private TextInputLayout volumeLabel;
	private EditText odometerEt;
	private TextInputLayout odometerLabel;
	private Spinner stateSpinner;
	private AutoCompleteTextView vehicleNameAct;
	private Spinner vehicleNameSpinner;
	private DriverDailyDocumentProvider driverDailyDocumentDb;
	EquipmentUtil equipmentUtil;
	/**
	 * Prefix for the ObjectNotFoundException messages.
	 */
	private final String className = DocumentEditFragment.class.getSimpleName();
	/**
	 * updateDateTimeText shows an empty field when this is at or before the epoch.
	 */
	private DateTime selectedDateTime = DateTime.now();
	/**
	 * onAttach recomputes this before any view exists: it is true (spinner) for 250 or fewer
	 * assets and false (autocomplete) for more.
	 */
	private boolean useSpinnerForVehicle = true;
	/**
	 * Defaults to the second FuelType constant; populateExistingDocument overrides it when the
	 * stored receipt has a fuel type.
	 */
	FuelType selectedFuelType = FuelType.values()[1];
	/**
	 * Drives both the unit hints and the unit conversions, so it must be set before those run.
	 */
	State selectedState = State.values()[0];
	private final AssetSelectionListener assetSelectionListener = new AssetSelectionListener(this);

	// endregion

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with attachToRoot false because the fragment manager adds the returned view
		// itself.
		View view = inflater.inflate(LayoutRes.fragment_add_edit_document, container, false);
		this.dateTimeEt = (EditText) view.findViewById(IdRes.dateTimeET);
		this.dateTimeLabel = (TextInputLayout) view.findViewById(IdRes.dateTimeLabel);
		ViewGroup documentTypeViewGroup = (ViewGroup) view.findViewById(IdRes.documentTypeViewGroup);
		this.documentImageView = (ImageView) view.findViewById(IdRes.documentIV);
		this.documentTypeSpinner = (Spinner) view.findViewById(IdRes.documentTypeSpinner);
		this.noteEt = (EditText) view.findViewById(IdRes.noteET);
		this.referenceNoEt = (EditText) view.findViewById(IdRes.referenceNoET);
		this.addressEt = (EditText) view.findViewById(IdRes.streetAddressET);
		this.addressLabel = (TextInputLayout) view.findViewById(IdRes.streetAddressLabel);
		this.addressEt.addTextChangedListener(new PendingSubscriptionWatcherA(this));
		this.cityEt = (EditText) view.findViewById(IdRes.cityET);
		this.cityLabel = (TextInputLayout) view.findViewById(IdRes.cityLabel);
		this.cityEt.addTextChangedListener(new PendingSubscriptionWatcherB(this));
		this.costEt = (EditText) view.findViewById(IdRes.costET);
		this.fuelSpinner = (Spinner) view.findViewById(IdRes.fuelSpinner);
		this.fuelReceiptDropdownWrapper = (FlexboxLayout) view.findViewById(IdRes.fuelReceiptDropdownWrapper);
		this.fuelReceiptNumbersWrapper = (FlexboxLayout) view.findViewById(IdRes.fuelReceiptNumbersWrapper);
		this.volumeEt = (EditText) view.findViewById(IdRes.volumeET);
		this.volumeLabel = (TextInputLayout) view.findViewById(IdRes.volumeLabel);
		this.odometerEt = (EditText) view.findViewById(IdRes.odometerET);
		this.odometerLabel = (TextInputLayout) view.findViewById(IdRes.odometerLabel);
		this.stateSpinner = (Spinner) view.findViewById(IdRes.stateSpinner);
		this.vehicleNameAct = (AutoCompleteTextView) view.findViewById(IdRes.vehicleNameACT);
		// Exactly one of the two vehicle widgets shows.
		this.vehicleNameAct.setVisibility(this.useSpinnerForVehicle ? View.GONE : View.VISIBLE);
		this.vehicleNameSpinner = (Spinner) view.findViewById(IdRes.vehicleNameSpinner);
		this.vehicleNameSpinner.setVisibility(this.useSpinnerForVehicle ? View.VISIBLE : View.GONE);
		view.findViewById(IdRes.documentCancelBtn).setOnClickListener(this);
		view.findViewById(IdRes.saveDocumentBtn).setOnClickListener(this);
		this.deleteButton = (Button) view.findViewById(IdRes.documentDeleteBtn);
		this.deleteButton.setOnClickListener(this);
		// Asks for storage access with request code 2 when it is missing; the outcome is delivered
		// to the listener passed in.
		if (!PermissionHelper.hasPermission(this.getAppContext(), Permission.Storage)) {
			new PermissionHelper(this.requireActivity()).requestPermissions(new Permission[]{Permission.Storage}, 2,
					new PermissionResultListenerA(this));
		}

		if (!PermissionHelper.hasPermission(this.getAppContext(), Permission.Storage)) {
			new PermissionHelper(this.requireActivity()).requestPermissions(new Permission[]{Permission.Storage}, 2,
					new PermissionResultListenerB(this));
		}

		// Built only on the first view creation. Later views rebind to the same adapter and list.
		if (this.vehiclesAdapter == null) {
			this.vehiclesList = new ArrayList<>();
			this.vehiclesAdapter = new EquipmentSpinnerAdapter(this.requireActivity(), LayoutRes.switchtruck_spinner_item,
					this.vehiclesList);
			this.vehiclesAdapter.setDropDownRes(android.R.layout.simple_spinner_dropdown_item);
		}

		// Spinner mode reports picks through assetSelectionListener. Autocomplete mode offers
		// suggestions from the first typed character and starts with the selected asset's name.
		if (this.useSpinnerForVehicle) {
			this.vehicleNameSpinner.setAdapter(this.vehiclesAdapter);
			this.vehicleNameSpinner.setOnItemSelectedListener(this.assetSelectionListener);
		} else {
			this.vehicleNameAct.setAdapter(this.vehiclesAdapter);
			this.vehicleNameAct.setThreshold(1);
			this.refreshVehicleName();
		}

		if (this.equipmentTask == null) {
			this.equipmentTask = new DocumentEditFragment.EquipmentLoadTask();
			this.equipmentTask.execute();
		}

		// A fuel receipt's type is fixed at FUEL_RECEIPT, so the type selector is hidden.
		if (this.isFuelReceipt) {
			documentTypeViewGroup.setVisibility(View.GONE);
		}

		// setupSpinners runs first because configureForActionType and populateExistingDocument
		// call setSelection, which needs the adapters in place.
		this.setupSpinners();
		this.configureForActionType();
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling with interruption makes the load loop stop at its next isCancelled check.
		// AsyncTask then skips onPostExecute, so the views are not touched after destroy.
		this.equipmentTask.cancel(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The watcher is null for new documents, which have no stored row to observe.
		ModelObserver<DriverDailyDocument> watcher = this.documentWatcher;
		if (watcher != null) {
			watcher.register();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		ModelObserver<DriverDailyDocument> watcher = this.documentWatcher;
		if (watcher != null) {
			watcher.unregister();
		}
	}

	// Accessors used by the listener classes of this package.

	public static final void setSelectedDocumentType(DocumentEditFragment fragment, DocumentType documentType) {
		fragment.selectedDocumentType = documentType;
	}

	public static final void setSelectedFuelType(DocumentEditFragment fragment, FuelType fuelType) {
		fragment.selectedFuelType = fuelType;
	}

	public static final void setSelectedState(DocumentEditFragment fragment, State state) {
		fragment.selectedState = state;
	}

	public static final void setSelectedAsset(DocumentEditFragment fragment, IAsset asset) {
		fragment.selectedAsset = asset;
	}

	public static final void refreshFieldVisibilityFor(DocumentEditFragment fragment) {
		fragment.refreshFieldVisibility();
	}

	public static final void refreshUnitHintsFor(DocumentEditFragment fragment) {
		fragment.refreshUnitHints();
	}

	// Names StateSelectionListener uses.
	io.reactivex.disposables.Disposable getDisposable() { return loadSubscription; }
	void refreshUnitHintsFor() { refreshUnitHints(); }

	public static final void selectVehicleInList(DocumentEditFragment fragment) {
		fragment.selectVehicleInSpinner();
	}

	public static final void refreshDocumentImage(DocumentEditFragment fragment) {
		fragment.updateDocumentImage();
	}

	public static final EditText getAddressEt(DocumentEditFragment fragment) {
		return fragment.addressEt;
	}

	public static final EditText getCityEt(DocumentEditFragment fragment) {
		return fragment.cityEt;
	}

	public static final io.reactivex.disposables.Disposable getDisposable(DocumentEditFragment fragment) {
		return fragment.loadSubscription;
	}

	public static final EquipmentUtil getEquipmentUtil(DocumentEditFragment fragment) {
		return fragment.equipmentUtil;
	}

	public static final boolean isUsingSpinnerForVehicle(DocumentEditFragment fragment) {
		return fragment.useSpinnerForVehicle;
	}

	public static final Spinner getStateSpinner(DocumentEditFragment fragment) {
		return fragment.stateSpinner;
	}

	public static final int getVehicleCount(DocumentEditFragment fragment) {
		return fragment.vehicleCount;
	}

	public static final List getDocumentTypes(DocumentEditFragment fragment) {
		return fragment.documentTypes;
	}

	public static final List getVehiclesList(DocumentEditFragment fragment) {
		return fragment.vehiclesList;
	}

	public static final EquipmentSpinnerAdapter getVehiclesAdapter(DocumentEditFragment fragment) {
		return fragment.vehiclesAdapter;
	}

	public static final void openDateTimePicker(DocumentEditFragment fragment) {
		fragment.showDateTimePicker();
	}

	/**
	 * Builds the remark from a string format with two arguments: the raw volume text plus a unit
	 * word, and the cost with a dollar sign. Example: in a USA state with volume "50" and cost
	 * "120", the arguments are "50 gallons" and "$120.0", since getCostValue returns a double. The
	 * remark is sent as a BaseEvent carrying the latest sticky vehicle-bus data.
	 */
	private final void sendFuelReceiptNote() {
		String noteResourceStr = this.getAppContext().getString(StringRes.dd_fuel_receipt_remark_note);
		String txt = new StringBuilder().append(this.volumeEt.getText().toString()).append(" ")
				.append(this.selectedState.getCountry() == Country.USA ? "gallons" : "liters").toString();
		String cost = "$" + this.getCostValue();
		String note = String.format(noteResourceStr, txt, cost);
		LocalDate selectedDate = this.getHosAlg().getLocalDate(this.selectedDateTime);
		LocalDate today = this.getHosAlg().getLocalDate(DateTime.now());
		// Dates are compared through the HOS algorithm's local date. The time is appended only
		// when the receipt falls on a day other than today.
		if (!selectedDate.equals(today)) {
			note = note + " on " + this.selectedDateTime.toString("MM/dd/yyyy hh:mm a");
		}

		VbusData vbusData = EventBus.getDefault().getStickyEvent(VbusDataEvent.class).getVbusData();
		new BaseEvent(this.getUserSession(), vbusData, note, "", DateTime.now()).send();
	}

	private final void showDateTimePicker() {
		// The picker starts at the current selection, and onDateTimeSet receives the result
		// because this fragment is its listener.
		DateTimePickerFragment dateTimePicker = DateTimePickerFragment.newInstance(this.selectedDateTime.getMillis());
		dateTimePicker.setListener(this);
		dateTimePicker.show(this.requireFragmentManager(), "DateTimePickerSelected");
	}

	private final void setupSpinners() {
		this.dateTimeEt.setOnClickListener(new SaveClickListener(this));
		this.updateDateTimeText();
		State[] states = State.values();
		StateArrayAdapter stateAdapter = new StateArrayAdapter(this.requireActivity(), LayoutRes.switchtruck_spinner_item,
				states);
		stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.stateSpinner.setAdapter(stateAdapter);
		this.stateSpinner.setOnItemSelectedListener(new StateSelectionListener(this));
		// The state spinner always starts at selectedState. Its listener keeps selectedState and
		// the unit hints in step with later picks.
		this.stateSpinner.setSelection(ArraysKt.indexOf(State.values(), this.selectedState));
		FuelType[] types = FuelType.values();
		FuelTypeArrayAdapter fuelAdapter = new FuelTypeArrayAdapter(this.requireActivity(),
				LayoutRes.switchtruck_spinner_item, types);
		fuelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.fuelSpinner.setAdapter(fuelAdapter);
		this.fuelSpinner.setOnItemSelectedListener(new FuelTypeSelectionListener(this));
		// Only new documents set the fuel selection here; edits set it in populateExistingDocument
		// from the stored value.
		if (this.actionType == ActionType.CREATE_NEW) {
			this.fuelSpinner.setSelection(ArraysKt.indexOf(FuelType.values(), this.selectedFuelType));
		}

		DocumentTypeAdapter documentTypeAdapter = new DocumentTypeAdapter(this.requireActivity(),
				android.R.layout.simple_spinner_item, this.documentTypes);
		documentTypeAdapter.setDropDownResource(android.R.layout.simple_spinner_dropdown_item);
		// Run before the type adapter is attached, so the fuel-only fields already have the right
		// visibility for this document kind.
		this.refreshFieldVisibility();
		this.documentTypeSpinner.setAdapter(documentTypeAdapter);
		this.documentTypeSpinner.setOnItemSelectedListener(new DocumentTypeSelectedListener(this));
	}

	private final void updateDateTimeText() {
		// Pattern: two-digit month and day, four-digit year, and a 12-hour clock with an AM/PM
		// marker.
		if (this.selectedDateTime.getMillis() > 0L) {
			this.dateTimeEt.setText(this.selectedDateTime.toString("MM/dd/yyyy hh:mm a"));
		} else {
			this.dateTimeEt.setText("");
		}
	}

	/**
	 * Called from onCreateView and again from onDataChanged. On the edit path it rewrites the
	 * fields from driverDailyDocument, which replaces whatever was typed.
	 */
	private final void configureForActionType() {
		if (this.actionType == ActionType.CREATE_NEW) {
			int titleRes;
			if (this.isFuelReceipt) {
				titleRes = StringRes.add_new_fuel_receipt;
			} else {
				titleRes = StringRes.add_new_document;
			}
			String documentTypeStr = this.getAppContext().getString(titleRes);

			Activity activity = this.getActivity();
			if (activity != null) {
				activity.setTitle(documentTypeStr);
			}

			this.deleteButton.setVisibility(View.GONE);
			if (this.isFuelReceipt) {
				// A new fuel receipt starts with the vehicle-bus odometer, which is in kilometres.
				// It is converted to miles only when the selected state is in the USA.
				VbusData latestVBusData = EventBus.getDefault().getStickyEvent(VbusDataEvent.class).getVbusData();
				Double odometerKm = latestVBusData.getOdometer();
				if (odometerKm != null && this.selectedState.getCountry() == Country.USA) {
					odometerKm = odometerKm * DistanceUnits.CONVERSIONS.getMilesPerKilometer();
				}

				String odometerText = null;
				if (odometerKm != null) {
					// Locale.US forces a dot decimal, so Double.parseDouble in getOdometerValue
					// can read the text back. With the usual factor, 100 km shows as "62.14".
					odometerText = String.format(Locale.US, "%.2f", odometerKm);
				}

				this.odometerEt.setText(odometerText);
				// Subscribed only once per fragment; results are delivered on the main thread to
				// DocumentDataConsumer.
				if (this.loadSubscription == null) {
					this.loadSubscription = this.getAppState().getLocationState()
							.getReverseGeocode(this.getUserPrefs().getOdometerUnits())
							.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
							.subscribe(new DocumentDataConsumer(this));
				}
			}
		} else {
			int titleRes;
			if (this.isFuelReceipt) {
				titleRes = StringRes.edit_fuel_receipt;
			} else {
				titleRes = StringRes.edit_document;
			}
			String documentTypeStr = this.getAppContext().getString(titleRes);

			Activity activity = this.getActivity();
			if (activity != null) {
				activity.setTitle(documentTypeStr);
			}

			this.deleteButton.setVisibility(View.VISIBLE);
			this.referenceNoEt.setText(this.driverDailyDocument.getReferenceNo());
			this.noteEt.setText(this.driverDailyDocument.getNote());
			this.selectedDocumentType = this.driverDailyDocument.getDocumentType();
			// Skipped for fuel receipts because FUEL_RECEIPT was removed from documentTypes, so
			// its indexOf would be -1.
			if (!this.isFuelReceipt) {
				this.documentTypeSpinner.setSelection(this.documentTypes.indexOf(this.selectedDocumentType));
			}

			// A document with no media keeps whatever media is already held.
			this.media = this.driverDailyDocument.getMedia().isEmpty()
					? this.media
					: this.driverDailyDocument.getMedia().get(0);
			this.refreshFieldVisibility();
			this.populateExistingDocument();
		}

		if (this.media != null) {
			this.updateDocumentImage();
		}
	}

	/**
	 * The fuel-only fields, including the date and time, are VISIBLE for fuel receipts and
	 * GONE otherwise.
	 */
	private final void refreshFieldVisibility() {
		int visibility;
		if (this.isFuelReceipt) {
			visibility = View.VISIBLE;
		} else {
			visibility = View.GONE;
		}

		this.addressLabel.setVisibility(visibility);
		this.cityLabel.setVisibility(visibility);
		this.dateTimeLabel.setVisibility(visibility);
		this.fuelReceiptDropdownWrapper.setVisibility(visibility);
		this.fuelReceiptNumbersWrapper.setVisibility(visibility);
	}

	/**
	 * Canada gets kilometre and litre hints; every other country gets mile and gallon hints.
	 */
	private final void refreshUnitHints() {
		Country country = this.selectedState.getCountry();
		String kilometerOrMilesAbbrev = this.getString(country == Country.Canada ? StringRes.kilometer_abbr : StringRes.miles_abbr);
		this.odometerLabel.setHint(this.getString(StringRes.dd_odometer_hint, kilometerOrMilesAbbrev));
		this.volumeLabel.setHint(this.getString(country == Country.Canada ? StringRes.dd_liter_hint : StringRes.dd_gallons_hint));
	}

	/**
	 * In autocomplete mode the trimmed typed name is looked up among vehicles. An unmatched name
	 * gives null, which validateInputs reports as no vehicle selected.
	 */
	private final IAsset getSelectedAsset() {
		if (!this.useSpinnerForVehicle) {
			String name = this.vehicleNameAct.getText().toString().trim();
			return this.equipmentUtil.getAssetByNameAndType(name, AssetType.Vehicle);
		}
		return this.selectedAsset;
	}

	// Values are stored in liters and kilometers; only Canada is entered in those units.
	private final double getVolumeValue() {
		String volumeText = this.volumeEt.getText().toString();
		if (volumeText.length() == 0) {
			return 0.0D;
		} else {
			// Outside Canada the entry is taken as gallons and stored as litres, so "10" becomes
			// 10 times the litres-per-gallon factor. Text that is not a number makes parseDouble
			// throw.
			return this.selectedState.getCountry() == Country.Canada
					? Double.parseDouble(volumeText)
					: Double.parseDouble(volumeText) * DistanceUnits.CONVERSIONS.getLitersPerGallon();
		}
	}

	private final double getOdometerValue() {
		String odometerText = this.odometerEt.getText().toString();
		if (odometerText.length() == 0) {
			return 0.0D;
		} else {
			// Outside Canada the entry is taken as miles and stored as kilometres. Empty text is
			// stored as 0.
			return this.selectedState.getCountry() == Country.Canada
					? Double.parseDouble(odometerText)
					: Double.parseDouble(odometerText) * DistanceUnits.CONVERSIONS.getKilometersPerMile();
		}
	}

	private final double getCostValue() {
		// Unlike volume and odometer, non-numeric cost text quietly becomes 0.0 instead of
		// throwing.
		Double cost = StringsKt.toDoubleOrNull(this.costEt.getText().toString());
		return cost != null ? cost : 0.0D;
	}

	/**
	 * Fills the form only when editing a fuel receipt; new receipts and general documents are left
	 * alone.
	 */
	private final void populateExistingDocument() {
		if (this.isFuelReceipt) {
			if (this.actionType == ActionType.MODIFY_EXITING) {
				this.addressEt.setText(this.driverDailyDocument.getAddress());
				this.cityEt.setText(this.driverDailyDocument.getCity());
				this.selectedDateTime = this.driverDailyDocument.getDocumentDateTime();
				this.updateDateTimeText();
				if (this.driverDailyDocument.getState() != null) {
					// The state is restored before the hints and conversions below, because its
					// country decides which units they use.
					this.selectedState = this.driverDailyDocument.getState();
					this.stateSpinner.setSelection(ArraysKt.indexOf(State.values(), this.selectedState));
				}

				this.refreshUnitHints();
				// If the stored asset id matches no asset, the asset chosen in onAttach is kept.
				IAsset asset = this.equipmentUtil.getAssetById(Long.valueOf(this.driverDailyDocument.getAssetId()));
				if (asset != null) {
					this.selectedAsset = asset;
				}

				if (this.useSpinnerForVehicle) {
					// If the vehicle list is still loading, onPostExecute makes this selection
					// once it finishes.
					if (this.equipmentTask.getStatus() == AsyncTask.Status.FINISHED) {
						this.selectVehicleInSpinner();
					}
				} else {
					String vehicleName = this.selectedAsset != null ? this.selectedAsset.getName() : null;
					this.vehicleNameAct.setText(vehicleName == null ? "" : vehicleName);
				}

				if (this.driverDailyDocument.getFuelType() != null) {
					this.selectedFuelType = this.driverDailyDocument.getFuelType();
					this.fuelSpinner.setSelection(ArraysKt.indexOf(FuelType.values(), this.selectedFuelType));
				}

				Double litersServer = this.driverDailyDocument.getVolume();
				double liters = litersServer != null ? litersServer : 0.0D;
				if (this.selectedState.getCountry() == Country.USA) {
					// Reverses the save-time conversion for USA states. For example, 37.85 stored
					// litres show as about "10.00" gallons.
					liters /= DistanceUnits.CONVERSIONS.getLitersPerGallon();
				}

				this.volumeEt.setText(String.format(Locale.US, "%.2f", liters));
				Double odometerKilometersServer = this.driverDailyDocument.getOdometer();
				double odometerKilometers = odometerKilometersServer != null ? odometerKilometersServer : 0.0D;
				if (this.selectedState.getCountry() == Country.USA) {
					odometerKilometers /= DistanceUnits.CONVERSIONS.getKilometersPerMile();
				}

				this.odometerEt.setText(String.format(Locale.US, "%.2f", odometerKilometers));
				Double cost = this.driverDailyDocument.getCost();
				double costValue = cost != null ? cost : 0.0D;
				// Uses String.valueOf rather than two-decimal formatting, so 12.5 shows as "12.5".
				this.costEt.setText(String.valueOf(costValue));
			}
		}
	}

	private final void refreshVehicleName() {
		String vehicleName = this.selectedAsset != null ? this.selectedAsset.getName() : null;
		this.vehicleNameAct.setText(vehicleName == null ? "" : vehicleName);
	}

	private final void updateDocumentImage() {
		// The decoded, scaled bitmap is rotated by the image's own rotation value before display.
		int rotation = MediaUtils.getImageRotation(this.media);
		this.documentImageView.setImageBitmap(MediaUtils.rotateBitmap(MediaUtils.decodeScaledBitmap(this.media), rotation));
	}

	private final void selectVehicleInSpinner() {
		IAsset asset = this.selectedAsset;
		// With no selected asset the spinner goes to position 0.
		int selectedIndex = 0;
		if (asset != null) {
			Object target = asset != null
					? new EquipmentUtil.AssetDisplayWrapper(asset.getName(), asset.getId(), asset.getAssetType())
					: Integer.valueOf(0);
			// The match is by indexOf against a wrapper built from the asset's name, id and type.
			// It yields -1 when no element equals that wrapper.
			selectedIndex = CollectionsKt.indexOf(this.vehiclesList, target);
		}

		this.vehicleNameSpinner.setSelection(selectedIndex, true);
	}

	// region Validation

	private final boolean validateInputs() {
		// Checks run in order (vehicle, volume, cost), and the first failure stops the save.
		// Odometer is optional; empty means 0.
		if (this.getSelectedAsset() == null) {
			String message = this.getAppContext().getString(StringRes.error_no_vehicle_selected);
			ErrorDialogFragment.Companion.newInstance(message).show(this.requireFragmentManager(), "NoSelectedVehicle");
			return false;
		}

		if (this.volumeEt.getText().toString().length() == 0) {
			String format = this.getAppContext().getString(StringRes.error_required_fields);
			// The field's hint is passed as the format argument, so the message names the missing
			// field.
			this.volumeEt.setError(String.format(format, this.volumeEt.getHint()));
			this.volumeEt.requestFocus();
			return false;
		}

		if (this.costEt.getText().toString().length() == 0) {
			String format = this.getAppContext().getString(StringRes.error_required_fields);
			this.costEt.setError(String.format(format, this.costEt.getHint()));
			this.costEt.requestFocus();
			return false;
		}

		return true;
	}

	// endregion

	// region Actions

	private final void saveDocument() {
		// A new document is tied to the daily at the current time, not the one of the chosen date.
		if (this.driverDailyDocument == null) {
			this.driverDailyDocument = new DriverDailyDocument();
			this.driverDailyDocument.setUserServerId(this.getUserPrefs().getUserServerId());
			this.driverDailyDocument.setDriverDailyId(this.getHosAlg().getDailyAt(DateTime.now()).getId());
		}

		// These shared fields are written before validation. A failed fuel-receipt check returns
		// after changing the in-memory document without saving it.
		this.driverDailyDocument.setDocumentDateTime(this.selectedDateTime);
		this.driverDailyDocument.setDocumentType(this.selectedDocumentType);
		this.driverDailyDocument.setReferenceNo(this.referenceNoEt.getText().toString());
		this.driverDailyDocument.setNote(this.noteEt.getText().toString());

		if (this.isFuelReceipt) {
			if (!this.validateInputs()) {
				return;
			}

			this.driverDailyDocument.setCity(this.cityEt.getText().toString());
			this.driverDailyDocument.setAddress(this.addressEt.getText().toString());
			this.driverDailyDocument.setState(this.selectedState);
			IAsset vehicle = this.getSelectedAsset();
			// Validation has already confirmed getSelectedAsset is not null, so the id can be read
			// directly.
			this.driverDailyDocument.setAssetId(vehicle.getId());
			this.driverDailyDocument.setFuelType(this.selectedFuelType);
			this.driverDailyDocument.setVolume(this.getVolumeValue());
			this.driverDailyDocument.setCost(this.getCostValue());
			this.driverDailyDocument.setOdometer(this.getOdometerValue());
		}

		if (this.media != null) {
			// Media is attached and compressed only when creating; an edit keeps the document's
			// existing media list.
			if (this.actionType == ActionType.CREATE_NEW) {
				List<Media> mediaList = this.driverDailyDocument.getMedia();
				mediaList.add(this.media);
				MediaUtils.compressImage(this.media, this.getAppContext());
			}
		}

		this.driverDailyDocument.setRestState(RestState.DIRTY);
		this.driverDailyDocumentDb.save(this.driverDailyDocument);
		// The remark goes out only after the save, and only for a new fuel receipt on an account
		// with fuel remarks enabled.
		if (this.isFuelReceipt) {
			if (this.actionType == ActionType.CREATE_NEW && this.getAcctPropUtils().isFuelRemarkEnabled()) {
				this.sendFuelReceiptNote();
			}
		}

		Activity activity = this.getActivity();
		if (activity != null) {
			activity.finish();
		}
	}

	// endregion

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 1 is the target request code set on the delete confirmation in onClick. Any result
		// other than OK leaves the document untouched.
		if (requestCode != 1) {
			super.onActivityResult(requestCode, resultCode, data);
		} else if (resultCode == Activity.RESULT_OK) {
			// Deletion only marks the row DELETING and updates it, then closes the screen.
			this.driverDailyDocument.setRestState(RestState.DELETING);
			this.driverDailyDocumentDb.update(this.driverDailyDocument);
			Activity activity = this.getActivity();
			if (activity != null) {
				activity.finish();
			}
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == IdRes.documentCancelBtn) {
			Activity activity = this.getActivity();
			if (activity != null) {
				activity.finish();
			}
		} else if (id == IdRes.documentDeleteBtn) {
			int messageRes;
			if (this.isFuelReceipt) {
				messageRes = StringRes.confirm_delete_fuel_receipt;
			} else {
				messageRes = StringRes.confirm_delete_document;
			}
			String message = this.getAppContext().getString(messageRes);
			ConfirmationDialog confirmDialog = ConfirmationDialog.Factory.newInstance(message, null, (android.os.Bundle) null);
			// The target fragment and request code route the dialog's result to onActivityResult.
			confirmDialog.setTargetFragment(this, 1);
			confirmDialog.show(this.requireFragmentManager(), "ConfirmDeleteDocumentDialog");
		} else if (id == IdRes.saveDocumentBtn) {
			this.saveDocument();
		}
	}

	@Override
	public void onAttach(Context context) {
		// Runs before onCreateView, so every field the view setup reads is prepared here from the
		// arguments and the app component.
		super.onAttach(context);
		Bundle arguments = this.getArguments();
		ActionType argActionType = (ActionType) (arguments != null ? arguments.getSerializable("ARG_ACTION_TYPE") : null);
		this.actionType = argActionType == null ? ActionType.CREATE_NEW : argActionType;
		Bundle fuelArguments = this.getArguments();
		this.isFuelReceipt = fuelArguments != null ? fuelArguments.getBoolean("ARG_IS_FUEL_RECEIPT", false) : false;
		this.driverDailyDocumentDb = this.getAppComponent().getDriverDailyDocumentDbHelper();
		this.equipmentUtil = this.getAppComponent().getEquipmentUtil();
		this.documentTypes = ArraysKt.toMutableList(DocumentType.values());
		this.documentTypes.remove(DocumentType.PDF);
		this.documentTypes.remove(DocumentType.FUEL_RECEIPT);
		// Needs equipmentUtil from the line above. Its result decides useSpinnerForVehicle, and
		// through that which widget the view shows.
		this.vehicleCount = this.equipmentUtil.countAssetsInVisibilitySets(this.getUserSession().getUserIds());
		// 250 is also the page size in EquipmentLoadTask. A spinner list therefore needs at most
		// one non-empty page, plus an empty one if the count runs ahead of what loads.
		this.useSpinnerForVehicle = this.vehicleCount <= 250;
		// A selection already held by this retained instance takes priority over today's daily
		// asset.
		IAsset asset = this.selectedAsset;
		if (asset == null) {
			asset = this.getHosAlg().getDaily(LocalDate.now()).getAsset();
		}
		this.selectedAsset = asset;
		DocumentType documentType;
		if (this.isFuelReceipt) {
			documentType = DocumentType.FUEL_RECEIPT;
		} else {
			// General documents start with the first remaining type.
			documentType = this.documentTypes.get(0);
		}

		this.selectedDocumentType = documentType;
		if (this.actionType == ActionType.MODIFY_EXITING) {
			Bundle documentArguments = this.getArguments();
			// An edit whose id matches no stored document fails at once with
			// ObjectNotFoundException.
			DriverDailyDocument document = this.driverDailyDocumentDb.findById(documentArguments != null
					? Long.valueOf(documentArguments.getLong("ARG_DAILY_DOCUMENT_ID")) : null);
			if (document == null) {
				throw new ObjectNotFoundException(this.className + " driverDailyDocument)");
			}

			this.driverDailyDocument = document;
			ContentResolver contentResolver = context.getContentResolver();
			this.documentWatcher = new ModelObserver<>(contentResolver, this.driverDailyDocumentDb, this.driverDailyDocument, this);
		} else {
			Bundle mediaArguments = this.getArguments();
			// Creating requires ARG_MEDIA_URI. Without it, or without any arguments, this throws
			// NullPointerException.
			Parcelable parcelable = mediaArguments.getParcelable("ARG_MEDIA_URI");
			if (parcelable == null) {
				throw new NullPointerException();
			}

			Uri uri = (Uri) parcelable;
			this.media = new Media(uri);
		}
	}

	@Override
	public void onDateTimeSet(DialogFragment dialog, DateTime selectedDateTime) {
		this.selectedDateTime = selectedDateTime;
		// Only the field text is refreshed; the new value reaches the document on save.
		this.updateDateTimeText();
	}

	@Override
	public void onDataChanged(long modelId, long changeId) {
		// A change to the watched row reloads it. The user is warned, then configureForActionType
		// refills the form from the new data.
		DriverDailyDocument document = this.driverDailyDocumentDb.findById(Long.valueOf(modelId));
		if (document == null) {
			throw new ObjectNotFoundException(this.className + " driverDailyDocument");
		}

		this.driverDailyDocument = document;
		AlertDialogFragment.Companion.newInstance(this.getAppContext().getString(StringRes.warning_driver_document_updated_title),
				this.getAppContext().getString(StringRes.warning_driver_document_updated_message),
				this.getAppContext().getString(StringRes.ok), null).show(this.requireFragmentManager(), null);
		this.configureForActionType();
	}

	/**
	 * Loads vehicles off the main thread in pages of 250, then hands the list to the adapter on
	 * the main thread.
	 */
	private final class EquipmentLoadTask extends AsyncTask<Void, Integer, List<EquipmentUtil.AssetDisplayWrapper>> {

		public EquipmentLoadTask() {
		}

		@Override
		protected List<EquipmentUtil.AssetDisplayWrapper> doInBackground(Void... params) {
			List<EquipmentUtil.AssetDisplayWrapper> vehicles = new ArrayList<>();
			List<EquipmentUtil.AssetDisplayWrapper> allAssets = new ArrayList<>();
			this.publishProgress(0);
			long lastSize = 0L;
			// Load the assets page by page until all are loaded, nothing new arrives or the task is cancelled.
			while (allAssets.size() < DocumentEditFragment.this.vehicleCount) {
				allAssets.addAll(DocumentEditFragment.this.equipmentUtil.getAssetDisplayList(250, allAssets.size(),
						DocumentEditFragment.this.getUserSession().getUserIds()));
				this.publishProgress(allAssets.size());
				if (this.isCancelled() || allAssets.size() == lastSize) {
					break;
				}
				lastSize = allAssets.size();
			}

			// Only Vehicle assets are kept, so the result can be shorter than vehicleCount.
			for (EquipmentUtil.AssetDisplayWrapper asset : allAssets) {
				if (asset.getAssetType() == AssetType.Vehicle) {
					vehicles.add(asset);
				}
			}

			return vehicles;
		}

		@Override
		protected void onPostExecute(List<EquipmentUtil.AssetDisplayWrapper> vehicleList) {
			super.onPostExecute(vehicleList);
			// Cleared and refilled in place, not replaced, because the adapter holds this same
			// list.
			DocumentEditFragment.this.vehiclesList.clear();
			DocumentEditFragment.this.vehiclesList.addAll(vehicleList);
			DocumentEditFragment.this.vehiclesAdapter.notifyDataSetChanged();
			// Spinner mode reapplies the selection that populateExistingDocument may have
			// deferred; autocomplete mode resets the adapter's visible items for filtering.
			if (DocumentEditFragment.this.useSpinnerForVehicle) {
				DocumentEditFragment.this.selectVehicleInSpinner();
			} else {
				DocumentEditFragment.this.vehiclesAdapter.resetVisibleItems();
			}
		}
	}

	// region Value objects

	public static final class Factory {
		/**
		 * A documentId of -1 means create, which stores the image URI. Any other id means edit
		 * that document. Retaining the instance keeps the loaded state and the running task across
		 * activity recreation.
		 */
		public final DocumentEditFragment newInstance(Uri uri, long documentId, boolean isFuelReceipt) {
			DocumentEditFragment fragment = new DocumentEditFragment();
			fragment.setRetainInstance(true);
			Bundle args = new Bundle();
			if (documentId == -1L) {
				args.putSerializable("ARG_ACTION_TYPE", ActionType.CREATE_NEW);
				args.putParcelable("ARG_MEDIA_URI", uri);
			} else {
				args.putSerializable("ARG_ACTION_TYPE", ActionType.MODIFY_EXITING);
				args.putLong("ARG_DAILY_DOCUMENT_ID", documentId);
			}

			args.putBoolean("ARG_IS_FUEL_RECEIPT", isFuelReceipt);
			fragment.setArguments(args);
			return fragment;
		}

		private Factory() {
		}
	}

	/**
	 * CREATE_NEW builds a new document from picked media; MODIFY_EXITING edits a stored one found
	 * by id.
	 */
	public enum ActionType {
		CREATE_NEW,
		MODIFY_EXITING
	}

	// endregion

}
