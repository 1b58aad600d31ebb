/*
 * Checks that the sync after a login stores every terminal when the stub server hands them out
 * over several pages. The setup copies the default data file, adds 230 terminals to it and starts
 * the server on the copy. The test logs in and compares the provider's terminal row count with the
 * size of the enlarged list.
 */
package app.sync;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solnonia.vtlib.provider.VtContract;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import jobs.AppFlow;
import jobs.LoginJobTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.StubServer;
import start.StartApp;

/** SyncRepository follows the server's Link "next" headers until the last page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.HostAccountManager.class, StartApp.HostSyncManager.class})
public class SyncRepositoryPagingTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StubServer server;
    private int terminals;

    /** The data file with enough extra terminals that the server hands them out over several pages. */
    @Before
    public void startServer() throws Exception {
        // Reads the default data as a JSON tree so terminals can be added without touching the
        // file itself.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(new File(StubServer.DEFAULT_DATA).toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray list = data.getAsJsonArray("terminals");
        JsonObject model = list.get(0).getAsJsonObject();
        // Makes 230 copies of the first terminal, with ids 5000 to 5229 and names "Yard 0" to
        // "Yard 229", so each copy is told apart; every copy has mainOffice set to false.
        for (int i = 0; i < 230; i++) {
            JsonObject t = model.deepCopy();
            t.addProperty("id", 5000 + i);
            t.addProperty("name", "Yard " + i);
            t.addProperty("mainOffice", false);
            list.add(t);
        }
        // Taken after the additions, so it is the original terminals plus 230, the row count the
        // provider has to reach.
        terminals = list.size();
        // The edited data goes to a file in the temporary folder, which the rule removes after the
        // test, so the default data file stays as it was.
        File file = tmp.newFile("data.json");
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        server = AppFlow.startServer(file);
    }

    @After
    public void stopServer() {
        // Each test starts its own server in startServer, so it is stopped after each one.
        server.stop();
    }

    @Test
    public void everyPageOfTerminalsLandsInTheProvider() throws Exception {
        // The sync under test runs as part of this login, before the provider is queried.
        LoginJobTest.loginToHome("driver1@demo", "driver1pass");
        Application app = RuntimeEnvironment.getApplication();
        // No projection, selection or sort, so the cursor holds every terminal row.
        try (Cursor c = app.getContentResolver().query(VtContract.TerminalTable.getUri(), null, null, null, null)) {
            assertEquals(terminals, c.getCount());
        }
    }
}
