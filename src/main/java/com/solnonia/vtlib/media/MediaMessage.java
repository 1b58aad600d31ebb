/*
 * Holds a report's comment, title, reference id and two media lists: one for kept media and one
 * for media the user removed. It is Serializable so it can travel in intent extras and saved
 * instance state. Its setters return the same object so calls can be chained.
 */
package com.solnonia.vtlib.media;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaMessage implements Serializable {

    private String comment;
    private String title;
    /**
     * getMedia returns this list live, so callers add to it directly; setMedia replaces it with
     * the caller's list.
     */
    private List<Media> media;
    private List<Media> removedMedia;
    private String referenceId;

    public MediaMessage() {
        this.comment = "";
        this.title = "";
        this.media = new ArrayList<>();
        this.removedMedia = new ArrayList<>();
        this.referenceId = "";
    }

    public String getTitle() {
        return title;
    }

    public List<Media> getMedia() {
        return media;
    }

    /**
     * Returns a read-only view, so entries are added only through moveToRemoved.
     */
    public List<Media> getRemovedMedia() {
        return Collections.unmodifiableList(removedMedia);
    }

    public String getComment() {
        return comment;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public MediaMessage setMedia(List<Media> media) {
        this.media = media;
        return this;
    }

    public MediaMessage setTitle(String title) {
        this.title = title;
        return this;
    }

    public MediaMessage setComment(String comment) {
        this.comment = comment;
        return this;
    }

    public MediaMessage setReferenceId(String referenceId) {
        this.referenceId = referenceId;
        return this;
    }

    /**
     * The media is added to removedMedia even if it is not in the kept list. The remove call then
     * drops only the first equal element, if there is one.
     */
    public void moveToRemoved(Media media) {
        removedMedia.add(media);
        this.media.remove(media);
    }
}
