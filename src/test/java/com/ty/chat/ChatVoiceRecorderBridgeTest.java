/*
 * Sends voice-recorder requests as the game's script does, as chat_voice_recorder_request events
 * on JsbBridgeWrapper. Each answer is read from the chat_voice_recorder_response entries logged
 * under JsbBridgeWrapper.TAG, matched by requestId. ShadowMicrophone replaces MediaRecorder: it
 * exposes the output file so the test can write "sound" into it, and it can make start fail. The
 * tests cover permission, start, stop, cancel, cleanup and request errors, and check that the
 * recorder is released after a failed start or after the activity is recreated.
 */
package com.ty.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;

import com.cocos.game.AppActivity;
import com.cocos.lib.JsbBridgeWrapper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChatVoiceRecorderBridgeTest.ShadowMicrophone.class)
public class ChatVoiceRecorderBridgeTest {
    /**
     * The activity that askPermission works on. Each test sets it before asking, and the second
     * test replaces it after recreating the activity.
     */
    private AppActivity activity;

    /** Runs the main looper until the recorder's background thread has produced a value. */
    private static <T> T await(Callable<T> value) throws Exception {
        // 2000 tries at least 5 ms apart give the background thread over ten seconds before the
        // test fails.
        for (int tries = 0; tries < 2000; tries++) {
            ShadowLooper.idleMainLooper();
            T found = value.call();
            if (found != null) {
                return found;
            }
            Thread.sleep(5);
        }
        throw new AssertionError("no answer in 2000 tries, 5 ms apart");
    }

    private static void request(String payload) {
        JsbBridgeWrapper.getInstance().dispatchScriptEvent("chat_voice_recorder_request", payload);
    }

    /** The script's request and the response the script received for its id. */
    private static JSONObject ask(String requestId, String payload) throws Exception {
        request(payload);
        return awaitResponse(requestId);
    }

