/*
 * Shows a dialog that lets the user browse the file system, starting at /storage, and pick either
 * a directory they can read and write or a readable file, reporting the choice through
 * PickListener. A background DirectoryScanTask lists one folder at a time and filters its entries
 * with isValidSelection. On the main thread it refills the shared folders list that
 * DirectoryAdapter renders, with the current folder as a first "..." row. Tapping a folder
 * rescans, tapping a file asks for confirmation, and the select button takes the current folder.
 */
package com.solnonia.vtlib.util

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.solnonia.drivertraq.dialogs.BaseDialogFragment
import core.ui.R
import app.dialogs.ConfirmationDialog
import app.dialogs.ErrorDialogFragment
import app.core.ui.adapter.ArrayAdapterBase
import java.io.File

class DirectoryPicker : BaseDialogFragment(), AdapterView.OnItemClickListener {

    /**
     * Receives the confirmed selection or the cancel; it may stay null, in which case results are
     * dropped silently.
     */
    private var listener: PickListener? = null
    private lateinit var adapter: DirectoryAdapter
    /**
     * Backing list shared with the adapter; only DirectoryScanTask.onPostExecute rewrites it, on
     * the main thread.
     */
    private val folders = ArrayList<File>()
    /**
     * Folder most recently listed; set after each scan and used for the "..." row, going up, and
     * the select button.
     */
    private var currentFolder: File? = null
    private var rootDir = File("//storage")
    private lateinit var asyncTask: DirectoryScanTask
    private lateinit var currentFolderPathTV: TextView
    private lateinit var pickType: PickType

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val bundle = arguments ?: throw IllegalArgumentException("Arguments are required.")
        // Throws if the arguments were not built by newInstance, since pickType drives every
        // validity check.
        pickType = bundle.getSerializable(ARG_PICK_TYPE) as PickType

        val activity = requireActivity()

        val inflater = activity.layoutInflater
        val v = inflater.inflate(R.layout.dialog_directory_picker, null)
        currentFolderPathTV = v.findViewById(R.id.currentFolderPathTV)
        // After a configuration change the retained instance still holds the last folder, so the
        // path is shown again before any new scan.
        currentFolderPathTV.text = currentFolder?.absolutePath ?: ""

        val folderList = v.findViewById<ListView>(android.R.id.list)

        // The adapter wraps the same folders list, so later scans only need notifyDataSetChanged.
        adapter = DirectoryAdapter(activity, R.layout.directory_item_layout, folders)
        folderList.adapter = adapter
        folderList.onItemClickListener = this

        val builder = AlertDialog.Builder(activity, R.style.AppBaseTheme_Dialog_HosRecap)
        builder.setTitle(bundle.getString(ARG_TITLE))

        builder.setView(v)

        // Null listeners here only create the buttons; onStart replaces their click handling.
        builder.setNegativeButton(R.string.cancel, null)
        builder.setPositiveButton(R.string.st_dialog_select_button, null)

