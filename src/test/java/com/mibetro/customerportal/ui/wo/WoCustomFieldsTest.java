package com.mibetro.customerportal.ui.wo;

import static com.mibetro.customerportal.ui.wo.WoEditsTest.clickListRow;
import static com.mibetro.customerportal.testing.AppHarness.PASSWORD;
import static com.mibetro.customerportal.testing.AppHarness.USER;
import static com.mibetro.customerportal.testing.AppHarness.allowNextClick;
import static com.mibetro.customerportal.testing.AppHarness.app;
import static com.mibetro.customerportal.testing.AppHarness.click;
import static com.mibetro.customerportal.testing.AppHarness.clickMenu;
import static com.mibetro.customerportal.testing.AppHarness.clickText;
import static com.mibetro.customerportal.testing.AppHarness.deliverResults;
import static com.mibetro.customerportal.testing.AppHarness.dialog;
import static com.mibetro.customerportal.testing.AppHarness.logIn;
import static com.mibetro.customerportal.testing.AppHarness.next;
import static com.mibetro.customerportal.testing.AppHarness.nextController;
import static com.mibetro.customerportal.testing.AppHarness.startServer;
import static com.mibetro.customerportal.testing.AppHarness.texts;
import static com.mibetro.customerportal.testing.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.DashboardActivity;
import com.mibetro.customerportal.ui.customfields.EditCustomFieldsActivity;
import com.mibetro.customerportal.ui.customfields.OnlinePickListCustomFieldActivity;
import com.mibetro.customerportal.ui.customfields.PickListCustomFieldActivity;
import com.mibetro.stubserver.StubServer;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * W11: the work order's custom fields edited from the timeline's details (pick list, online pick
 * list, number, date and time through their dialogs) are saved on the stand-in and shown by the refreshed
 * timeline; the server's pick-list rule refuses a value it no longer offers; a URL field opens
 * only after confirmation.
 */
@RunWith(RobolectricTestRunner.class)
public class WoCustomFieldsTest {
    private StubServer server;
    private WoTimelineActivity timeline;
    private ActivityController<EditCustomFieldsActivity> editController;

