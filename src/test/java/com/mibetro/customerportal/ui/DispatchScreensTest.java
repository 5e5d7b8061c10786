/*
 * Tests screens that are opened only through their own static show or start methods, each against
 * a stub server started per test. Most tests log in to the dashboard first and open the screen
 * from there. A few helpers are shared. priorityPicker builds the priority picker intent,
 * unwrapped reads an intent's extras back from the big-state store, pick waits for a row with a
 * given text and clicks it, and rows collects every row's texts. Two nested list models,
 * GroupPicker and RequestPicker, drive the model-based list screens. Each returns its pick as a
 * "picked" extra on an OK result.
 */
package com.mibetro.customerportal.ui;

import static com.mibetro.customerportal.testing.AppHarness.PASSWORD;
import static com.mibetro.customerportal.testing.AppHarness.USER;
import static com.mibetro.customerportal.testing.AppHarness.allowNextClick;
import static com.mibetro.customerportal.testing.AppHarness.app;
import static com.mibetro.customerportal.testing.AppHarness.clickMenu;
import static com.mibetro.customerportal.testing.AppHarness.clickText;
import static com.mibetro.customerportal.testing.AppHarness.logIn;
import static com.mibetro.customerportal.testing.AppHarness.next;
import static com.mibetro.customerportal.testing.AppHarness.nextStarted;
import static com.mibetro.customerportal.testing.AppHarness.startServer;
import static com.mibetro.customerportal.testing.AppHarness.texts;
import static com.mibetro.customerportal.testing.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.activities.WizardDispatchActivity;
import com.mibetro.common.ui.activities.lists.OnlineListWithModelActivity;
import com.mibetro.common.ui.activities.lists.OnlineListWithModelFiltersActivity;
import com.mibetro.common.ui.activities.lists.OnlineSelectionListModel;
import com.mibetro.common.ui.activities.lists.SimpleOnlineSelectionListModel;
import com.mibetro.common.ui.LayoutInflaterWrapper;
import com.mibetro.common.ui.controls.DefaultFieldLayout;
import com.mibetro.common.ui.controls.FieldFactory;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.MibetroActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.list.OnlineListDataHolder;
import com.mibetro.common.ui.datasources.list.SearchOnlineListDataSource;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.common.ui.activities.edit.ViewLongTextActivity;
import com.mibetro.common.ui.datasources.filters.CommonOnlineFiltersFactory;
import com.mibetro.common.ui.datasources.filters.filters.StaticDataFilterModel;
import com.mibetro.common.ui.delegatedactions.ActivityIntentWrapper;
import com.mibetro.common.ui.filters.StaticDataFilterActivity;
import com.mibetro.common.ui.filters.UIFilterByStaticData;
import com.mibetro.common.utils.IdAndName;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.staticdata.Priority;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.login.LoginStep1Activity;
import com.mibetro.customerportal.ui.prefs.CustomerGroup;
import com.mibetro.customerportal.ui.prefs.CustomerGroupsListActivity;
import com.mibetro.customerportal.ui.wo.WoListActivity;
import com.mibetro.customerportal.ui.wo.WoListItem;
import com.mibetro.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The screens only their own show/start methods (or the system) open: each opens on its intent and does its job. */
@RunWith(RobolectricTestRunner.class)
public class DispatchScreensTest {
    /**
     * Set in setUp for each test and stopped in tearDown.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The picker of priorities (static data) as a priority filter's editor builds it. */
    @SuppressWarnings("unchecked")
    private static Intent priorityPicker(Activity caller) {
        // The factory's return type is general, hence the unchecked cast. The filter shows "All"
        // when nothing is chosen and filters on the "priorityId" field.
        UIFilterByStaticData<Priority> filter = (UIFilterByStaticData<Priority>) CommonOnlineFiltersFactory.createStaticDataFilter(
                LS.fromResId(R.string.Cmn_Value_All), "priorityId", new StaticDataFilterModel<>(Priority.class)).createUIFilter();
        // The editor gets its own model over Priority. It builds the picker's intent from the
        // filter and the calling activity.
        return new UIFilterByStaticData.StaticDataEditor<>(new StaticDataFilterModel<>(Priority.class)).createEditIntent(filter, caller);
    }

    /** The app keeps the extras of the intents its screens pass in its big-state store; this reads them back as the receiver does. */
    private static Intent unwrapped(Intent intent) {
        // Extras passed between screens are kept in the app's big-state storage. Reading them
        // straight from the intent would miss them.
        return new IntentHelper.UnwrapIntentCachingHelper().getUnwrapped(intent, ((MibetroContext) app()).getBigStateStorage());
    }

