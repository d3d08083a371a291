/*
 * Tests two BridgeJS jobs that need system components: adding calendar reminders and choosing
 * images. Those components are replaced by fakes: CalendarProvider, an in-memory SQLite provider
 * registered under the calendar authority; answerPermissions, which answers the permission dialog
 * through ShadowActivity results; and files written by the test that serve as the picked or
 * captured images. Callbacks arrive from another thread, so js(id) polls the bridge log tag until
 * the script for that id shows up.
 */
package com.cocos.game;

import static android.Manifest.permission.READ_CALENDAR;
import static android.Manifest.permission.WRITE_CALENDAR;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.cocos.lib.CocosJavascriptJavaBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class PluginJobsTest {
    private static final String SUCCESS = "window.JsbNativeCall.callBackCallSuccess('%s', '%s')";
    private static final String FAILURE = "window.JsbNativeCall.callBackCallFailure('%s', '%s')";
    /**
     * The intent extra that carries the requested permission names, both in the dialog intent and
     * in its result.
     */
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

    /** Plays the system calendar provider: calendars, events and reminders tables in SQLite. */
    public static class CalendarProvider extends ContentProvider {
        /**
         * Package-visible so row() can query the tables directly.
         */
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // SQLiteDatabase.create(null) opens an in-memory database, so each provider instance
            // starts empty.
            db = SQLiteDatabase.create(null);
            // Columns the bridge writes and queries; the row() assertions read the same names
            // back.
            db.execSQL("CREATE TABLE calendars(_id INTEGER PRIMARY KEY, account_name TEXT, account_type TEXT, calendar_displayName TEXT,"
                    + " visible INTEGER, calendar_access_level INTEGER, sync_events INTEGER, calendar_timezone TEXT, ownerAccount TEXT,"
                    + " canOrganizerRespond INTEGER)");
            db.execSQL("CREATE TABLE events(_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT, description TEXT, dtstart INTEGER,"
                    + " dtend INTEGER, eventTimezone TEXT, sync_data1 TEXT)");
            db.execSQL("CREATE TABLE reminders(_id INTEGER PRIMARY KEY, event_id INTEGER, minutes INTEGER, method INTEGER)");
            return true;
        }

        /**
         * The first path segment names the table. A URI with an id segment, such as events/5,
         * selects that row and ignores the passed selection.
         */
        private String where(Uri uri, String selection) {
            return uri.getPathSegments().size() > 1 ? "_id = " + ContentUris.parseId(uri) : selection;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query(uri.getPathSegments().get(0), projection, where(uri, selection), args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            long id = db.insert(uri.getPathSegments().get(0), null, values);
            // Clearing any query parameters makes the returned URI just table/id, which the bridge
            // can use as an event id.
            return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update(uri.getPathSegments().get(0), values, where(uri, selection), args);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete(uri.getPathSegments().get(0), where(uri, selection), args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /** What JavaScript received for callback id, once the game thread has run. */
    private static String js(String id) throws InterruptedException {
        // Polls up to 1000 times at 10 ms (10 s), idling the main looper each round. The log is
        // never cleared, so callback ids must be unique within a test.
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(CocosJavascriptJavaBridge.TAG)) {
                if (item.msg.contains("('" + id + "'")) {
                    return item.msg;
                }
            }
            Thread.sleep(10);
        }
        // fail throws, so the return statement is never reached.
        fail("no JavaScript callback " + id);
        return null;
    }

    @Test
    public void addReminderAsksForCalendarThenInsertsAndUpdatesOneEvent() throws Exception {
        // Registering the provider under the com.android.calendar authority routes the bridge's
        // calendar URIs to it.
        CalendarProvider calendar = Robolectric.buildContentProvider(CalendarProvider.class).create("com.android.calendar").get();
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        String json = "{\"id\":\"daily\",\"accountName\":\"game\",\"accountType\":\"LOCAL\",\"accountDisplayName\":\"Game\","
                + "\"title\":\"%s\",\"desc\":\"sign in\",\"startMillis\":1000,\"endMillis\":2000,\"beforeMinutes\":10}";

        // READ granted with WRITE denied counts as a refusal, so "deny" fails with the
        // calendar-access message.
        BridgeJS.addReminder(String.format(json, "Daily"), "deny");
        answerPermissions(shadow, PERMISSION_GRANTED, PERMISSION_DENIED);
        assertEquals(String.format(FAILURE, "deny", "The user did not allow calendar access."), js("deny"));

        BridgeJS.addReminder(String.format(json, "Daily"), "add");
        // "add" is still waiting for its dialog, so the second request fails at once with "already
        // active" and starts no dialog.
        BridgeJS.addReminder(String.format(json, "Daily"), "busy");
        assertEquals(String.format(FAILURE, "busy", "Reminder Event is already active"), js("busy"));
        // Permissions are granted on the application before the dialog answer, so checks made
        // after the dialog see them granted.
        shadowOf(activity.getApplication()).grantPermissions(READ_CALENDAR, WRITE_CALENDAR);
        answerPermissions(shadow, PERMISSION_GRANTED, PERMISSION_GRANTED);
        // The success payload is the event's row id, 1.
        assertEquals(String.format(SUCCESS, "add", "1"), js("add"));

        // The same id "daily" updates the existing event instead of inserting one, and since
        // permissions are already held, no dialog starts.
        BridgeJS.addReminder(String.format(json, "Daily gift"), "update");
        assertEquals(String.format(SUCCESS, "update", "1"), js("update"));
        assertNull(shadow.getNextStartedActivityForResult());
        assertEquals("1|1|Daily gift|sign in|1000|2000|daily", row(calendar, "SELECT _id, calendar_id, title, description, dtstart, dtend, sync_data1 FROM events"));
        // group_concat collapses every reminder into one row; "1|10|1" shows a single reminder for
        // event 1 with 10 minutes and method 1, not duplicated by the update.
        assertEquals("1|10|1", row(calendar, "SELECT group_concat(event_id || '|' || minutes || '|' || method, '|') FROM reminders"));
        assertEquals("game|LOCAL|Game|1", row(calendar, "SELECT account_name, account_type, calendar_displayName, visible FROM calendars"));

        // Malformed JSON must produce a failure callback; only the prefix is checked.
        BridgeJS.addReminder("{", "bad");
        assertTrue(js("bad").startsWith("window.JsbNativeCall.callBackCallFailure('bad', "));
    }

    /** Plays the system permission dialog: answers the calendar request it was started with. */
    private static void answerPermissions(ShadowActivity shadow, int... results) {
        // Takes the dialog the bridge started; if none was started, this throws a
        // NullPointerException.
        Intent dialog = shadow.getNextStartedActivityForResult().intent;
        String[] names = dialog.getStringArrayExtra(PERMISSION_NAMES);
        assertArrayEquals(new String[]{READ_CALENDAR, WRITE_CALENDAR}, names);
        // The result carries the names together with one grant result per name, in the same order.
        shadow.receiveResult(dialog, Activity.RESULT_OK, new Intent().putExtra(PERMISSION_NAMES, names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    /**
     * Requires exactly one row and joins its columns with '|'; a NULL column appears as "null".
     */
    private static String row(CalendarProvider calendar, String sql) {
        try (Cursor cursor = calendar.db.rawQuery(sql, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                row.append(i > 0 ? "|" : "").append(cursor.getString(i));
            }
            return row.toString();
        }
    }

    /**
     * Writes a solid-color PNG and closes the stream.
     */
    private static void writeImage(OutputStream out, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** The image JavaScript got as the success value of callback id. */
    private static Bitmap picked(String id) throws Exception {
        String script = js(id);
        String prefix = String.format(SUCCESS, id, "");
        // Dropping the trailing "')" from "('id', '')" leaves the prefix up to the opening quote
        // of the payload; the script text is the assertion message.
        assertTrue(script, script.startsWith(prefix.substring(0, prefix.length() - 2)));
        // The payload between that prefix and the final "')" is a file path, decoded as a bitmap.
        return BitmapFactory.decodeFile(script.substring(prefix.length() - 2, script.length() - 2));
    }

    @Test
    public void choiceImageFromGalleryAndCameraCropsOrPassesTheImage() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        File galleryImage = new File(activity.getFilesDir(), "gallery.png");
        writeImage(new FileOutputStream(galleryImage), 400, 200);
        // Type 1 opens the image picker. With default cropping, the 400x200 gallery image comes
        // back as 128x128.
        BridgeJS.choiceImage("{\"sourceSpecifications\":{\"type\":1}}", "gallery");
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_PICK_IMAGES, pick.getAction());
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(galleryImage)));
        Bitmap cropped = picked("gallery");
        assertEquals(128, cropped.getWidth());
        assertEquals(128, cropped.getHeight());

        // Type 2 opens the camera, and camera 2 sets the front-camera extra. cropDefault false
        // returns the 300x200 capture uncropped.
        BridgeJS.choiceImage("{\"sourceSpecifications\":{\"type\":2,\"camera\":2},\"imageSelectOptions\":{\"cropDefault\":false}}", "camera");
        Intent capture = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertTrue(capture.getBooleanExtra("android.intent.extra.USE_FRONT_CAMERA", false));
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera app writes through the granted descriptor; closing a ParcelFileDescriptor
        // needs java.io opened to Robolectric, so the test leaves it to the collector.
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100,
                new FileOutputStream(activity.getContentResolver().openFileDescriptor(output, "w").getFileDescriptor()));
        // The result intent is null, so the image is read from the EXTRA_OUTPUT URI that the test
        // wrote to.
        shadow.receiveResult(capture, Activity.RESULT_OK, null);
        Bitmap taken = picked("camera");
        assertEquals(300, taken.getWidth());
        assertEquals(200, taken.getHeight());

        BridgeJS.choiceImage("{\"sourceSpecifications\":{\"type\":1}}", "cancel");
        // A cancelled pick returns no data and fails with "Image Path is null".
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(String.format(FAILURE, "cancel", "Image Path is null"), js("cancel"));
    }
}
