/*
 * Drives MainActivity under Robolectric against a local StoreServer serving the files under
 * stubs/store, which the app reaches through the JVM's HTTP proxy properties. Tests sign in
 * through the customer dialog and wait for asynchronous loads by repeatedly idling the main
 * looper. They then check the app grid, ticker, images, app-info dialog, launch and install paths,
 * search, and the grid's column count per orientation. The server and a temporary external-storage
 * folder are shared by every test. The tests rely on Robolectric resetting preferences, dialogs,
 * toasts and permissions between tests.
 */
package com.norlabex.cat.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import storeserver.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static HttpServer server;
    private static Path externalStorage;

    @BeforeClass
    public static void startStoreServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below for the proxy setting.
        server = StoreServer.start(0, Path.of("stubs/store"));
        // Created once, so downloads from every test land in the same folder; setUpDevice points
        // external storage at it before each test.
        externalStorage = Files.createTempDirectory("external-storage");
        // With the proxy set, plain-HTTP requests that use the JVM's default proxy selection go to
        // the local server, whatever host they name. The server looks only at the request path.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    /** As on a device: Picasso's provider starts with the app, and Downloads lies in one external storage. */
    @Before
    public void setUpDevice() {
        // Granted before each test because Robolectric's application state, granted permissions
        // included, starts fresh for every test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(PicassoProvider.class, "com.norlabex.cat.store.com.squareup.picasso");
        ShadowEnvironment.setExternalStorageDirectory(externalStorage);
        ShadowEnvironment.setExternalStoragePublicDirectory(externalStorage);
    }

    @AfterClass
    public static void stopStoreServer() {
        server.stop(0);
    }

    /**
     * Polls for up to ten seconds. Each pass runs queued main-looper tasks, such as Retrofit
     * callbacks or download results posted from worker threads, then checks the condition and
     * sleeps 20 ms. A single idle is not enough, because worker threads may post their results
     * later. If the time runs out, the method throws.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
        }
        throw new AssertionError("timed out");
    }

    private static void login(String customerId) {
        // Works on the most recent dialog, so it must be called while the customer dialog is the
        // latest one shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_customer)).setText(customerId);
        // The sign-in result arrives asynchronously, so callers wait after this click.
        dialog.findViewById(R.id.btnOk).performClick();
    }

    private static GridView grid(MainActivity activity) {
        return activity.findViewById(R.id.rvCategory);
    }

    /**
     * Builds the activity through create, start and resume, signs in, and returns once the grid
     * has an adapter, which these tests take to mean the store list has loaded.
     */
    private static MainActivity loggedIn(String customerId) throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        login(customerId);
        waitFor(() -> grid(activity).getAdapter() != null);
        return activity;
    }

    private static Dialog openAppInfo(MainActivity activity, int position) {
        // A null view is enough here, because performItemClick passes the position to the grid's
        // item-click listener; the app-info dialog it opens is then the latest dialog.
        grid(activity).performItemClick(null, position, position);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void firstLaunchShowsCustomerDialog() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Cat Store", text(dialog, R.id.txt_dns));
        assertNotNull(dialog.findViewById(R.id.edit_customer));
        assertEquals("OK", text(dialog, R.id.btnOk));
        assertEquals("Cancel", text(dialog, R.id.btnCancel));
    }

    @Test
    public void loginLoadsStoreTickerAndImages() throws Exception {
        MainActivity activity = loggedIn("1001");
        GridView grid = grid(activity);
        // Customer 1001's store lists Notes first, then Clock.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Notes", ((PersonalStore) grid.getAdapter().getItem(0)).getName());
        assertEquals("Clock", ((PersonalStore) grid.getAdapter().getItem(1)).getName());
        TextView ticker = activity.findViewById(R.id.txtRSS);
        // The ticker may still be empty when the grid appears, so it is polled on its own.
        waitFor(() -> ticker.getText().length() > 0);
        assertEquals("Store news : Two new apps this week", ticker.getText().toString());
        // The logo and background images load asynchronously, so the test waits until both views
        // have a background.
        waitFor(() -> activity.findViewById(R.id.image_logo).getBackground() != null
                && activity.findViewById(R.id.fullContainer).getBackground() != null);
        assertEquals("1001", new SharedPreferenceHelper(activity).getSharedPreferenceCustomer());
    }

    @Test
    public void failedLoginToastsAndAsksAgain() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Both an unknown id and an empty one must fail. Each pass signs in on the dialog that the
        // previous pass left showing.
        for (String customerId : new String[]{"9999", ""}) {
            Dialog loginDialog = ShadowDialog.getLatestDialog();
            // Resetting toasts makes the wait below see only this attempt's toast, not the one
            // from the previous pass.
            ShadowToast.reset();
            login(customerId);
            waitFor(() -> ShadowToast.getLatestToast() != null);
            assertEquals("Authentication Failed!", ShadowToast.getTextOfLatestToast());
            // A new dialog must be showing, not the old one reused.
            assertTrue(ShadowDialog.getLatestDialog() != loginDialog && ShadowDialog.getLatestDialog().isShowing());
        }
        // Failed sign-ins leave no customer saved.
        assertEquals("", new SharedPreferenceHelper(RuntimeEnvironment.getApplication()).getSharedPreferenceCustomer());
    }

    @Test
    public void savedCustomerLoadsWithoutDialog() throws Exception {
        // A saved customer makes the app load that store at start; customer 2002's store holds
        // Weather.
        new SharedPreferenceHelper(RuntimeEnvironment.getApplication()).setSharedPreferenceCustomer("2002");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> grid(activity).getAdapter() != null);
        // Null holds only because Robolectric clears its latest-dialog record between tests.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("Weather", ((PersonalStore) grid(activity).getAdapter().getItem(0)).getName());
    }

    @Test
    public void changeCustomerLoadsTheOtherStore() throws Exception {
        MainActivity activity = loggedIn("1001");
        activity.findViewById(R.id.startDns).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        login("2002");
        // The test waits on a count of 1 rather than on a non-null adapter, because the adapter
        // holding 1001's two apps is already set.
        waitFor(() -> grid(activity).getAdapter().getCount() == 1);
        assertEquals("Weather", ((PersonalStore) grid(activity).getAdapter().getItem(0)).getName());
        assertEquals("2002", new SharedPreferenceHelper(activity).getSharedPreferenceCustomer());
    }

    @Test
    public void gridHasOneColumnInPortraitAndThreeInLandscape() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs tasks posted during setup before the column count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, grid(controller.get()).getNumColumns());

        // controller.get() is read again after the change, so the check holds whether or not the
        // change recreates the activity.
        RuntimeEnvironment.setQualifiers("+land");
        Configuration landscape = RuntimeEnvironment.getApplication().getResources().getConfiguration();
        controller.configurationChange(landscape);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, grid(controller.get()).getNumColumns());
    }

    @Test
    @Config(qualifiers = "land")
    public void gridStartsWithThreeColumnsInLandscape() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, grid(activity).getNumColumns());
    }

    @Test
    public void appInfoShowsTheAppAndCancelCloses() throws Exception {
        // Position 1 is Clock in 1001's store.
        Dialog dialog = openAppInfo(loggedIn("1001"), 1);
        assertEquals("Clock", text(dialog, R.id.txt_name));
        assertEquals("1.4", text(dialog, R.id.txt_version));
        assertEquals("Alarms and a stopwatch.", text(dialog, R.id.txt_description));
        dialog.findViewById(R.id.btnCancel).performClick();
        assertFalse(dialog.isShowing());
    }

    /**
     * Registers an installed package in Robolectric's package manager with only a name and a
     * versionCode.
     */
    private static void installPackage(MainActivity activity, String packageName, int versionCode) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.versionCode = versionCode;
        shadowOf(activity.getPackageManager()).installPackage(packageInfo);
    }

    @Test
    public void okOpensAnInstalledAppAtTheStoresVersion() throws Exception {
        MainActivity activity = loggedIn("1001");
        // Clock at version code 14 counts as current, as the test name says. With no launcher
        // activity registered for it, OK starts nothing.
        installPackage(activity, "com.example.clock", 14);
        openAppInfo(activity, 1).findViewById(R.id.btnOk).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Notes at 21, the version_code of its store entry, now also gets a MAIN/LAUNCHER
        // activity, so OK must start exactly that component.
        installPackage(activity, "com.example.notes", 21);
        ComponentName launcher = new ComponentName("com.example.notes", "com.example.notes.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter launcherFilter = new IntentFilter(Intent.ACTION_MAIN);
        launcherFilter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(launcher, launcherFilter);

        openAppInfo(activity, 0).findViewById(R.id.btnOk).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(launcher, started.getComponent());
    }

    /**
     * Waits for the started intent, checks that it asks to install a content URI from the app's
     * provider ending in the file name, and checks that the file in the public Downloads folder
     * holds the served body.
     */
    private static void assertInstallStarted(MainActivity activity, String fileName) throws Exception {
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the intent it finds. getNextStartedActivity
        // consumes each intent, so the first non-null one must be stored at once.
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, started[0].getAction());
        assertEquals("content", started[0].getData().getScheme());
        assertEquals("com.norlabex.cat.store.provider", started[0].getData().getAuthority());
        assertTrue(started[0].getData().getPath().endsWith("/" + fileName));
        // This prefix is how the served file starts, which shows the bytes came from the local
        // server.
        assertTrue(Files.readString(apk.toPath()).startsWith("PK stand-in APK"));
    }

    @Test
    public void okDownloadsAndInstallsAnAppNotInstalled() throws Exception {
        MainActivity activity = loggedIn("1001");
        // Clock at 13 is below 14, so OK downloads Clock.apk and starts its install.
        installPackage(activity, "com.example.clock", 13);

        openAppInfo(activity, 1).findViewById(R.id.btnOk).performClick();
        assertInstallStarted(activity, "Clock.apk");
    }

    @Test
    public void okWithAMissingDownloadUrlToasts() throws Exception {
        MainActivity activity = loggedIn("1001");
        ((PersonalStore) grid(activity).getAdapter().getItem(0)).setUrl("http://login.provider.example/apps/missing.apk");

        openAppInfo(activity, 0).findViewById(R.id.btnOk).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Please check download url", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void goInstallsFromTypedUrl() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With the URL field empty, Go only shows a toast.
        activity.findViewById(R.id.relative_layout_go).performClick();
        assertEquals("Please put the app url", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.txt_url)).setText("http://login.provider.example/apps/notes.apk");
        activity.findViewById(R.id.relative_layout_go).performClick();
        // A typed URL is saved as Store.apk, not under the file name in the URL.
        assertInstallStarted(activity, "Store.apk");
    }

    @Test
    public void searchNarrowsAppsAndPickOpensAppInfo() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // login below uses whatever dialog is latest, so this click must leave the customer dialog
        // on top.
        activity.findViewById(R.id.startSearch).performClick();
        login("1001");
        waitFor(() -> grid(activity).getAdapter() != null);
        activity.findViewById(R.id.startSearch).performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        ListView list = search.findViewById(R.id.list_apps);
        assertEquals(2, list.getAdapter().getCount());

        ((EditText) search.findViewById(R.id.edit_search)).setText("cLo");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Clock", ((PersonalStore) list.getAdapter().getItem(0)).getName());

        // Index 0 of the filtered list is Clock, so the app-info dialog opens for Clock, not
        // Notes, and the search dialog closes.
        list.performItemClick(null, 0, 0);
        assertFalse(search.isShowing());
        assertEquals("Clock", text(ShadowDialog.getLatestDialog(), R.id.txt_name));
    }

    @Test
    public void fromJSonReadsAppsAndIcons() throws Exception {
        // Reads the same JSON that the server returns for customer 1001, straight from disk.
        AppInfoModel model = AppInfoModel.fromJSon(new JSONObject(Files.readString(Path.of("stubs/store/config/1001/addons.php"))));
        assertEquals(2, model.getPersonalStores().size());
        assertEquals(21, model.getPersonalStores().get(0).getVersion_code());
        assertEquals("http://login.provider.example/images/logo.png", model.getIcons().getLogo());
        assertEquals("http://login.provider.example/images/background.png", model.getIcons().getBackground());
    }
}
