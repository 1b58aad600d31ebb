/*
 * Holds a media file's absolute path, a numeric reference id and a photo-or-video type. The Uri
 * constructors resolve the path through MediaUtils.
 */
package com.solnonia.vtlib.media

import android.net.Uri
import com.solnonia.vtlib.model.impl.Model

class Media : Model {

    var modelReferenceId = 0L
    lateinit var absolutePath: String
    /**
     * Only the three-argument constructor changes this, so other instances stay PHOTO.
     */
    private var type : VtMediaType = VtMediaType.PHOTO

    val name : String
        get() {
            // With no slash, lastIndexOf gives -1 and the whole path is the name. For "/a/b.jpg",
            // 2 + 1 = 3 gives "b.jpg".
            val startIdx = absolutePath.lastIndexOf("/") + 1
            return absolutePath.substring(startIdx)
        }

    constructor()

    constructor(mediaUri: Uri) : this() {
        absolutePath = MediaUtils.getFilePath(mediaUri)
    }

    constructor(modelReferenceId: Long, mediaUri: Uri, type : VtMediaType) : this() {
        this.modelReferenceId = modelReferenceId
        absolutePath = MediaUtils.getFilePath(mediaUri)
        this.type = type
    }

    enum class VtMediaType {
        PHOTO, VIDEO
    }
}