    /** Picks the row showing the text on a list screen. */
    private static void pick(Activity list, String text) {
        // Every list screen tested here uses the shared base_list view.
        ListView listView = list.findViewById(R.id.base_list);
        // A one-element array, because the lambda cannot assign a local. It stays -1 until a row
        // matches.
        int[] at = {-1};
        // Polls until some row shows the text, so rows that load after the screen opens are still
        // found.
        waitUntil("the row '" + text + "'", () -> {
            for (int i = 0; i < listView.getAdapter().getCount(); i++) {
                // Each row view is built fresh, with no view to reuse. contains matches a whole
                // text, so "High" does not match a longer label.
                if (texts(listView.getAdapter().getView(i, null, listView)).contains(text)) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        });
        // Called once before each item click the test makes.
        allowNextClick();
        // The click goes through the ListView with the matched position and an id of 0.
        listView.performItemClick(listView.getAdapter().getView(at[0], null, listView), at[0], 0);
        // Runs the main looper's queued work so the click's effects, such as finishing the screen,
        // happen before pick returns.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void launchDispatchGoesHomeWhenLoggedIn() {
        // Logged in first, so the launcher is expected to open the dashboard rather than login.
        logIn(USER, PASSWORD, DashboardActivity.class);
        Robolectric.buildActivity(LaunchDispatchActivity.class, new Intent(app(), LaunchDispatchActivity.class)).setup();
        next(DashboardActivity.class);
    }

    @Test
    public void launchDispatchGoesToLoginFirstWhenLoggedOut() {
        Robolectric.buildActivity(LaunchDispatchActivity.class, new Intent(app(), LaunchDispatchActivity.class)).setup();
        // With no session, the launcher's first step must be the login screen.
        nextStarted(LoginStep1Activity.class);
    }

    @Test
    public void viewLongTextShowsTheTitleAndText() {
        DashboardActivity home = logIn(USER, PASSWORD, DashboardActivity.class);
        // The text holds a newline. The check below expects it back intact in a single text.
        ViewLongTextActivity.show(home, LS.fromString("Special instructions"), "Ring twice.\nThe dog is friendly.");
        ViewLongTextActivity screen = next(ViewLongTextActivity.class);
        assertTrue(texts(screen.getWindow().getDecorView()).contains("Ring twice.\nThe dog is friendly."));
        assertEquals("Special instructions", screen.getTitle().toString());
    }

    @Test
    public void staticDataPickerReturnsThePickedEntry() {
        DashboardActivity home = logIn(USER, PASSWORD, DashboardActivity.class);
        // Request code 7 only marks the call. The result is read from the picker's shadow, not
        // delivered to the dashboard.
        home.startActivityForResult(priorityPicker(home), 7);
        StaticDataFilterActivity<?> picker = next(StaticDataFilterActivity.class);
        // The "High" row is expected to carry priority id 2.
        pick(picker, "High");
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result intent's extras also go through the big-state store, so they are unwrapped
        // before reading the picked entry.
        IdAndName picked = IntentHelper.getParcelableExtra(unwrapped(shadowOf(picker).getResultIntent()), StaticDataFilterActivity.INTENT_STATIC_DATA);
        assertEquals(2, picked.getId());
    }

    @Test
    public void wizardDispatchHandsThePickToTheResultScreen() {
        DashboardActivity home = logIn(USER, PASSWORD, DashboardActivity.class);
        Intent result = new Intent(app(), ViewLongTextActivity.class);
        // The result screen's title and text travel in a TextConfig under the "viewTextConfig"
        // extra.
        IntentHelper.putExtra(result, "viewTextConfig",
                new ViewLongTextActivity.TextConfig.Builder().setTitle(LS.fromString("Priority")).setText("Chosen").build());
        // The wizard is given the picker (request 7) and then the result screen (-1). The picker
        // opens first, and its pick must reach the result screen.
        WizardDispatchActivity.startWizard(home, new ActivityIntentWrapper(priorityPicker(home), 7), new ActivityIntentWrapper(result, -1));
        WizardDispatchActivity dispatch = next(WizardDispatchActivity.class);
        StaticDataFilterActivity<?> picker = next(StaticDataFilterActivity.class);
        pick(picker, "High");
        Intent shown = nextStarted(ViewLongTextActivity.class);
        // The picker's result extra is expected on the result screen's intent, under the picker's
        // own key.
        IdAndName picked = IntentHelper.getParcelableExtra(unwrapped(shown), StaticDataFilterActivity.INTENT_STATIC_DATA);
        assertEquals(2, picked.getId());
        // Checks the dispatcher finished once the result screen was started.
        assertTrue("the dispatcher is done once the result screen opens", dispatch.isFinishing());
    }

    /** A selection of customer groups (GetAvailableCustomerGroups) through the app's model-driven list screens. */
    public static class GroupPicker extends SimpleOnlineSelectionListModel<CustomerGroup> {
        /**
         * Builds the model back from a ParcelReader, next to the constructor the test calls.
         */
        public GroupPicker(ParcelReader reader) {
            super(reader);
        }

        /**
         * The first text is the list's title and the second the filter screen's; INLINE keeps the
         * filters on the list itself.
         */
        public GroupPicker(UIFiltersPosition position) {
            super(position, LS.fromString("Customer groups"), LS.fromString("Find a customer group"));
        }

        @Override
        public SearchOnlineListDataSource<CustomerGroup, ? extends OnlineListDataHolder<CustomerGroup>> createDataSource() {
            // Rows come from the customer groups screen's own data source, built here from an
            // empty Intent.
            return new CustomerGroupsListActivity.DataSource(new Intent());
        }

        @Override
        public DelegatedUIAction<BaseActivity> handleClickInTask(CustomerGroup group, DataSourceLoadingContext context, boolean autoSelection) {
            // The group's displayable name is resolved to a plain string through the loading
            // context.
            String name = context.getString(group.getDisplayableName());
            // The returned action runs on the list screen and finishes it with OK, carrying the
            // group's name.
            return activity -> activity.finishWithOK(new Intent().putExtra("picked", name));
        }
    }

    @Test
    public void modelListShowsTheModelsRowsAndReturnsThePick() {
        DashboardActivity home = logIn(USER, PASSWORD, DashboardActivity.class);
        // The first screen of an INLINE model is expected to be the list itself, titled with the
        // model's first text.
        new GroupPicker(OnlineSelectionListModel.UIFiltersPosition.INLINE).showFirstActivity(home);
        OnlineListWithModelActivity<?, ?> list = next(OnlineListWithModelActivity.class);
        assertEquals("Customer groups", list.getTitle().toString());
        // jdoe already belongs to North Region: the two others are offered.
        pick(list, "Head Office");
        // The pick is handled in a task before the action finishes the list, so the test waits for
        // it.
        waitUntil("the pick", list::isFinishing);
        // The result's "picked" extra must be the clicked group's name.
        assertEquals("Head Office", unwrapped(shadowOf(list).getResultIntent()).getStringExtra("picked"));
    }

    /** A pick among the requests (GetWoList) whose filter screen comes first, over the request list's own filters. */
    public static class RequestPicker extends OnlineSelectionListModel<WoListItem, WoListActivity.DataHolder> {
        public RequestPicker(ParcelReader reader) {
            super(reader);
        }

        public RequestPicker() {
            // BEFORE_LIST puts the filter screen, titled "Find requests", ahead of the list.
            super(UIFiltersPosition.BEFORE_LIST, LS.fromString("Requests"), LS.fromString("Find requests"));
        }

        @Override
        public SearchOnlineListDataSource<WoListItem, ? extends WoListActivity.DataHolder> createDataSource() {
            // Rows come from the request list's data source, built on the app object.
            return new WoListActivity.DataSource((MibetroContext) app());
        }

        @Override
        public View createItemView(Context context, LayoutInflaterWrapper inflaterWrapper) {
            // Each row is a label-only field. fillItemView sets its label to the request's number.
            return FieldFactory.getLabelOnlyField(context);
        }

        @Override
        public void fillItemView(View view, WoListItem item, MibetroActivity activity) {
            ((DefaultFieldLayout) view).setLabel(LS.fromString(item.getWoNumber()));
        }

        @Override
        public DelegatedUIAction<BaseActivity> handleClickInTask(WoListItem item, DataSourceLoadingContext context, boolean autoSelection) {
            // Finishes with the request number as the pick.
            return activity -> activity.finishWithOK(new Intent().putExtra("picked", item.getWoNumber()));
        }
    }

    @Test
    public void modelFilterScreenComesFirstAndOpensTheFilteredList() {
        DashboardActivity home = logIn(USER, PASSWORD, DashboardActivity.class);
        new RequestPicker().showFirstActivity(home);
        // With filters before the list, the filter screen opens first, titled with the model's
        // second text.
        OnlineListWithModelFiltersActivity filters = next(OnlineListWithModelFiltersActivity.class);
        assertEquals("Find requests", filters.getTitle().toString());
        // Chooses the Open status among the filters by its shown text.
        clickText(filters.findViewById(R.id.online_list_filters_container), app().getString(R.string.Enum_WoStatusOrType_Open));
        // Save applies the filters and opens the list.
        clickMenu(filters, R.string.Cmn_Btn_Save);
        // Two open requests (1001, 1004): no auto-selection, the list opens on them; 1002 is done.
        OnlineListWithModelActivity<?, ?> list = next(OnlineListWithModelActivity.class);
        ListView listView = list.findViewById(R.id.base_list);
        // Both open requests must appear; polled because the rows may arrive after the list opens.
        waitUntil("the open requests", () -> rows(listView).contains("1001") && rows(listView).contains("1004"));
        // Request 1002 is done, so the Open filter must leave it out.
        assertFalse(rows(listView).contains("1002"));
    }

    /** The texts of all the rows of a list screen. */
    private static List<String> rows(ListView listView) {
        // Texts from all rows are merged into one list; contains then asks whether any row shows a
        // text.
        List<String> all = new ArrayList<>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            all.addAll(texts(listView.getAdapter().getView(i, null, listView)));
        }
        // Empty while the adapter has no rows yet, which keeps the polling above waiting.
        return all;
    }
}
