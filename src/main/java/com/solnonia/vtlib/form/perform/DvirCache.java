package com.solnonia.vtlib.form.perform;

import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.exceptions.InvalidOperationException;
import com.solnonia.vtlib.form.view.TriStateValue;
import com.solnonia.vtlib.model.impl.Dvir;
import com.solnonia.vtlib.model.impl.DvirArea;
import com.solnonia.vtlib.model.impl.DvirForm;
import com.solnonia.vtlib.model.impl.DvirPoint;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Cached data for a single Dvir. Convenience class used to keep the state
 * of editing a Dvir within a single instance, and provide easy access to
 * the data by id.
 *
 * The forms, areas and points of a dvir are indexed by id in sparse arrays. Indexing the points
 * also updates the completed point count of each area.
 */
public final class DvirCache {

    /**
     * Turn a sparse array into a list <T>.
     */
    public final <T> List<T> toList(androidx.collection.LongSparseArray<T> receiver) {
        // Always builds a new list, so callers can change it without touching the cache. An empty
        // container gives an empty list.
        ArrayList<T> retList = new ArrayList<>();
        int size = receiver.size();
        for (int i = 0; i < size; i++) {
            T value = receiver.valueAt(i);
            retList.add(value);
        }
        return retList;
    }

    private final androidx.collection.LongSparseArray<DvirForm> formCache = new androidx.collection.LongSparseArray<>();
    private final androidx.collection.LongSparseArray<DvirArea> areaCache = new androidx.collection.LongSparseArray<>();
    private final androidx.collection.LongSparseArray<DvirPoint> pointCache = new androidx.collection.LongSparseArray<>();
    /**
     * Holds points whose value is null or NEUTRAL and is filled by indexPoints.
     */
    private final androidx.collection.LongSparseArray<DvirPoint> neutralPointCache = new androidx.collection.LongSparseArray<>();

    private Dvir dvir;

    /**
     * General notes for the DVIR.
     */
    private String notes;
    /**
     * Every replaceDvir, reloadCaches included, sets this back to false. Only setLoaded sets it
     * true.
     */
    private boolean loaded;

    public final Dvir getDvir() {
        return dvir;
    }

    public final List<DvirForm> getForms() {
        return dvir.getDvirForms();
    }

    /**
     * Flattens the areas of every form into a new list, in form order.
     */
    public final List<DvirArea> getAllAreas() {
        List<DvirArea> allAreas = new ArrayList<>();
        for (DvirForm form : getForms()) {
            CollectionsKt.addAll(allAreas, form.getAreas());
        }
        return allAreas;
    }

    /**
     * Return the form with the given id.
     *
     * @param formId Id of the form.
     */
    public final DvirForm getForm(long formId) {
        return formCache.get(formId);
    }

    /**
     * Return the area with the given id.
     *
     * @param areaId Id of the area.
     */
    public final DvirArea getArea(long areaId) {
        return areaCache.get(areaId);
    }

    /**
     * Return the point with the given id.
     *
     * @param pointId Id of the point.
     */
    public final DvirPoint getPoint(long pointId) {
        return pointCache.get(pointId);
    }

    /**
     * Push in a new copy of the Dvir data and re-index it.
     */
    public final DvirCache replaceDvir(Dvir updatedDvir) {
        // Callers that depend on loaded must set it again after any replace or reload.
        loaded = false;

        // Clear data.
        formCache.clear();
        areaCache.clear();
        pointCache.clear();
        neutralPointCache.clear();

        // Load the updated DVIR.
        loadDvir(updatedDvir);

        // Returns this so calls can be chained.
        return this;
    }

    /**
     * Return a collection of DvirPoints with DvirPoint.Value = DEFECT.
     */
    public final List<DvirPoint> getDefectivePoints() {
        List<DvirPoint> points = toList(pointCache);
        List<DvirPoint> list = new ArrayList<>();
        Iterator<DvirPoint> iter = points.iterator();

        while (iter.hasNext()) {
            DvirPoint value = iter.next();
            if (value.getValue() == TriStateValue.DEFECTIVE) {
                list.add(value);
            }
        }

        return list;
    }

    /**
     * Return a collection of DvirPoints with DvirPoint.Value = NEUTRAL.
     */
    public final List<DvirPoint> getNeutralPoints() {
        List<DvirPoint> points = toList(pointCache);
        List<DvirPoint> list = new ArrayList<>();
        Iterator<DvirPoint> iter = points.iterator();

        while (iter.hasNext()) {
            DvirPoint value = iter.next();
            // A null value counts as neutral, matching indexPoints.
            if (value.getValue() == null || value.getValue() == TriStateValue.NEUTRAL) {
                list.add(value);
            }
        }

        return list;
    }

