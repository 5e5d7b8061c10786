/*
 * Exercises three location jobs end to end under Robolectric against a stub server. The first
 * searches the location list and confirms a pick as the default. The second lets a GPS position
 * choose the nearest location and checks that it is kept as the last work zone. The third adds a
 * customer group from the location list. setUp starts a server and grants location permissions,
 * and tearDown stops it. Tests edit the server's JSON state directly, for example zeroing a
 * location's coordinates so the map button opens the list, and read it back afterwards to check
 * what the app sent. Waits poll through waitUntil, and where animations or the GPS wait are
 * involved each poll also advances the main looper by 200 ms.
 */
package com.mibetro.customerportal.ui.locations;

import static com.mibetro.customerportal.testing.AppHarness.PASSWORD;
import static com.mibetro.customerportal.testing.AppHarness.USER;
import static com.mibetro.customerportal.testing.AppHarness.allowNextClick;
import static com.mibetro.customerportal.testing.AppHarness.app;
import static com.mibetro.customerportal.testing.AppHarness.click;
import static com.mibetro.customerportal.testing.AppHarness.deliverResults;
import static com.mibetro.customerportal.testing.AppHarness.logIn;
import static com.mibetro.customerportal.testing.AppHarness.next;
import static com.mibetro.customerportal.testing.AppHarness.nextController;
import static com.mibetro.customerportal.testing.AppHarness.startServer;
import static com.mibetro.customerportal.testing.AppHarness.texts;
import static com.mibetro.customerportal.testing.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.mibetro.common.ui.controls.CheckBox;
import com.mibetro.corrigonet.MibetroApplication;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.DashboardActivity;
import com.mibetro.customerportal.ui.GreetingActivity;
import com.mibetro.customerportal.ui.createwo.location.ChangeLocationConfirmLocationActivity;
import com.mibetro.customerportal.ui.createwo.location.LocationsListActivity;
import com.mibetro.customerportal.ui.prefs.CustomerGroupsListActivity;
import com.mibetro.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Location jobs P1-P3: changing the current location from the greeting, customer groups from the location list, the best location. */
@RunWith(RobolectricTestRunner.class)
public class LocationsTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the server's record for user 501, which tests read after the app's calls to check
     * the saved preferred location and customer groups.
     */
    private ObjectNode user() {
        return server.getState().users.get(501);
    }

    private static String text(Activity activity, int id) {
        // Returns null when there is no view with this id, so equality checks against constants
        // stay false instead of throwing.
        TextView view = activity.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /** Logs in; the greeting shows the best location once its opening animation has run. */
    private static ActivityController<GreetingActivity> greeting() {
        logIn(USER, PASSWORD, DashboardActivity.class);
        ActivityController<GreetingActivity> controller = nextController(GreetingActivity.class);
        GreetingActivity greeting = controller.get();
        // Each poll advances the main looper 200 ms so the opening animation and the location
        // lookup can progress before the label is checked.
        waitUntil("the best location", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return "Headquarters".equals(text(greeting, R.id.greeting_map_label));
        });
        // Five more seconds of virtual time let the opening animation run out after the label
        // appears, so the tests' clicks are not made mid-animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return controller;
    }

    /** The greeting's map button; with one location on the map the app offers the list. */
    private LocationsListActivity openLocationList(GreetingActivity greeting) {
        // With only one location on the map, the map button opens the list instead, so the next
        // started activity is taken as a LocationsListActivity.
        click(greeting, R.id.greeting_map_btn);
        return next(LocationsListActivity.class);
    }

    /** The texts of each row (the list's header and footer views left out; the instruction is the adapter's first row). */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // Returns an empty list when there is no adapter yet, so polls can begin before the data
        // arrives.
        if (list.getAdapter() == null) return rows;
        // getAdapter on a ListView with headers or footers returns a wrapper that counts them too,
        // so the loop skips them at both ends. For example, with one header, three data rows and
        // no footer the count is 4 and i runs from 1 to 3.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++)
            rows.add(String.join("\n", texts(list.getAdapter().getView(i, null, list))));
        return rows;
    }

    private static void clickRow(ListView list, String title) {
        waitUntil("row " + title, () -> rows(list).stream().anyMatch(r -> r.startsWith(title)));
        // The index found here counts only the rows that rows() returned, which leave the headers
        // out.
        int position = 0;
        while (!rows(list).get(position).startsWith(title)) position++;
        // Adds the header count back to turn that index into the adapter position that
        // performItemClick expects.
        position += list.getHeaderViewsCount();
        allowNextClick();
        // Builds a fresh row view for the position and passes it with id 0 to the list's
        // item-click handling.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        // Runs whatever the item click queued, such as starting the next screen, before the caller
        // looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void p1_searchedLocationConfirmedAsDefaultBecomesTheCurrentOne() {
        // The warehouse has no coordinates, so only one location is on the map and the list opens.
        ((ObjectNode) server.getState().locations.get(11).get("address")).put("latitude", 0.0).put("longitude", 0.0);
        ActivityController<GreetingActivity> greeting = greeting();
        LocationsListActivity list = openLocationList(greeting.get());
        // The greeting is paused and stopped by hand, as it would be behind the list.
        greeting.pause().stop();
        ListView listView = list.findViewById(R.id.base_list);
        String instruction = app().getString(R.string.Location_Instruction_SelectLocation);
        // Three rows means the instruction row plus both online locations; the exact list below
        // also fixes their order and address lines.
        waitUntil("both online locations", () -> rows(listView).size() == 3);
        assertEquals(List.of(instruction, "Headquarters\n1 Main St, Springfield, NY 10001", "Warehouse East\n200 Dock Rd, Springfield, NJ 07001"),
                rows(listView));

        ((EditText) list.findViewById(R.id.filter_by_name_edit_text)).setText("dock");
        allowNextClick();
        // The filter text set above takes effect with this search click.
        list.findViewById(R.id.filter_by_name_search_btn).performClick();
        // Two rows means the instruction row plus the single match for "dock", the warehouse on
        // Dock Rd.
        waitUntil("the search result", () -> rows(listView).size() == 2);
        clickRow(listView, "Warehouse East");

        ChangeLocationConfirmLocationActivity confirm = next(ChangeLocationConfirmLocationActivity.class);
        waitUntil("the chosen location", () -> texts(confirm.findViewById(R.id.confirm_location_current_location)).contains("Warehouse East"));
        ((CheckBox) confirm.findViewById(R.id.confirm_location_use_as_default_checkbox)).setChecked(true);
        // Called directly with the default checkbox checked, so the chosen location is saved as
        // the user's default.
        confirm.onSave();
        waitUntil("the confirmation saved", confirm::isFinishing);
        // Returns to the greeting through restart and start, delivers the results, then resumes,
        // in the order a device would use.
        greeting.restart().start();
        deliverResults();
        greeting.resume();
        // The greeting reloads its best location on the way back: the device's GPS waits for a fix until its time-out.
        waitUntil("the confirmed location on the greeting", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return "Warehouse East".equals(text(greeting.get(), R.id.greeting_map_label));
        });
        // The server now holds preferredLocationId 11, the location chosen in the list.
        assertEquals(11, user().path("preferredLocationId").asInt());
    }

    @Test
    public void p3_aGpsFixPicksTheNearestLocationAndKeepsItAsTheLast() {
        // The device stands next to the warehouse, while the preferred location is the headquarters.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // The position is built by hand with the GPS provider, an accuracy of 10 and the current
        // time, then fed to the LocationManager shadow below.
        fix.setLatitude(40.7360);
        fix.setLongitude(-74.1720);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        logIn(USER, PASSWORD, DashboardActivity.class);
        GreetingActivity greeting = next(GreetingActivity.class);
        waitUntil("the nearest location", () -> {
            // The position is simulated again on every poll, so a listener the greeting registers
            // after an earlier poll still receives it.
            shadowOf((LocationManager) greeting.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return "Warehouse East".equals(text(greeting, R.id.greeting_map_label));
        });
        // The application-wide last work zone now carries server id 11, the location the greeting
        // shows, so the nearest pick is kept beyond the greeting screen.
        assertEquals(11, ((MibetroApplication) app()).getLastWorkZoneManager().getLastWorkZone().getWorkZone().getServerId());
    }

    @Test
    public void p2_customerGroupAddedFromTheLocationList() {
        ((ObjectNode) server.getState().locations.get(11).get("address")).put("latitude", 0.0).put("longitude", 0.0);
        // With the warehouse's coordinates zeroed in the line above, the map button opens the
        // location list.
        click(greeting().get(), R.id.greeting_map_btn);
        ActivityController<LocationsListActivity> list = nextController(LocationsListActivity.class);
        // Three rows means the instruction row plus both locations, so the list has loaded before
        // the add-group button is pressed.
        waitUntil("the list", () -> rows(list.get().findViewById(R.id.base_list)).size() == 3);
        click(list.get(), R.id.add_customer_group_btn);

        // The groups the user is not in yet; the picked one comes back to the list as it returns to the front.
        CustomerGroupsListActivity groups = next(CustomerGroupsListActivity.class);
        // The list is paused and stopped by hand while the groups screen covers it.
        list.pause().stop();
        ListView groupList = groups.findViewById(R.id.base_list);
        // Only groups the user has not joined are offered, so "North Region", which the user
        // already belongs to, must be absent.
        waitUntil("the groups", () -> rows(groupList).contains("Head Office"));
        assertTrue(rows(groupList).contains("South Region"));
        assertFalse(rows(groupList).contains("North Region"));
        clickRow(groupList, "Head Office");
        // Brings the list back so the delivered result, the picked group, reaches it before it
        // resumes.
        list.restart().start();
        deliverResults();
        list.resume();
        // Waits on the server's record, so the check passes only once the app has sent the new
        // group.
        waitUntil("the group added", () -> user().path("customerGroups").size() == 2);
        List<String> titles = new ArrayList<>();
        for (JsonNode group : user().path("customerGroups")) titles.add(group.path("title").asText());
        // The new group comes after the existing "North Region", so the test also fixes the order
        // of the stored groups.
        assertEquals(List.of("North Region", "Head Office"), titles);
    }
}