    private static JSONObject awaitResponse(String requestId) throws Exception {
        return await(() -> {
            // Scans every response logged so far and returns the first whose requestId matches,
            // skipping older answers. optString gives "" when a response has no requestId, which
            // is how the invalid request asked with "" is still matched.
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(JsbBridgeWrapper.TAG)) {
                String prefix = "chat_voice_recorder_response ";
                if (item.msg.startsWith(prefix)) {
                    JSONObject response = new JSONObject(item.msg.substring(prefix.length()));
                    if (response.optString("requestId").equals(requestId)) {
                        return response;
                    }
                }
            }
            return null;
        });
    }

    private JSONObject ask(String requestId, String action, String extra) throws Exception {
        // extra is appended raw after the action, so it must start with a comma, as in
        // ",\"localPath\":\"...\"". Pass "" when there is none.
        return ask(requestId, "{\"requestId\":\"" + requestId + "\",\"action\":\"" + action + "\"" + extra + "}");
    }

    /** The system's permission dialog answers the request with result, as a phone would. */
    private JSONObject askPermission(String requestId, int result) throws Exception {
        // Robolectric surfaces the permission request as a started activity whose intent lists the
        // requested names. Awaiting it also waits until the bridge has actually asked.
        request("{\"requestId\":\"" + requestId + "\",\"action\":\"permission\"}");
        Intent dialog = await(() -> shadowOf(activity).getNextStartedActivity());
        String[] names = dialog.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertEquals(Manifest.permission.RECORD_AUDIO, names[0]);
        // Only a grant on the application shadow makes later permission checks pass. After a
        // denial nothing is granted, so the next start still fails.
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(activity.getApplication()).grantPermissions(names);
        }
        // The result intent carries the names and their results in matching order, as the system
        // dialog returns them.
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, new Intent()
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
        return awaitResponse(requestId);
    }

    /** The microphone: remembers where the recorder writes, so the test can speak into it. */
    @Implements(MediaRecorder.class)
    public static class ShadowMicrophone extends ShadowMediaRecorder {
        /**
         * The path the last recorder was told to write to; speak writes there.
         */
        static String outputPath;
        /**
         * The recorder that most recently got an output file, so its state can be read after a
         * failed start.
         */
        static ShadowMicrophone last;
        /**
         * Static, so a test that sets it must clear it before it expects start to succeed.
         */
        static boolean busy;

        @Implementation
        @Override
        protected void setOutputFile(String path) {
            super.setOutputFile(path);
            outputPath = path;
            last = this;
        }

        /** Another app holding the microphone makes start fail, as a phone's recorder does. */
        @Implementation
        @Override
        protected void start() {
            if (busy) {
                throw new IllegalStateException("microphone busy");
            }
            super.start();
        }
    }

    private static File speak(String sound) throws Exception {
        // Writes the UTF-8 bytes of sound where the recorder is writing. "voice" is 5 bytes, the
        // fileSize that stop must report.
        File file = new File(ShadowMicrophone.outputPath);
        Files.write(file.toPath(), sound.getBytes("UTF-8"));
        return file;
    }

    @Test
    public void voiceRecorderAnswersPermissionRecordingAndErrors() throws Exception {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        assertEquals("denied", askPermission("p1", PackageManager.PERMISSION_DENIED).getString("status"));
        assertEquals("microphone permission denied", ask("s0", "start", "").getString("error"));
        assertEquals("granted", askPermission("p2", PackageManager.PERMISSION_GRANTED).getString("status"));

        assertTrue(ask("s1", "start", "").getBoolean("ok"));
        File recording = speak("voice");
        // The 1500 ms moved on the shadow clock between start and stop is the durationMs that stop
        // must report.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        JSONObject result = ask("s2", "stop", "").getJSONObject("result");
        assertEquals(recording.getAbsolutePath(), result.getString("localPath"));
        assertEquals(5, result.getLong("fileSize"));
        assertEquals(1500, result.getLong("durationMs"));

        assertEquals("voice recording is not active", ask("s3", "stop", "").getString("error"));
        assertEquals("unsupported voice action", ask("u1", "rewind", "").getString("error"));
        // The malformed payload has no readable requestId, so its error is matched through the
        // empty id.
        assertEquals("invalid voice request", ask("", "{not json").getString("error"));

        // A file in the files directory must be refused and kept. The recording, in contrast, is
        // accepted by cleanup and deleted.
        File outside = new File(activity.getFilesDir(), "voice.m4a");
        Files.write(outside.toPath(), new byte[]{1});
        JSONObject refused = ask("c1", "cleanup", ",\"localPath\":\"" + outside.getAbsolutePath() + "\"");
        assertEquals("voice recording file is outside the cache directory", refused.getString("error"));
        assertTrue(outside.exists());
        assertTrue(ask("c2", "cleanup", ",\"localPath\":\"" + recording.getAbsolutePath() + "\"").getBoolean("ok"));
        assertFalse(recording.exists());

        assertTrue(ask("s4", "start", "").getBoolean("ok"));
        File cancelled = speak("half");
        // Cancelling an active recording deletes the file written so far.
        assertTrue(ask("x1", "cancel", "").getBoolean("ok"));
        assertFalse(cancelled.exists());
    }

    @Test
    public void recorderIsFreedWhenStartFailsAndWhenTheActivityIsRecreated() throws Exception {
        ActivityController<AppActivity> first = Robolectric.buildActivity(AppActivity.class).setup();
        activity = first.get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The shadow's start throws, so the bridge must answer with an error and leave its
        // recorder released.
        ShadowMicrophone.busy = true;
        assertEquals("cannot start voice recording", ask("s1", "start", "").getString("error"));
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, ShadowMicrophone.last.getState());
        ShadowMicrophone.busy = false;

        assertTrue(ask("s2", "start", "").getBoolean("ok"));
        // The recorder thread is still busy when the activity is destroyed and created again.
        CountDownLatch busyThread = new CountDownLatch(1);
        // The bridge's private static executor is read by reflection to queue a task that blocks
        // on the latch. This keeps the executor busy while the activity is destroyed and rebuilt.
        Field executor = ChatVoiceRecorderBridge.class.getDeclaredField("RECORDING_EXECUTOR");
        executor.setAccessible(true);
        ((ExecutorService) executor.get(null)).execute(() -> {
            try {
                busyThread.await();
            } catch (InterruptedException ignored) {
            }
        });
        // s2 is never stopped. Destroying and recreating the activity with it running must still
        // let s3 start.
        first.pause().stop().destroy();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        busyThread.countDown();
        assertTrue(ask("s3", "start", "").getBoolean("ok"));
        assertTrue(ask("x1", "cancel", "").getBoolean("ok"));
    }
}