    @Before
    public void setUp() throws Exception {
        server = startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void w11_editedCustomFieldsAreSavedAndShownOnTheTimeline() {
        EditCustomFieldsActivity edit = openEditor();
        // Cost center: a text field with a pick list.
        pick(edit, "Maintenance", PickListCustomFieldActivity.class, "Facilities");
        // Floor: an online pick list whose values the server lists (searched as the user types).
        pick(edit, "Floor", OnlinePickListCustomFieldActivity.class, "Ground floor");
        // Units affected: a number field (the only text input here).
        ((EditText) edit.findViewById(R.id.custom_field_single_line_text_input)).setText("3");
        clickMenu(edit, R.string.Cmn_Btn_Save);

        waitUntil("the refreshed custom fields", () -> {
            deliverResults();
            return texts(timeline.findViewById(R.id.wo_time_line_section_details_cf_container)).containsAll(
                    java.util.Arrays.asList("Facilities", "Ground floor", "3"));
        });
        assertEquals("Facilities", value(31));
        assertEquals("3", value(32));
        assertEquals("Ground floor", value(33));
    }

    @Test
    public void aPickListValueTheServerNoLongerOffersIsRefused() {
        EditCustomFieldsActivity edit = openEditor();
        pick(edit, "Maintenance", PickListCustomFieldActivity.class, "Facilities");
        // Meanwhile the cost center list loses the picked item on the server.
        synchronized (server.getState()) {
            ArrayNode items = (ArrayNode) customField(31).path("description").path("dropDownItems");
            items.remove(1);
        }
        clickMenu(edit, R.string.Cmn_Btn_Save);
        waitUntil("the server's refusal", () -> dialog() != null && texts(dialog().getWindow().getDecorView()).toString().contains("Invalid value for Cost center"));
        assertEquals("Maintenance", value(31));
    }

    @Test
    public void dateAndTimeFieldsAreSetInTheirDialogsAndSavedInTheServersFormat() throws Exception {
        synchronized (server.getState()) {
            ArrayNode fields = (ArrayNode) server.getState().workOrders.get(1001).path("customFields");
            fields.add(StubServer.JSON.readTree("{\"id\": 35, \"displayableName\": \"Due date\", \"description\": {\"title\": \"Due date\","
                    + " \"typeId\": 6, \"typeName\": \"Date\", \"dropDownItems\": null}, \"value\": {\"id\": 5, \"dbValue\": \"\", \"concurrencyId\": 1}}"));
            fields.add(StubServer.JSON.readTree("{\"id\": 36, \"displayableName\": \"Arrival\", \"description\": {\"title\": \"Arrival\","
                    + " \"typeId\": 7, \"typeName\": \"Time\", \"dropDownItems\": null}, \"value\": {\"id\": 6, \"dbValue\": \"\", \"concurrencyId\": 1}}"));
        }
        EditCustomFieldsActivity edit = openEditor();
        DialogFragment date = openPicker(edit, "Due date");
        ((DatePickerDialog) date).onDayOfMonthSelected(2027, 0, 15);
        confirmPicker(edit, date, "Due date");
        // The time dialog opens on the current time, which OK keeps.
        confirmPicker(edit, openPicker(edit, "Arrival"), "Arrival");
        clickMenu(edit, R.string.Cmn_Btn_Save);
        waitUntil("the saved date", () -> "1/15/2027".equals(value(35)));
        assertTrue(value(36), value(36).matches("\\d{1,2}:\\d{2} [AP]M"));
    }

    /** Taps the edit button of the date or time field and returns the picker dialog it shows. */
    private static DialogFragment openPicker(EditCustomFieldsActivity edit, String fieldText) {
        allowNextClick();
        field(edit, fieldText).findViewById(R.id.custom_field_date_time_edit).performClick();
        DialogFragment[] picker = {null};
        waitUntil("the picker", () -> {
            for (Fragment f : edit.getSupportFragmentManager().getFragments()) {
                if ((f instanceof DatePickerDialog || f instanceof TimePickerDialog) && ((DialogFragment) f).getDialog() != null) picker[0] = (DialogFragment) f;
            }
            return picker[0] != null;
        });
        return picker[0];
    }

    /** Presses the picker's OK and waits for the field's row to show a value. */
    private static void confirmPicker(EditCustomFieldsActivity edit, DialogFragment picker, String fieldText) {
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        waitUntil("the value of " + fieldText, () -> field(edit, fieldText).findViewById(R.id.custom_field_date_time_clear).isShown());
    }

    @Test
    public void aUrlFieldOpensInTheBrowserOnlyAfterConfirmation() {
        EditCustomFieldsActivity edit = openEditor();
        allowNextClick();
        field(edit, "Manual").findViewById(R.id.custom_field_url_value).performClick();
        String open = app().getString(R.string.Cmn_Btn_Open);
        waitUntil("the confirmation", () -> dialog() != null && texts(dialog().getWindow().getDecorView()).contains(open));
        assertNull(browserIntent(edit));
        clickText(dialog().getWindow().getDecorView(), open);
        assertEquals("https://example.com/manual", browserIntent(edit).getDataString());
    }

    /** The next view intent the screen started, if any (other starts are passed over). */
    private static Intent browserIntent(Activity screen) {
        for (Intent started; (started = shadowOf(screen).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(started.getAction())) return started;
        }
        return null;
    }

    /** Logs in, opens the timeline of 1001 and its custom-field editor from the details. */
    private EditCustomFieldsActivity openEditor() {
        DashboardActivity dashboard = logIn(USER, PASSWORD, DashboardActivity.class);
        WoTimelineActivity.show(dashboard, 1001, true);
        timeline = next(WoTimelineActivity.class);
        waitUntil("the timeline's custom fields", () -> timeline.findViewById(R.id.wo_time_line_section_details_cf_container) != null
                && texts(timeline.findViewById(R.id.wo_time_line_section_details_cf_container)).contains("Maintenance"));
        click(timeline, R.id.wo_time_line_section_details_cf_edit);
        editController = nextController(EditCustomFieldsActivity.class);
        return editController.get();
    }

    /** The editor's view of the field showing the text. */
    private static View field(EditCustomFieldsActivity edit, String text) {
        ViewGroup container = edit.findViewById(R.id.custom_fields_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (texts(container.getChildAt(i)).contains(text)) return container.getChildAt(i);
        }
        throw new AssertionError("no field shows " + text + " in " + texts(container));
    }

    /** Taps the field, picks the row in the list screen it opens, and comes back to the editor as the system would. */
    private void pick(EditCustomFieldsActivity edit, String fieldText, Class<? extends Activity> listScreen, String row) {
        clickText(field(edit, fieldText), fieldText);
        Activity list = next(listScreen);
        editController.pause();
        clickListRow(list, row);
        waitUntil("the pick", list::isFinishing);
        deliverResults();
        editController.resume();
        waitUntil("the picked value", () -> texts(edit.findViewById(R.id.custom_fields_container)).contains(row));
    }

    private JsonNode customField(int id) {
        for (JsonNode f : server.getState().workOrders.get(1001).path("customFields")) if (f.path("id").asInt() == id) return f;
        throw new AssertionError("no custom field " + id);
    }

    private String value(int id) {
        synchronized (server.getState()) {
            return customField(id).path("value").path("dbValue").asText();
        }
    }
}
