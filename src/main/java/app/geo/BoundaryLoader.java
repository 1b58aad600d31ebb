/*
 * Fills a StateLocator with boundary geometries read from two raw resources, US first and then
 * Canada, so each geometry's list position matches the locator's state index. It runs as a
 * Callable on the scheduler that StateLocator.load chooses. Success returns Unit. An IOException
 * or ParseException is reported to Crashlytics and logged, and the call then returns Log.e's int
 * result instead.
 */
package app.geo;

import android.content.res.Resources;
import android.util.Log;

import app.RawIds;

import com.crashlytics.android.Crashlytics;
import com.vividsolutions.jts.io.ParseException;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

import kotlin.Unit;

final class BoundaryLoader<V> implements Callable<Object> {
    final StateLocator locator;
    final Resources resources;

    BoundaryLoader(StateLocator stateLocator, Resources resources) {
        this.locator = stateLocator;
        this.resources = resources;
    }

    @Override
    public Object call() {
        try {
            // The resources hold 56 US and 13 Canadian boundaries, in the locator's index order
            InputStream usaBoundariesStream = this.resources.openRawResource(RawIds.boundaries_usa);
            this.locator.readBoundaries(usaBoundariesStream, 56);

            InputStream canadaBoundariesStream = this.resources.openRawResource(RawIds.boundaries_canada_revised);
            this.locator.readBoundaries(canadaBoundariesStream, 13);
            return Unit.INSTANCE;
        } catch (IOException e) {
            Crashlytics.logException(e);
            return Log.e(
                this.locator.getClass().getSimpleName(), "Error parsing WKB stream.", e);
        } catch (ParseException e2) {
            Crashlytics.logException(e2);
            return Log.e(
                this.locator.getClass().getSimpleName(), "Error parsing WKB stream.", e2);
        }
    }
}
