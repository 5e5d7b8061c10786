/*
 * Checks that objects written through ParcelAdapter read back intact after a real marshalled
 * Parcel. roundTrip writes with one adapter, turns the parcel into bytes, loads them into a fresh
 * parcel and reads with a second adapter, so nothing can pass by object reference. The calendar
 * and login tests build their values and then compare observable behaviour after that trip. The
 * list test instead writes a sequence of null, empty and populated values into one parcel and
 * reads them back in the same order, because each read consumes the next value written.
 */
package com.mibetro.common.serialization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.util.Pair;

import com.mibetro.common.jcservice.Credentials;
import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.mibetro.customerportal.ui.login.LoginContext;
import com.mibetro.customerportal.ui.login.LoginMethod;
import com.mibetro.customerportal.workzone.BusinessCalendar;
import com.mibetro.customerportal.workzone.BusinessHours;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/** Issue 3: MibetroParcelables written with ParcelAdapter come back whole from a real, marshalled Parcel. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ParcelAdapterRoundTripTest {
    /**
     * All calendars here use UTC, so a day's midnight in millis does not depend on the machine's
     * default zone; the hour offsets asserted for the open span rely on that.
     */
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    /** Writes with one adapter, marshalls to bytes, reads with another and checks nothing is left over. */
    static <T extends MibetroParcelable> T roundTrip(T value) {
        Parcel out = Parcel.obtain();
        new ParcelAdapter(out).writeMibetroParcelable(value);
        // Marshalling to bytes and unmarshalling into a new Parcel means the read sees only the
        // serialized data, not anything still held by the writing parcel.
        byte[] bytes = out.marshall();
        out.recycle();
        Parcel in = Parcel.obtain();
        in.unmarshall(bytes, 0, bytes.length);
        // The read must start at offset zero, so the position is set explicitly instead of relying
        // on where unmarshall left it.
        in.setDataPosition(0);
        T read = new ParcelAdapter(in).readMibetroParcelable();
        // Equal size and position means the reader consumed exactly what the writer produced; a
        // field written but never read, or an extra read, would leave the two apart.
        assertEquals("parcel fully consumed", in.dataSize(), in.dataPosition());
        in.recycle();
        return read;
    }

    private static Calendar utcDay(int year, int month, int day) {
        Calendar c = Calendar.getInstance(UTC);
        // clear() drops the current time fields, so after set() the calendar stands at midnight of
        // that day with zero hours, minutes and millis.
        c.clear();
        c.set(year, month, day);
        return c;
    }

    private static BusinessHours hours(int dayId, boolean closed) {
        BusinessHours h = new BusinessHours();
        // The hours go through the same JSON update path used for server data, so the parsed day
        // id, the 08:00 to 17:00 span and the closed flag are what get parcelled.
        h.updateFromJson(new JsonNodeParser("{\"dayId\":" + dayId + ",\"startTime\":\"08:00:00\","
                + "\"endTime\":\"17:00:00\",\"closed\":" + closed + "}"));
        return h;
    }

    @Test
    public void businessCalendarKeepsItsHoursMapHolidayListAndBlackoutRanges() {
        // Only Sunday, Monday and Tuesday are in the map; Sunday is marked closed and the other
        // two open.
        HashMap<Integer, BusinessHours> week = new HashMap<>();
        week.put(Calendar.SUNDAY, hours(Calendar.SUNDAY, true));
        week.put(Calendar.MONDAY, hours(Calendar.MONDAY, false));
        week.put(Calendar.TUESDAY, hours(Calendar.TUESDAY, false));
        List<Long> holidays = Collections.singletonList(utcDay(2024, Calendar.JANUARY, 9).getTimeInMillis());
        List<BusinessCalendar.DateRange> blackouts = Collections.singletonList(new BusinessCalendar.DateRange(
                utcDay(2024, Calendar.JANUARY, 15).getTimeInMillis(), utcDay(2024, Calendar.JANUARY, 16).getTimeInMillis()));

        // The constructed calendar is only used through the round trip, so every assertion below
        // is on the copy read back.
        BusinessCalendar read = roundTrip(new BusinessCalendar(week, holidays, blackouts));

        // The asserted days are a Sunday (closed in the week map), a Monday and a Tuesday (open),
        // the listed holiday, and both ends of the blackout range; both ends reading as closed
        // shows the range still counts inclusively after the trip.
        assertTrue("closed weekday", read.isClosed(utcDay(2024, Calendar.JANUARY, 7)));
        assertFalse("open weekday", read.isClosed(utcDay(2024, Calendar.JANUARY, 8)));
        assertTrue("holiday", read.isClosed(utcDay(2024, Calendar.JANUARY, 9)));
        assertFalse("open Tuesday", read.isClosed(utcDay(2024, Calendar.JANUARY, 2)));
        assertTrue("blackout start", read.isClosed(utcDay(2024, Calendar.JANUARY, 15)));
        assertTrue("blackout end", read.isClosed(utcDay(2024, Calendar.JANUARY, 16)));
        Calendar monday = utcDay(2024, Calendar.JANUARY, 8);
        Pair<Long, Long> open = read.getBusinessHours(monday, 15);
        // With UTC midnight as the base, the span comes back as base plus 8 × 3,600,000 ms and
        // base plus 17 × 3,600,000 ms, matching the 08:00 and 17:00 strings.
        assertEquals(monday.getTimeInMillis() + 8 * 3600_000L, (long) open.first);
        assertEquals(monday.getTimeInMillis() + 17 * 3600_000L, (long) open.second);
    }

    @Test
    public void loginContextKeepsNestedCredentialsAndItsNullParts() {
        // The company name is put into the private preferences before the LoginContext is built
        // from them, and the read-back context is expected to report that same name.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("login", 0);
        prefs.edit().putString("companyName", "Acme").commit();
        LoginContext login = new LoginContext(prefs);
        login.setLoginMethod(LoginMethod.CREDENTIALS);
        login.setCredentials(new Credentials("ann", "s3cret"));

        LoginContext read = roundTrip(login);

        // Re-login data and both credential fields come back, while the parts never set stay null
        // rather than turning into empty objects.
        assertTrue(read.hasDataForReLogin());
        assertEquals("Acme", read.getCompanyName());
        assertEquals("ann", read.getCredentials().getUsername());
        assertEquals("s3cret", read.getCredentials().getPassword());
        assertNull(read.getCompanyInfo());
        assertNull(read.getTagLookupResult());
        assertNull(read.getSsoLoginToken());
    }

    @Test
    public void listsKeepNullEmptyAndNullElementsApart() {
        // Everything goes into one parcel without marshalling; reads must follow the exact write
        // order because each reader call takes the next value.
        Parcel parcel = Parcel.obtain();
        ParcelWriter w = new ParcelAdapter(parcel);
        // Null, an empty list and a list whose second element is null are written separately, so
        // the reader has to keep each case distinct.
        w.writeTypedList(null);
        w.writeTypedList(new ArrayList<BusinessCalendar.DateRange>());
        w.writeTypedList(Arrays.asList(new BusinessCalendar.DateRange(1, 2), null));
        w.writeSerializableList(null);
        w.writeSerializableList(Arrays.asList(5L, null, 7L));
        // A null parcelable and a trailing string close the sequence; reading the string back
        // intact proves every earlier null or empty case used the same amount of data on both
        // sides.
        w.writeMibetroParcelable(null);
        w.writeString("end");
        parcel.setDataPosition(0);

        ParcelReader r = new ParcelAdapter(parcel);
        assertNull(r.readTypedList());
        assertTrue(r.readTypedList().isEmpty());
        List<BusinessCalendar.DateRange> ranges = r.readTypedList();
        assertEquals(2, ranges.size());
        assertEquals(2, ranges.get(0).getEndDate());
        assertNull(ranges.get(1));
        // A null serializable list reads back as null, and the list with a null in the middle
        // keeps its size of three and the null at index 1.
        assertNull(r.readSerializableList());
        assertEquals(Arrays.asList(5L, null, 7L), r.readSerializableList());
        assertNull(r.readMibetroParcelable());
        assertEquals("end", r.readString());
        parcel.recycle();
    }
}
