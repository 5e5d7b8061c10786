/*
 * Runs the customer portal under Robolectric against a fresh stub server to check two map
 * features. The first is the greeting's opening animation settling its map on the headquarters.
 * The second is picking a marker on the map screen, confirming it as the default, and seeing it
 * become the greeting's location and the user's preferred location on the server. setUp starts the
 * server and grants both location permissions before each test, and tearDown stops it. Waits go
 * through waitOnClock, which moves the main looper's virtual clock forward on every poll, because
 * animations and the GPS wait only finish as that clock advances.
 */
package com.mibetro.customerportal.ui.locations;

import static com.mibetro.customerportal.testing.AppHarness.PASSWORD;
import static com.mibetro.customerportal.testing.AppHarness.USER;
import static com.mibetro.customerportal.testing.AppHarness.app;
import static com.mibetro.customerportal.testing.AppHarness.click;
import static com.mibetro.customerportal.testing.AppHarness.deliverResults;
import static com.mibetro.customerportal.testing.AppHarness.logIn;
import static com.mibetro.customerportal.testing.AppHarness.nextController;
import static com.mibetro.customerportal.testing.AppHarness.texts;
import static com.mibetro.customerportal.testing.AppHarness.userPause;
import static com.mibetro.customerportal.testing.AppHarness.waitUntil;
import static com.mibetro.customerportal.testing.AppHarness.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.mibetro.common.ui.controls.CheckBox;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.DashboardActivity;
import com.mibetro.customerportal.ui.GreetingActivity;
import com.mibetro.customerportal.ui.createwo.location.ChangeLocationConfirmLocationActivity;
import com.mibetro.customerportal.ui.createwo.location.LocationsMapActivity;
import com.mibetro.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;

