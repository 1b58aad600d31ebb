/*
 * Describes a job site as address parts, a name, a note, a JTS geometry and a map of extra string
 * fields. The with and put methods change this instance and return it, so calls can be chained.
 * The latitude and longitude getters read the geometry as a point.
 */
package com.solnonia.vtlib.model.impl

import com.solnonia.hos.model.IFields
import com.vividsolutions.jts.geom.Geometry
import com.vividsolutions.jts.geom.Point

import java.io.Serializable
import java.util.Collections

class JobSite : Model(), Serializable, IFields {

    var city = ""

    var country = ""

    lateinit var fullAddress: String

    lateinit var location: Geometry

    var postalCode = ""

    var state = ""

    var street = ""

    var name = ""

    var note = ""

    private val fields = HashMap<String, String>()

    /**
     * Callers get the backing map itself, so their edits change this site's fields.
     */
    override fun getFields(): MutableMap<String, String> = fields

    val notes: String
        get() = note

    fun withNote(notes: String) : JobSite {
        note = notes
        return this
    }

    val siteName: String
        get() = name

    fun withName(name: String) : JobSite {
        this.name = name
        return this
    }

    fun putField(name: String, value: String) : JobSite {
        fields.put(name, value)
        return this
    }

    fun fieldMap(): Map<String, String> {
        // This is a read-only view of the live map, so later putField calls still show through it.
        return Collections.unmodifiableMap(fields)
    }

    val latitude: Double
        get() {
            // Gives 0.0 until location is set, and y is the latitude. Any geometry other than a
            // Point makes the cast throw.
            return if (this::location.isInitialized) (location as Point).y else 0.0
        }

    val longitude: Double
        get() {
            // x of the same point is the longitude, with the same 0.0 fallback.
            return if (this::location.isInitialized) (location as Point).x else 0.0
        }
}
