/*
 * Copies a generated file, passed as a File extra, into a folder the user picks, and reports the
 * outcome as the activity result. onCreate ends with result 11 when the file is missing; otherwise
 * it opens a file picker whose events go to UsbDialogListener. That listener and
 * UsbFragmentCallbacks call back in through the companion accessors to compare streams, show the
 * success dialog and pick the folder. The folder comes either from the system document-tree
 * picker, answered in onActivityResult, or from the fallback DirectoryPicker, answered through
 * this class's PickListener methods. Both routes hand the folder to CsvCopyTask, whose
 * onPostExecute sets RESULT_OK or 11 and finishes.
 */
package com.solnonia.fmcsa.transfer

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import androidx.documentfile.provider.DocumentFile
import androidx.fragment.app.DialogFragment
import app.StringRes
import app.crash.ErrorLogger
import app.dialogs.AlertDialogFragment
import app.dialogs.ProgressDialogFragment
import com.solnonia.vtlib.app.VtApplication
import com.solnonia.vtlib.util.DirectoryPicker
import java.io.BufferedReader
import java.io.File
import java.io.InputStream
import java.io.InputStreamReader

class UsbDataTransferActivity : AppCompatActivity(), DirectoryPicker.PickListener {

	private var generatedFile: File? = null
	private var progressDialog: ProgressDialogFragment? = null

	private fun showVerificationSuccessDialog() {

		val args = Bundle()
		// Passes false under EXTRA_IS_CANCELABLE in the arguments. The dialog's events go to
		// UsbFragmentCallbacks.
		args.putBoolean("EXTRA_IS_CANCELABLE", false)

		val dialog = (AlertDialogFragment.Companion).newInstance(
				getString(StringRes.verification_successful_title),
				getString(StringRes.verification_successful_message), null, args)
		dialog.setListener(UsbFragmentCallbacks(this))

		dialog.show(supportFragmentManager, "MessageDialog")
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

		// Request code 1 comes from the document-tree picker. Null data, as from a cancelled pick,
		// or any other request code finishes without setting a result here.
		if (requestCode == 1 && data != null) {

			val uri = data.data!!
			val destination = DocumentFile.fromTreeUri(this, uri)!!
			CsvCopyTask(destination).execute()
		} else {
			finish()
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {

		// Window features must be requested before any content is added, so this runs first.
		requestWindowFeature(Window.FEATURE_NO_TITLE)
		window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

//        this code is to set the status bar as transparent. This will help when the USB connects again after sending the data.
//        the activity will go into the fullscreen again
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			//todo replace hardcoded values with flags
			window.addFlags(1 shl 26) // WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
		} else {
			val flag = 1024
			// 1 shl 10 equals 1024, so the mask covers exactly the one bit being set.
			window.setFlags(flag, 1 shl 10) //WindowManager.LayoutParams.FLAG_FULLSCREEN
		}

		super.onCreate(savedInstanceState)
		// SCREEN_ORIENTATION_LOCKED keeps the rotation the screen has at this moment.
		this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED

		val devicePreferences = VtApplication.instance.appComponent.devicePreferences
		setTheme(devicePreferences.themeResId)
		// Passing true lets the font style override attributes that the theme already set.
		theme.applyStyle(devicePreferences.fontStyleResId, true)

		supportActionBar?.hide()

		// Anything other than an existing regular file, including a missing extra, ends the
		// activity with result 11, the same code a failed copy gives.
		generatedFile = intent.getSerializableExtra("GENERATED_FILE") as File?

		if (generatedFile?.let { it.exists() && it.isFile } != true) {
			setResult(11)
			finish()
			return
		}

		showVerificationPicker()
	}

	override fun onStart() {
		super.onStart()

		val fragmentManager = supportFragmentManager
		// Reuses an instance that the fragment manager holds under this tag; otherwise creates one
		// but does not show it here.
		progressDialog = fragmentManager.findFragmentByTag("VERIFY_PROGRESS_TAG") as ProgressDialogFragment?

		if (progressDialog == null) {
			progressDialog = (ProgressDialogFragment.Companion).newInstance(null, "Verifying File Transfer", false)
		}
	}

	private fun showDirectoryPicker() {

		val title = getString(StringRes.select_output_file_storage)
		val directoryPicker = DirectoryPicker.newInstance(title, DirectoryPicker.PickType.DIRECTORY)
		// With this activity as listener, a dismiss finishes with RESULT_CANCELED and a
		// confirmation starts the copy.
		directoryPicker.setListener(this)
		directoryPicker.show(supportFragmentManager, "DIRECTOR_PICKER_TAG")
	}

	private fun launchDocumentTreePicker() {

		// Tree picking needs API 21. Below that, or when no app handles the intent, the in-app
		// DirectoryPicker is used.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			val takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION

			val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
			intent.addFlags(takeFlags)

			if (intent.resolveActivity(packageManager) == null) {
				showDirectoryPicker()
			} else {
				// Request code 1 must match the check in onActivityResult.
				startActivityForResult(intent, 1)
			}

		} else {
			showDirectoryPicker()
		}
	}