    /**
     * Update a point in the point cache and in its area, then reload the caches.
     *
     * @param dvirPoint The Point to update.
     */
    public final void updatePoint(DvirPoint dvirPoint) {
        // The point is matched to its area by getDvirAreaId and within the area by id. Only the
        // first id match is replaced.
        pointCache.put(dvirPoint.getId(), dvirPoint);

        DvirArea area = areaCache.get(dvirPoint.getDvirAreaId());
        if (area != null) {
            int size = area.getDvirPoints().size();

            for (int i = 0; i < size; i ++) {
                DvirPoint p = area.getDvirPoints().get(i);
                if (p.getId() == dvirPoint.getId()) {
                    // reloadCaches reindexes from the Dvir's own forms and areas. The point must
                    // be swapped into its area's list, or the reload would read the old value and
                    // compute the old completed count.
                    area.getDvirPoints().set(i, dvirPoint);
                    break;
                }
            }

            areaCache.put(area.getId(),  area);
        }

        reloadCaches();
    }

    /**
     * Force a reload of the caches. The Dvir will be intact, but the form, area and point caches will be emptied,
     * reindexed, and counts completed.
     */
    public final void reloadCaches() {
        // Reuses the current Dvir, so every area's completed count is recomputed from its points.
        Dvir tmp = dvir;
        replaceDvir(tmp);
    }

    /**
     * Count the number of safety points in the cache.
     */
    public final int getPointCount() {
        return pointCache.size();
    }

    /**
     * Private: instances come only from Companion.getInstance.
     */
    private DvirCache(Dvir dvir) {
        loadDvir(dvir);
    }

    private final void loadDvir(Dvir dvir) {
        // dvir is assigned before indexing, so getDvir and getForms match the indexed data.
        this.dvir = dvir;
        indexForms(dvir);
    }

    /**
     * Load the Form models and index them with their areas.
     */
    private final void indexForms(Dvir dvir) {
        Iterator<DvirForm> iter = dvir.getDvirForms().iterator();
        while (iter.hasNext()) {
            DvirForm form = iter.next();
            formCache.put(form.getId(), form);
            indexAreas(form);
        }
    }

    /**
     * Index the areas of a form into areaCache and load their points.
     *
     * @param form DvirForm model that contains areas to load.
     */
    private final void indexAreas(DvirForm form) {
        Iterator<DvirArea> areas = form.getAreas().iterator();
        while (areas.hasNext()) {
            DvirArea area = areas.next();
            areaCache.put(area.getId(), area);
            indexPoints(area);
        }
    }

    /**
     * Load points into the pointCache and neutralPointCache.
     *
     * @param area DvirArea which contains points to load.
     */
    private final void indexPoints(DvirArea area) {
        // Null and NEUTRAL points are not completed. PASSED, DEFECTIVE and NA all count. For
        // example, an area with 5 points, 2 of them NEUTRAL, gets a completed count of 3.
        int completed = 0;

        List<DvirPoint> points = area.getDvirPoints();
        Iterator<DvirPoint> values = points.iterator();

        while (values.hasNext()) {
            DvirPoint point = values.next();
            pointCache.put(point.getId(), point);

            if (point.getValue() == null || point.getValue() == TriStateValue.NEUTRAL) {
                neutralPointCache.put(point.getId(), point);
            }
            else {
                completed++;
            }


        }

        area.setCompletedPointsCount(completed);
    }

    public final String getNotes() {
        return notes;
    }

    public final void setNotes(String notes) {
        this.notes = notes;
    }

    public final boolean getLoaded() {
        return loaded;
    }

    public final void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public static final class Companion {
        /**
         * The next getInstance loads the Dvir from the repository again.
         */
        public final void clear() {
            setInstance((DvirCache)null);
        }

        /**
         * An existing instance is returned whatever dvirId is passed, even for a different Dvir,
         * so clear() must be called before switching. An id the repository doesn't return throws
         * RuntimeException.
         */
        public final DvirCache getInstance(long dvirId) {
            DvirCache tmp;

            tmp = DvirCache.getInstance();
            if (tmp == null) {
                Dvir tmpDvir = VtApplication.Companion.getInstance().getAppComponent().getDvirRepository().findById(dvirId);

                if (!(tmpDvir != null)) {
                    throw new RuntimeException(DvirCache.TAG + " getInstance");
                }

                DvirCache.setInstance(new DvirCache(tmpDvir));
            }

            tmp = DvirCache.getInstance();

            if (!(tmp != null)) {
                throw new InvalidOperationException(DvirCache.TAG + " instance");
            } else {
                return tmp;
            }
        }

        private Companion() {
        }
    }

    public static final String getTAG() {
        return TAG;
    }

    // Singleton.

    private static DvirCache instance;
    /**
     * Process-wide single instance, and null until Companion.getInstance creates it.
     */
    public static final DvirCache getInstance() {
        return instance;
    }

    public static final void setInstance(DvirCache dvirCache) {
        instance = dvirCache;
    }

    public static final DvirCache.Companion Companion = new DvirCache.Companion();
    private static final String TAG = DvirCache.class.getSimpleName();
}
