/*
 * Collects models to create, update and delete through a chained Builder, then exposes the three
 * lists read-only through a ModelChanges for callers. Builder.build() passes the builder to the
 * private constructor, which wraps each of the builder's ArrayLists. hasChanges() reports whether
 * any of the three lists has an entry.
 */
package com.solnonia.hos.model.impl;

import com.solnonia.hos.model.IModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ModelChanges<T extends IModel> {

    private final List<T> createList;
    private final List<T> deleteList;
    private final List<T> updateList;

    /**
     * Collections.unmodifiableList wraps the list instead of copying it, so these lists stay
     * backed by the builder's ArrayLists. A model added to the builder after build() also shows up
     * here, but callers of the getters cannot add or remove through them.
     */
    private ModelChanges(Builder<T> builder) {
        List list = Collections.unmodifiableList(builder.getCreateList());
        Intrinsics.checkExpressionValueIsNotNull(list, "Collections.unmodifiableList(builder.createList)");
        this.createList = list;
        list = Collections.unmodifiableList(builder.getUpdateList());
        Intrinsics.checkExpressionValueIsNotNull(list, "Collections.unmodifiableList(builder.updateList)");
        this.updateList = list;
        list = Collections.unmodifiableList(builder.getDeleteList());
        Intrinsics.checkExpressionValueIsNotNull(list, "Collections.unmodifiableList(builder.deleteList)");
        this.deleteList = list;
    }

    // Used by Builder.build(); the marker is always null.
    public ModelChanges(Builder<T> builder, DefaultConstructorMarker marker) {
        this(builder);
    }

    public final List<T> getCreateList() {
        return this.createList;
    }

    public final List<T> getDeleteList() {
        return this.deleteList;
    }

    public final List<T> getUpdateList() {
        return this.updateList;
    }

    /**
     * Here x ^ true negates x, so the result is true when at least one list is non-empty. With no
     * creates, one update and no deletes it is false || true, which gives true; with all three
     * lists empty it returns false.
     */
    public final boolean hasChanges() {
        return this.createList.isEmpty() ^ true || this.updateList.isEmpty() ^ true || this.deleteList.isEmpty() ^ true;
    }

    /**
     * Each add method throws on a null model and returns the same builder so calls can be chained.
     * Duplicates are kept, so adding one model twice lists it twice.
     */
    public static final class Builder<T extends IModel> {

        private final ArrayList<T> deleteList = new ArrayList<>();
        private final ArrayList<T> createList = new ArrayList<>();
        private final ArrayList<T> updateList = new ArrayList<>();

        public final Builder<T> addCreate(T model) {
            Intrinsics.checkParameterIsNotNull(model, "model");
            createList.add(model);
            return this;
        }

        /**
         * Same as addCreate: the model goes into the create list.
         */
        public final Builder<T> addInsert(T model) {
            return addCreate(model);
        }

        public final Builder<T> addDelete(T model) {
            Intrinsics.checkParameterIsNotNull(model, "model");
            deleteList.add(model);
            return this;
        }

        public final Builder<T> addUpdate(T model) {
            Intrinsics.checkParameterIsNotNull(model, "model");
            updateList.add(model);
            return this;
        }

        /**
         * Can be called more than once, and each result shares the builder's live lists.
         */
        public final ModelChanges<T> build() {
            return new ModelChanges(this, null);
        }

        public final ArrayList<T> getCreateList() {
            return this.createList;
        }

        public final ArrayList<T> getDeleteList() {
            return this.deleteList;
        }

        public final ArrayList<T> getUpdateList() {
            return this.updateList;
        }
    }
}