	private fun showVerificationPicker() {

		val director = supportFragmentManager.findFragmentByTag("DIRECTOR_PICKER_TAG")
		val verification = supportFragmentManager.findFragmentByTag("VerificationPickerTag")

		// After recreation, super.onCreate has already restored either picker, so this check keeps
		// onCreate from stacking a second one.
		if (director == null && verification == null) {
			val title = getString(StringRes.select_verification_file)
			val dialog = DirectoryPicker.newInstance(title, DirectoryPicker.PickType.FILE)
			// Events from this picker go to UsbDialogListener, not to onDismissed or
			// onSelectionConfirmed here.
			dialog.setListener(UsbDialogListener(this))
			dialog.show(supportFragmentManager, "VerificationPickerTag")
		}
	}

	private fun compareStreams(input1: InputStream, input2: InputStream): Boolean {

		val sb1 = StringBuilder()
		val sb2 = StringBuilder()

		// Each stream is read fully as text in the default charset and closed by use. The length
		// test fails fast: "a,b" (3 chars) against "a,b" plus a newline (4 chars) is false before
		// the contents are compared.
		sb1.append(BufferedReader(InputStreamReader(input1)).use(BufferedReader::readText))
		sb2.append(BufferedReader(InputStreamReader(input2)).use(BufferedReader::readText))

		return sb1.length == sb2.length && sb1.toString().contentEquals(sb2.toString())
	}

	override fun onDismissed(picker: DialogInterface) {
		// Called by the fallback directory picker when it closes without a choice.
		setResult(Activity.RESULT_CANCELED)
		finish()
	}

	override fun onSelectionConfirmed(picker: DialogFragment, file: File) {
		// Wraps a plain folder, so both picker routes give CsvCopyTask the same type.
		val destination = DocumentFile.fromFile(file!!)
		CsvCopyTask(destination).execute()
	}

	/**
	 * Runs off the main thread. It writes into a file of the same name when one exists, otherwise
	 * creates one as text/csv under the name without its extension (the document adds ".csv"), and
	 * onPostExecute maps the outcome to the activity result.
	 */
	private inner class CsvCopyTask(private val destination: DocumentFile) : AsyncTask<Void, Void, Boolean>() {

		override fun doInBackground(vararg params: Void): Boolean {

			// A folder that is gone or read-only fails the copy and leaves the source file in
			// place.
			if (!destination.canWrite() || !destination.exists())
				return false

			try {
				// Looks up the full name, such as log.csv. If it is absent, creates log with the
				// text/csv type.
				var outFile = destination.findFile(generatedFile!!.name)

				if (outFile == null) {
					outFile = destination.createFile("text/csv", generatedFile!!.nameWithoutExtension)
				}

				// createFile can return null, and then the code falls through to return false.
				if (outFile != null) {

					val input = contentResolver.openInputStream(Uri.fromFile(generatedFile))
					input.use {
					val output = contentResolver.openOutputStream(outFile.uri)
					output.use {

					// If either stream fails to open, the task returns false, and use still closes
					// the other one.
					if (input != null && output != null) {
						val buf = ByteArray(1024)
						var len: Int = input.read(buf)

						// Copies in 1024-byte chunks until read returns -1 at the end of the
						// stream.
						while (len != -1) {
							output.write(buf, 0, len)
							len = input.read(buf)
						}

						output.flush()
						output.close()
						input.close()
					} else {
						return false
					}
					}
					}

					//If we created the file, delete it now
					generatedFile!!.delete()
					return true
				}
			} catch (e: Exception) {
				// Any exception, including one from the !! on generatedFile, is logged and
				// reported before the task returns false.
				Log.e(TAG, "Error encountered while creating CSV file", e)
				ErrorLogger.logThrowable(e)
			}

			return false
		}

		override fun onPostExecute(result: Boolean?) {
			super.onPostExecute(result)

			// doInBackground returns a non-null Boolean on every path, so the !! holds. Both
			// outcomes finish the activity.
			if (result!!) {
				setResult(Activity.RESULT_OK)
				finish()
			} else {
				setResult(11)
				finish()
			}
		}
	}

	companion object {
		private val TAG = UsbDataTransferActivity::class.java.simpleName

		/** Accessors of the Java listeners and consumers of this activity. */
		@JvmStatic fun getTag() = TAG
		@JvmStatic fun getProgressDialog(activity: UsbDataTransferActivity) = activity.progressDialog
		@JvmStatic fun showVerificationSuccessDialog(activity: UsbDataTransferActivity) = activity.showVerificationSuccessDialog()
		@JvmStatic fun launchDocumentTreePicker(activity: UsbDataTransferActivity) = activity.launchDocumentTreePicker()
		@JvmStatic fun compareStreams(activity: UsbDataTransferActivity, input1: InputStream, input2: InputStream) = activity.compareStreams(input1, input2)
	}
}
