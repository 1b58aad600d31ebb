/*
 * Inserts two inspections with only a start time, attaches a new "Trailer" form to the second and
 * saves it with update2. It then checks that update2 returns 1 and that the form can be read back
 * under the second inspection's id but not under the first's.
 */
package com.solnonia.vtlib.provider.dvir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.impl.Dvir;
import com.solnonia.vtlib.model.impl.DvirForm;
import com.solnonia.vtlib.util.DvirManager;

import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A form added to a saved inspection is linked to that inspection. */
@RunWith(RobolectricTestRunner.class)
public class DvirProviderTest {

    @After
    public void reset() throws Exception {
        jobs.PartnerSession.reset();
    }

    @Test
    public void formAddedToSavedDvirIsLinkedToThatDvir() {
        DvirManager dvirs = ((VtApplication) RuntimeEnvironment.getApplication()).getAppComponent().getDvirManager();
        DvirProvider provider = dvirs.getDvirDbHelper();
        // Two inspections are stored so that a form linked to the wrong inspection would show up
        // under the first one's id.
        Dvir first = dvir();
        provider.insert2(first);
        Dvir second = dvir();
        provider.insert2(second);

        DvirForm trailer = new DvirForm();
        trailer.setName("Trailer");
        trailer.setEquipmentId(7L);
        // The form carries no inspection id of its own, so its link to the second inspection has
        // to be made by update2.
        second.setDvirForms(Collections.singletonList(trailer));
        assertEquals(1, provider.update2(second));

        // Lookup by second.getId() depends on insert2 having set the id on the object that was
        // passed in.
        List<DvirForm> forms = dvirs.getDvirFormDbHelper().getFormsByDvirId(second.getId());
        assertEquals(1, forms.size());
        assertEquals("Trailer", forms.get(0).getName());
        // The first inspection, saved earlier with the same start time, must have no forms.
        assertTrue(dvirs.getDvirFormDbHelper().getFormsByDvirId(first.getId()).isEmpty());
    }

    private static Dvir dvir() {
        Dvir dvir = new Dvir();
        dvir.setStartTime(new DateTime(2026, 3, 2, 8, 0));
        return dvir;
    }
}
