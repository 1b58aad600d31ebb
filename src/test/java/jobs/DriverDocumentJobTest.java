package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;

import app.request.ServerRequestType;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solnonia.drivertraq.driver_documents.DriverDocumentListActivity;
import com.solnonia.drivertraq.driver_documents.addoredit.AddOrEditDocumentActivity;
import com.solnonia.hos.model.impl.State;
import com.solnonia.vtlib.model.impl.DocumentType;
import com.solnonia.vtlib.model.impl.DriverDailyDocument;
import com.solnonia.vtlib.provider.VtContract;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import start.StartApp;

/**
 * Driver documents: a fuel receipt photographed on the fuel receipt list reaches the server with its
 * photo, and a later full sync brings it back once the device has lost it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.HostAccountManager.class, BoundSyncManager.class})
public class DriverDocumentJobTest {

    private DriverSession driver;

    @After
    public void logout() throws Exception {
        if (driver != null) {
            driver.close();
        }
        PartnerSession.reset();
    }

    @Test
    public void fuelReceiptWithPhotoIsUploadedAndComesBackInFullSync() throws Exception {
        driver = DriverSession.login();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // As on a device, the public picture folders lie inside the external storage root.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        ActivityController<DriverDocumentListActivity> list = Robolectric.buildActivity(DriverDocumentListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DriverDocumentListActivity.class)
                        .putExtra("ARG_IS_FUEL_RECEIPT", true)).setup();
        click(DriverSession.find(list.get(), "addDriverDocumentBtn"));

        // The camera app writes its picture where the list asked and answers OK.
        ShadowActivity.IntentForResult camera = shadowOf(list.get()).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // (the file the FileProvider's "external" root names under the external storage)
        File picture = new File(Environment.getExternalStorageDirectory(), output.getPath().replaceFirst("^/external/", ""));
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(list.get()).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Intent edit = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(AddOrEditDocumentActivity.class.getName(), edit.getComponent().getClassName());

        FragmentActivity form = Robolectric.buildActivity(AddOrEditDocumentActivity.class, edit).setup().get();
        idle();
        ((Spinner) DriverSession.find(form, "stateSpinner")).setSelection(State.ON.ordinal());
        ((EditText) DriverSession.find(form, "volumeET")).setText("120");
        ((EditText) DriverSession.find(form, "costET")).setText("150.25");
        ((EditText) DriverSession.find(form, "referenceNoET")).setText("R-77");
        click(DriverSession.find(form, "saveDocumentBtn"));
        assertTrue(form.isFinishing());

        List<DriverDailyDocument> saved = driver.component.getDriverDailyDocumentDbHelper()
                .getActiveByUser(driver.session.getUserPreferenceUtil().getUserServerId());
        assertEquals(1, saved.size());
        DriverDailyDocument receipt = saved.get(0);
        assertEquals(DocumentType.FUEL_RECEIPT, receipt.getDocumentType());
        assertEquals(120.0, receipt.getVolume(), 1e-9); // Ontario: litres as entered
        assertEquals(1, receipt.getMedia().size());

        // Leaving the list asks for the document sync, which posts the receipt and its photo.
        list.pause();
        syncUntil(ServerRequestType.INCREMENTAL_SYNC, () -> serverReceipt(driver) != null
                && serverReceipt(driver).getAsJsonArray("media").size() == 1);
        assertEquals("R-77", serverReceipt(driver).get("referenceNumber").getAsString());
        long serverId = serverReceipt(driver).get("id").getAsLong();
        long mediaId = serverReceipt(driver).getAsJsonArray("media").get(0).getAsJsonObject().get("id").getAsLong();
        // the upload's answer gives the stored photo its server id
        DriverSession.await(() -> {
            DriverDailyDocument stored = driver.component.getDriverDailyDocumentDbHelper().findByServerId(serverId);
            return stored != null && stored.getMedia().size() == 1 && stored.getMedia().get(0).getServerId() == mediaId;
        });

        // What the app uploaded comes back in a later full sync. The local row goes as a delete push
        // removes it (by server id); a full document sync brings it back with its photo's server id.
        RuntimeEnvironment.getApplication().getContentResolver().delete(VtContract.DriverDailyDocumentTable.getUri(),
                "server_id=?", new String[]{String.valueOf(serverId)});
        assertNull(driver.component.getDriverDailyDocumentDbHelper().findByServerId(serverId));
        syncUntil(ServerRequestType.FULL_SYNC, () -> driver.component.getDriverDailyDocumentDbHelper().findByServerId(serverId) != null);
        DriverDailyDocument back = driver.component.getDriverDailyDocumentDbHelper().findByServerId(serverId);
        assertEquals(DocumentType.FUEL_RECEIPT, back.getDocumentType());
        assertEquals("R-77", back.getReferenceNo());
        assertEquals(120.0, back.getVolume(), 1e-9);
        assertEquals(1, back.getMedia().size());
        assertEquals(mediaId, back.getMedia().get(0).getServerId());
    }

    /**
     * The app's document sync request, repeated until the condition holds: the host's sync manager drops a
     * request that comes while another sync runs, where the system would run it after.
     */
    private void syncUntil(ServerRequestType type, java.util.function.BooleanSupplier done) throws Exception {
        for (long end = System.currentTimeMillis() + 60_000; !done.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            driver.component.getSyncRequestManager().requestDriverDailyDocument(type, driver.session);
            for (int i = 0; i < 30 && !done.getAsBoolean(); i++) {
                idle();
                Thread.sleep(100);
            }
        }
    }

    static JsonObject serverReceipt(DriverSession driver) {
        for (JsonObject d : driver.server.store().records("driver-daily-documents")) {
            JsonElement type = d.get("documentType");
            if (type != null && "FUEL_RECEIPT".equals(type.getAsString())) {
                return d;
            }
        }
        return null;
    }

    private static void click(View view) {
        idle();
        view.performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