        return builder.create()
    }

    override fun onDestroyView() {
        if (retainInstance) {
            val dialog = dialog
            // Clearing the dismiss message stops the retained dialog from being dismissed when its
            // view is torn down on rotation.
            dialog?.setDismissMessage(null)
        }
        super.onDestroyView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (rootDir == null) {
            rootDir = File(Environment.getRootDirectory().toString())
        }
        // The scan is started only once per retained instance; after rotation the existing folders
        // list is reused.
        if (!::asyncTask.isInitialized) {
            asyncTask = DirectoryScanTask()
            asyncTask.setDirectory(rootDir)
            asyncTask.execute()
        }
    }

    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        // An AsyncTask can execute only once, so each navigation cancels the old scan and starts a
        // new task.
        asyncTask.cancel(true)
        val scanTask = DirectoryScanTask()
        asyncTask = scanTask

        var selectedFolder = folders[position]

        if (selectedFolder.isDirectory) {
            // The first entry is the current folder itself;
            // selecting it goes up one level
            if (position == 0 && selectedFolder == currentFolder) {
                // The "..." row is only added for folders that have a parent, so parentFile is
                // non-null here.
                selectedFolder = selectedFolder.parentFile
            }
            scanTask.setDirectory(selectedFolder)
            scanTask.execute()
        } else {
            val finalFolder = selectedFolder
            // Files go through a confirmation dialog; its positive button still runs the full
            // validity check.
            val confirmationDialog = ConfirmationDialog.newInstance("", "Select " + finalFolder.name + " file?")
            confirmationDialog.setListener(object : ConfirmationDialog.ConfirmationDialogListener { override fun onPositive(dialog: androidx.fragment.app.DialogFragment) { finishWithSelection(finalFolder) } })
            confirmationDialog.show(requireFragmentManager(), "ConfirmationDialog")
        }
    }

    override fun onStart() {
        super.onStart()
        // Listeners are attached after the dialog is shown so that an invalid pick leaves the
        // dialog open instead of the default button auto-dismissing it.
        val dialog = dialog as AlertDialog? ?: return

        val doneButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        val cancelButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)

        // Takes the current folder at click time; it is null until the first scan finishes, which
        // leads to the error dialog.
        doneButton.setOnClickListener { finishWithSelection(currentFolder) }

        // Only show the select button when picking a directory
        doneButton.visibility = if (pickType == PickType.DIRECTORY) View.VISIBLE else View.GONE

        // Back and outside taps are disabled by isCancelable, so this button is the only way out
        // without a selection.
        cancelButton.setOnClickListener {
            listener?.onDismissed(dialog)
            dismiss()
        }
    }

    private fun finishWithSelection(selection: File?) {
        // On success the listener is told before the dialog closes; otherwise an error dialog
        // appears and browsing continues.
        if (selection != null && isValidSelection(selection)) {
            listener?.onSelectionConfirmed(this, selection)
            dismiss()
        } else {
            val msg = appContext.getString(R.string.error_directory_not_accessible)
            ErrorDialogFragment.newInstance(msg).show(requireFragmentManager(), "InvalidSelectedDirectory")
        }
    }

    private fun isValidSelection(file: File?): Boolean {
        return when (pickType) {
            PickType.FILE -> {
                // Both branches dereference the file, so callers must pass a non-null file.
                if (!file!!.canRead() || !file.exists()) {
                    false
                } else {
                    val name = file.name
                    // Rejects names whose first dot is at index 0: ".nomedia" gives indexOf 0 and
                    // is rejected, "a.txt" gives 1 and is kept, and "README" gives -1 with no dot
                    // and is kept. Directories are not excluded here, so in FILE mode visible
                    // folders stay listed for navigation.
                    !(name.indexOf(".") <= 0 && name.contains("."))
                }
            }
            // In DIRECTORY mode the scan also uses this, so only folders that are readable and
            // writable are listed.
            PickType.DIRECTORY -> file!!.isDirectory && file.canWrite() && file.canRead() && file.exists()
        }
    }

    fun setListener(listener: PickListener) {
        this.listener = listener
    }

    interface PickListener {
        fun onSelectionConfirmed(fragment: DialogFragment, f: File)
        fun onDismissed(dialog: DialogInterface)
    }

    enum class PickType {
        DIRECTORY, FILE
    }

    private inner class DirectoryAdapter(
        context: Context, private val layoutResId: Int, objects: List<File>
    ) : ArrayAdapterBase<File>(context, layoutResId, objects) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var v = convertView
            if (v == null) {
                v = LayoutInflater.from(context).inflate(layoutResId, parent, false)
            }
            // Recycled rows keep their Holder in the tag, so findViewById runs only once per
            // inflated row.
            val holder = (v!!.tag
                ?: Holder(v)) as Holder

            v.tag = holder
            val file = getItem(position)
            var label = file.name

            if (file.isDirectory) {
                // The current folder entry leads up to its parent,
                // so it gets its own icon and label
                if (currentFolder == file) {
                    holder.icon.setImageResource(R.drawable.ic_folder_upload_grey600_36dp)
                    label = "..."
                } else {
                    holder.icon.setImageResource(R.drawable.ic_folder_grey600_36dp)
                }
            } else {
                holder.icon.setImageResource(R.drawable.ic_file_grey600_36dp)
            }

            with(holder) {
                holder.label.text = label
                // A file with no parent is the file-system root; its row is hidden rather than
                // removed from the list.
                v.visibility = if (file.parentFile == null) View.GONE else View.VISIBLE
            }
            return v
        }

        private inner class Holder(row: View) {
            val label: TextView = row.findViewById(R.id.labelTV)
            val icon: ImageView = row.findViewById(R.id.iconIV)
        }
    }

    private inner class DirectoryScanTask :
        AsyncTask<Void, Void, MutableList<File>>() {

        /**
         * The default is used only if setDirectory is never called.
         */
        private var directory = File(Environment.getRootDirectory().toString())

        fun setDirectory(directory: File?): DirectoryScanTask {
            // A null directory falls back to the system root instead of failing the scan.
            this.directory = directory ?: File(Environment.getRootDirectory().toString())
            return this
        }

        override fun doInBackground(vararg params: Void?): MutableList<File> {
            val results = ArrayList<File>()
            // listFiles() returns null for directories that cannot be listed
            directory.listFiles()?.forEach { file ->
                if (isValidSelection(file) || file == rootDir) {
                    results.add(file)
                }
            }
            return results
        }

        override fun onPostExecute(dirs: MutableList<File>) {
            super.onPostExecute(dirs)
            // Runs on the main thread, so the shared list and the adapter change together. For
            // example, scanning /storage/emulated with one child 0 yields [/storage/emulated,
            // /storage/emulated/0], and the first row shows "...".
            folders.clear()
            if (directory.parent != null) {
                dirs.add(0, directory)
            }

            folders.addAll(dirs)
            adapter.notifyDataSetChanged()
            // Set before the next layout pass redraws the rows, so getView can match the first
            // entry and give it the "..." label.
            currentFolder = directory

            currentFolderPathTV.text = currentFolder!!.absolutePath
        }
    }

    companion object {
        private const val ARG_TITLE = "ARG_TITLE"
        private const val ARG_PICK_TYPE = "ARG_PICK_TYPE"

        fun newInstance(title: String, pickType: PickType): DirectoryPicker {
            val args = Bundle()
            args.putSerializable(ARG_PICK_TYPE, pickType)
            args.putString(ARG_TITLE, title)
            val fragment = DirectoryPicker()
            // The arguments carry the title and pick type that onCreateDialog requires.
            fragment.arguments = args
            // Keep the fragment and its scan across configuration changes
            fragment.retainInstance = true
            // Force the user to make a decision
            fragment.isCancelable = false
            return fragment
        }
    }
}