/** P1 changing the current location on the map, and the greeting's map of the best location (H2). */
@RunWith(RobolectricTestRunner.class)
public class LocationsMapTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, and the tests later read its state through
        // server.getState() to see what the app saved.
        server = startServer();
        // Granting both permissions on the shadow application makes the app's permission checks
        // report them as held, so the location lookups can run without a prompt.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // Returns null when the activity has no view with this id, so the callers'
        // "constant".equals(...) checks stay false instead of throwing.
        return view == null ? null : view.getText().toString();
    }

    /** Runs the clock (animations, the GPS wait) until the condition holds. */
    private static void waitOnClock(String what, java.util.function.BooleanSupplier condition) {
        // Each poll advances the main looper by 200 ms of virtual time and runs whatever falls
        // due, and only then evaluates the condition; without the advance, time-driven work would
        // never complete.
        waitUntil(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return condition.getAsBoolean();
        });
    }

    private static GoogleMap map(MapView view) {
        // A one-element array serves as a holder, because the lambda can only assign into an
        // effectively final variable.
        GoogleMap[] map = new GoogleMap[1];
        view.getMapAsync(googleMap -> map[0] = googleMap);
        // Idling runs any callback queued on the main looper before map[0] is read; if no callback
        // has run, the method returns null.
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    /** The map's marker with the title (each marker is a view described by its title). */
    private static View marker(View map, String title) {
        ArrayList<View> found = new ArrayList<>();
        // Android matches content descriptions case-insensitively and by containment, so the first
        // view whose description includes the title is returned.
        map.findViewsWithText(found, title, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // Returns null while no marker carries the title, which is what the marker waits poll on.
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Logs in through to the dashboard, takes the GreetingActivity started next, and returns its
     * controller only once the map label reads "Headquarters", so both tests start from the
     * greeting with its best location loaded.
     */
    private static ActivityController<GreetingActivity> greeting() {
        logIn(USER, PASSWORD, DashboardActivity.class);
        ActivityController<GreetingActivity> greeting = nextController(GreetingActivity.class);
        waitOnClock("the best location", () -> "Headquarters".equals(text(greeting.get(), R.id.greeting_map_label)));
        return greeting;
    }

    @Test
    public void greetingMapShowsTheBestLocation() {
        GreetingActivity greeting = greeting().get();
        // The opening animation zooms the map onto the preferred location, the headquarters.
        GoogleMap map = map(greeting.findViewById(R.id.greeting_map_view));
        // Exact equality on the latitude means the wait ends only when the camera sits on 40.7506,
        // not while it is still moving; longitude -73.9935 and zoom 16 are then checked with zero
        // tolerance.
        waitOnClock("the map on the headquarters", () -> map.getCameraPosition().target.latitude == 40.7506);
        assertEquals(-73.9935, map.getCameraPosition().target.longitude, 0);
        assertEquals(16, map.getCameraPosition().zoom, 0);
        // An alpha of 1 means the pin over the map is fully opaque once the animation has
        // finished.
        assertEquals(1, greeting.findViewById(R.id.greeting_map_pin).getAlpha(), 0);
    }

    @Test
    public void p1_locationPickedOnTheMapConfirmedAsDefaultBecomesTheCurrentOne() {
        ActivityController<GreetingActivity> greeting = greeting();
        // The map screen re-sets its search bar's margin on every layout pass, which asks for the
        // next one: frames come only as the test moves the clock, as on a device one per vsync.
        ShadowChoreographer.setPaused(true);
        // Opening the map from the greeting; the greeting is then paused and stopped by hand, as
        // it would be when covered by the new screen.
        click(greeting.get(), R.id.greeting_map_btn);
        LocationsMapActivity mapScreen = nextController(LocationsMapActivity.class).get();
        greeting.pause().stop();
        View mapView = mapScreen.findViewById(R.id.map);
        // Both online locations with coordinates are on the map, after the device's GPS wait.
        waitOnClock("the markers", () -> marker(mapView, "Warehouse East") != null);
        assertTrue(marker(mapView, "Headquarters") != null);

        userPause();
        marker(mapView, "Warehouse East").performClick();
        // Runs the work the marker click queued on the main looper before the info window's
        // visibility and texts are checked.
        shadowOf(Looper.getMainLooper()).idle();
        View infoWindow = mapScreen.findViewById(R.id.locations_map_info_window);
        assertEquals(View.VISIBLE, infoWindow.getVisibility());
        assertTrue(texts(infoWindow).contains("Warehouse East"));
        assertTrue(texts(infoWindow).contains("200 Dock Rd, Springfield, NJ 07001"));
        // The info window's select button leads to the confirmation screen for the chosen
        // location.
        click(mapScreen, R.id.locations_map_info_window_select_btn);

        ChangeLocationConfirmLocationActivity confirm = nextController(ChangeLocationConfirmLocationActivity.class).get();
        waitOnClock("the chosen location", () -> texts(confirm.findViewById(R.id.confirm_location_current_location)).contains("Warehouse East"));
        ((CheckBox) confirm.findViewById(R.id.confirm_location_use_as_default_checkbox)).setChecked(true);
        // onSave is called directly rather than through a button, with the default checkbox
        // already checked so the pick is saved as the default.
        confirm.onSave();
        waitOnClock("the confirmation saved", confirm::isFinishing);
        // Once results are delivered, the map screen is finishing too, so a confirmed pick closes
        // the whole map flow back to the greeting.
        deliverResults();
        assertTrue(mapScreen.isFinishing());
        // Brings the greeting back through restart, start and resume, as returning to it would,
        // with results delivered after start and before resume.
        greeting.restart().start();
        deliverResults();
        greeting.resume();
        waitOnClock("the confirmed location on the greeting", () -> "Warehouse East".equals(text(greeting.get(), R.id.greeting_map_label)));
        // User 501's record on the server now holds preferredLocationId 11, the picked location,
        // which shows the default was stored on the server and not only displayed.
        assertEquals(11, ((ObjectNode) server.getState().users.get(501)).path("preferredLocationId").asInt());
    }
}
