package com.solnonia.drivertraq.driver_documents

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.solnonia.vtlib.model.impl.DocumentType

/**
 * Adapter for showing document types in a drop-down list.
 *
 * @param context the current context
 * @param resource Layout used for the rows and, until changed, for the drop-down list
 * @param documentTypes The document types to show
 */
class DocumentTypeAdapter(
    private val context: Context,
    resource: Int,
    private val documentTypes: List<DocumentType>
) : BaseAdapter() {

    // resource is the resource id of the layout file to use
    // to populate the Views for each item in the list.
    private val rowResource = resource
    /**
     * Matches the row layout until setDropDownResource is called.
     */
    private var dropDownResource: Int = resource

    fun setDropDownResource(resource: Int) {
        dropDownResource = resource
    }

    override fun getCount() = documentTypes.size

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return createView(position, convertView, parent, dropDownResource)
    }

    /**
     * Get a View that displays the data at the
     * specified position in the data set.
     * @param position The position of the item within the adapter's data set
     * of the item whose view we want.
     * @param convertView The old view to reuse, if possible. Note: You should
     * check that this view is non-null and of an appropriate type before
     * using. If it is not possible to convert this view to display
     * the correct data, this method can create a new view.
     * @param parent The parent that this view will eventually be attached to.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return createView(position, convertView, parent, rowResource)
    }

    private fun createView(position: Int, convertView: View?, parent: ViewGroup, resource: Int): View {
        val documentType = getItem(position)
        // A recycled view is reused whichever layout it came from. Both the row layout and the
        // drop-down layout must have a TextView as their root, because of the cast below.
        val docTypeView = convertView ?: LayoutInflater.from(context).inflate(resource, parent, false)
        val docTypeLabel = docTypeView as TextView
        if (documentType != null) docTypeLabel.text = documentType.getLabelFromRes(context)

        return docTypeView
    }

    /**
     * A position outside documentTypes throws IndexOutOfBoundsException.
     */
    override fun getItem(position: Int): DocumentType {
        return documentTypes[position]
    }

    override fun getItemId(position: Int): Long {
        // The id is the position, so ids change when the list contents change.
        return position.toLong()
    }

}
