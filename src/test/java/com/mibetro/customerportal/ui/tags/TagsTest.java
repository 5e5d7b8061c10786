package com.mibetro.customerportal.ui.tags;

import static com.mibetro.customerportal.testing.AppHarness.PASSWORD;
import static com.mibetro.customerportal.testing.AppHarness.USER;
import static com.mibetro.customerportal.testing.AppHarness.app;
import static com.mibetro.customerportal.testing.AppHarness.click;
import static com.mibetro.customerportal.testing.AppHarness.clickMenu;
import static com.mibetro.customerportal.testing.AppHarness.clickText;
import static com.mibetro.customerportal.testing.AppHarness.next;
import static com.mibetro.customerportal.testing.AppHarness.texts;
import static com.mibetro.customerportal.testing.AppHarness.logIn;
import static com.mibetro.customerportal.testing.AppHarness.nextController;
import static com.mibetro.customerportal.testing.AppHarness.nextStarted;
import static com.mibetro.customerportal.testing.AppHarness.startServer;
import static com.mibetro.customerportal.testing.AppHarness.submitLogin;
import static com.mibetro.customerportal.testing.AppHarness.waitForDialog;
import static com.mibetro.customerportal.testing.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.zxing.client.android.CaptureActivity;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.preferences.PrefManager;
import com.mibetro.corrigonet.ui.settings.ServerType;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.testing.AppHarness;
import com.mibetro.customerportal.ui.DashboardActivity;
import com.mibetro.customerportal.ui.GreetingActivity;
import com.mibetro.customerportal.ui.HomeActivity;
import com.mibetro.customerportal.ui.webview.WebViewActivity;
import com.mibetro.customerportal.ui.createwo.drilldown.AssetDrillDownActivity;
import com.mibetro.customerportal.ui.login.InvalidTagException;
import com.mibetro.customerportal.ui.tags.data.IntelTagDataParser;
import com.mibetro.customerportal.ui.tags.data.MibetroTagDataParser;
import com.mibetro.customerportal.ui.tags.data.TagData;
import com.mibetro.customerportal.ui.tags.data.TagDataParser;
import com.mibetro.customerportal.ui.tags.data.TagMediaType;
import com.mibetro.customerportal.ui.tags.data.TagOrigin;
import com.mibetro.customerportal.ui.tags.data.TagServerType;
import com.mibetro.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Tag jobs T1-T6: scanning QR and NFC tags into the request wizard or the portal, and the tag parsers. */
@RunWith(RobolectricTestRunner.class)
public class TagsTest {
    private static final String OTHER_SERVER = "https://other.example";
    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();
    private StubServer server;
    private PrefManager prefs;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        prefs = PrefManager.getInstance(app());
    }

    @After
    public void tearDown() {
        System.clearProperty(CaptureActivity.IMAGE_PROPERTY);
        server.stop();
    }

    private static MibetroContext context() {
        return (MibetroContext) app();
    }

    /** Two entry points of the custom kind: the stand-in (the first, so the default for report-tool tags) and another. */
    private void twoServers() {
        prefs.setServerType(ServerType.CUSTOM, server.getBaseUrl() + ";" + OTHER_SERVER, true);
        prefs.setCurrentEntryPointUrl(null);
    }

    private String portalTag(String query) {
        return server.getBaseUrl() + "/CustomerPortal/Tag?" + query;
    }

    private static TagDataParser parser(String text) {
        return TagDataParser.getInstance(context(), text, TagMediaType.QR);
    }

    private static TagOrigin rejected(String text) {
        try {
            parser(text).getTagData();
        } catch (InvalidTagException e) {
            return e.getTagOrigin();
        }
        fail("accepted " + text);
        return null;
    }

    /** The camera's picture: a QR code of the text (the scanner stand-in decodes it). */
    private void pointCameraAt(String text) throws Exception {
        AppHarness.pointCameraAt(_tmp.newFile(), text);
    }

    /** Logs in and comes back from the day's greeting to the dashboard. */
    private static ActivityController<DashboardActivity> dashboard() {
        submitLogin(USER, PASSWORD);
        ActivityController<DashboardActivity> controller = nextController(DashboardActivity.class);
        nextStarted(GreetingActivity.class);
        controller.pause().stop().restart().start().resume();
        // The scan buttons get their listeners when the dashboard's data is shown.
        waitUntil("the dashboard's data", () -> ((TextView) controller.get().findViewById(R.id.dashboard_title)).length() > 0);
        return controller;
    }

    /**
     * The user starts a QR scan on the screen (camera permission granted); the scanner covers the
     * screen and answers, and the screen gets the answer as it comes back to the front.
     */
    private static void scanQr(ActivityController<? extends Activity> screen, Runnable start) {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        start.run();
        Intent started = nextStarted(CaptureActivity.class);
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, started).create().get();
        screen.pause().stop().restart().start();
        shadowOf(screen.get()).receiveResult(started, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        screen.resume();
    }

    // T6: tag parsing and server selection

    @Test
    public void signedOutPortalTagNeedsAnExistingCompanyAndStoresItsServer() throws Exception {
        twoServers();
        TagDataParser parser = parser(portalTag("c=12&CEID=4711&TagId=TAG-102"));
        assertTrue(parser instanceof MibetroTagDataParser);
        // The first server whose host matches becomes the entry point.
        assertEquals(server.getBaseUrl(), prefs.getCurrentEntryPointUrl());
        TagData data = parser.getTagData();
        assertEquals("TAG-102", data.getTagId());
        assertEquals(4711, data.getCompanyInfo().getCompanyId());
        assertEquals(TagServerType.QR, data.getTagServerType());
        assertEquals(TagOrigin.MIBETRO, data.getTagOrigin());

        // Signed out, the company id is required and must exist; ids and plain text are refused.
        assertEquals(TagOrigin.MIBETRO, rejected(portalTag("c=12&tagid=TAG-102")));
        assertEquals(TagOrigin.MIBETRO, rejected(portalTag("c=12&ceid=abc&tagid=TAG-102")));
        assertEquals(TagOrigin.MIBETRO, rejected(portalTag("c=12&ceid=1234&tagid=TAG-102")));
        assertEquals(TagOrigin.UNKNOWN, rejected("TAG-102"));
        // Without c=12 the host alone is no portal tag.
        assertEquals(TagOrigin.UNKNOWN, rejected(portalTag("c=11&ceid=4711&tagid=TAG-102")));
    }

    @Test
    public void reportToolAndSurveyTagsGoToTheDefaultServerOnly() throws Exception {
        twoServers();
        TagDataParser parser = parser("https://reporttool.northwind.example/#/conference-room/av-issue/c/Q123");
        assertTrue(parser instanceof IntelTagDataParser);
        assertEquals(server.getBaseUrl(), prefs.getCurrentEntryPointUrl());
        // Signed out, the company comes from the server's flagged company; one leading Q or N is dropped.
        TagData data = parser.getTagData();
        assertEquals("123", data.getTagId());
        assertTrue(data.isIntelConfRoom());
        assertEquals(9000, data.getCompanyInfo().getCompanyId());
        assertEquals(TagOrigin.INTEL, data.getTagOrigin());

        data = parser("https://m.survey-partner.example/www/cmn/survey.html?code=N77").getTagData();
        assertEquals("77", data.getTagId());
        assertFalse(data.isIntelConfRoom());
        assertNull(parser("https://reporttool.northwind.example/#/desk/").getTagData().getTagId());

        // A saved entry point that is not the default one takes no report-tool tags, nor another host's portal tags.
        prefs.setCurrentEntryPointUrl(OTHER_SERVER);
        assertEquals(TagOrigin.UNKNOWN, rejected("https://reporttool.northwind.example/#/conference-room/av-issue/c/Q123"));
        assertEquals(TagOrigin.UNKNOWN, rejected(portalTag("c=12&ceid=4711&tagid=TAG-102")));
        assertEquals(OTHER_SERVER, prefs.getCurrentEntryPointUrl());
    }

    @Test
    public void signedInTagsMustBelongToTheUsersCompanyOrAreLegacy() throws Exception {
        logIn(USER, PASSWORD, DashboardActivity.class);
        TagData data = parser(portalTag("c=12&ceid=4711&tagid=TAG-102")).getTagData();
        assertEquals("TAG-102", data.getTagId());
        assertNull(data.getCompanyInfo());
        assertEquals(TagServerType.QR, data.getTagServerType());
        assertEquals(TagOrigin.MIBETRO, rejected(portalTag("c=12&ceid=9000&tagid=TAG-102")));
        // A portal tag without company id, plain text and other URLs are legacy tags.
        data = parser(portalTag("c=12&tagid=TAG-102")).getTagData();
        assertEquals("TAG-102", data.getTagId());
        assertEquals(TagServerType.LEGACY, data.getTagServerType());
        assertEquals("TAG-201", parser("TAG-201").getTagData().getTagId());
        assertEquals("TAG-201", parser("https://elsewhere.example/t?TAGID=TAG-201").getTagData().getTagId());
        assertEquals("https://elsewhere.example/t/9", parser("https://elsewhere.example/t/9").getTagData().getTagId());
        assertEquals(TagServerType.LEGACY, parser("TAG-201").getTagData().getTagServerType());
        // Report-tool tags need a user of the flagged company.
        assertEquals(TagOrigin.INTEL, rejected("https://reporttool.northwind.example/#/c/Q123"));
    }

    /** The texts shown on the screen. */
    private static List<String> shown(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    // T1, T4, T5: QR tags from the dashboard into the request wizard, and again inside it

    @Test
    public void scannedTagStartsTheWizardAtItsAssetAndARescanMovesToAnother() throws Exception {
        // QR tags only: the drill-down's menu then offers the QR scan itself.
        ((ObjectNode) server.getState().seed.get("themeSettings")).put("cp3UseTags", 1);
        ActivityController<DashboardActivity> dashboard = dashboard();
        pointCameraAt(portalTag("c=12&ceid=4711&tagid=TAG-103"));
        scanQr(dashboard, () -> click(dashboard.get(), R.id.dashboard_scan_tag_qr));
        // The tagged HVAC unit's tasks.
        ActivityController<AssetDrillDownActivity> drillDown = nextController(AssetDrillDownActivity.class);
        waitUntil("the tagged asset's tasks", () -> shown(drillDown.get()).contains("No cooling"));

        pointCameraAt("TAG-201");
        scanQr(drillDown, () -> clickMenu(drillDown.get(), R.string.Cmn_Value_ScanQrTag));
        AssetDrillDownActivity rescanned = next(AssetDrillDownActivity.class);
        waitUntil("the dock door's tasks", () -> shown(rescanned).contains("Door won't close"));
    }

    /** An NFC tag as the system hands it over: one NDEF message with the URI. */
    private static Tag nfcTag(String uri) {
        Bundle ndef = new Bundle();
        ndef.putParcelable("ndefmsg", new NdefMessage(NdefRecord.createUri(uri)));
        ndef.putInt("ndefmaxlength", 256);
        ndef.putInt("ndefcardstate", 1);
        ndef.putInt("ndeftype", 2);
        return ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
                ReflectionHelpers.ClassParameter.from(byte[].class, new byte[] {1, 2, 3, 4}),
                ReflectionHelpers.ClassParameter.from(int[].class, new int[] {6}),
                ReflectionHelpers.ClassParameter.from(Bundle[].class, new Bundle[] {ndef}),
                ReflectionHelpers.ClassParameter.from(long.class, 0L));
    }

    // T2: an NFC tag read on the scan screen, with NFC first off

    @Test
    public void nfcScreenOffersTheSettingsAndReadsATagIntoTheWizard() throws Exception {
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(app());
        shadowOf(nfc).setEnabled(false);
        ActivityController<DashboardActivity> dashboard = dashboard();
        click(dashboard.get(), R.id.dashboard_scan_tag_nfc);
        ActivityController<ScanNfcTagActivity> screen = nextController(ScanNfcTagActivity.class);
        dashboard.pause().stop();
        assertEquals(View.GONE, screen.get().findViewById(R.id.scan_nfc_tag_tap).getVisibility());
        click(screen.get(), R.id.scan_nfc_tag_settings_btn);
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());

        // Back from the settings with NFC on: the screen asks for the tag and takes every tag while in front.
        shadowOf(nfc).setEnabled(true);
        screen.pause().stop().restart().start().resume();
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.scan_nfc_tag_tap).getVisibility());
        assertEquals(screen.get(), shadowOf(nfc).getEnabledActivity());
        screen.newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG,
                nfcTag(portalTag("c=12&ceid=4711&tagid=TAG-102"))));
        waitUntil("the scan screen to close", () -> screen.get().isFinishing());
        dashboard.restart().start().resume();
        AssetDrillDownActivity drillDown = next(AssetDrillDownActivity.class);
        waitUntil("the tagged restroom's tasks", () -> shown(drillDown).contains("Clogged toilet"));
    }

    // T3: a QR tag reported from the portal home of a user without the native dashboard

    @Test
    public void portalHomeTagOpensTheReportPageForTheTag() throws Exception {
        ((ObjectNode) server.getState().companies.get(4711).get("loginFlags")).put("isCP3Enabled", false);
        submitLogin(USER, PASSWORD);
        ActivityController<HomeActivity> home = nextController(HomeActivity.class);
        pointCameraAt(portalTag("c=12&ceid=4711&tagid=TAG-102"));
        scanQr(home, () -> clickText(home.get().findViewById(R.id.grid_container), app().getString(R.string.Cmn_Value_ScanQrTag)));
        WebViewActivity web = next(WebViewActivity.class);
        waitUntil("the page", () -> web.findViewById(R.id.web_view_container) != null
                && ((ViewGroup) web.findViewById(R.id.web_view_container)).getChildCount() == 1);
        WebView page = (WebView) ((ViewGroup) web.findViewById(R.id.web_view_container)).getChildAt(0);
        assertEquals(server.getBaseUrl() + "/Customer/Wizard/AppMobile?tagid=TAG-102&type=QR", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void scanOfAnUnknownTagIsRefused() throws Exception {
        ActivityController<DashboardActivity> dashboard = dashboard();
        pointCameraAt("https://elsewhere.example/t/9");
        scanQr(dashboard, () -> click(dashboard.get(), R.id.dashboard_scan_tag_qr));
        waitForDialog(app().getString(R.string.Home_DlgMsg_TagNotRecognized));
    }
}
