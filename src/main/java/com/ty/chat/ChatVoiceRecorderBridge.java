/*
 * Turns JSON voice requests from script events into one MediaRecorder session that writes AAC
 * audio in an MPEG-4 file under the activity's cache subdirectory, and answers each request with a
 * JSON response event. install registers the shared listener. Each incoming event captures the
 * current generation and is handled on the recorder thread, where handleRequest hands the action
 * to the permission, start, stop, cancel or cleanup routine. Recorder fields are read and written
 * on that thread. Lifecycle fields are guarded by STATE_LOCK. Every reply goes through dispatch,
 * which checks the generation again on the main thread before forwarding it. The host must pass
 * its permission results to onRequestPermissionsResult, or a pending permission request is never
 * answered.
 */
package com.ty.chat;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static bridge between script events and one MediaRecorder. Requests run one at a time on a
 * single background thread, and responses are posted to the main thread. Requests queued under
 * an older install, or after destroy, are dropped by comparing lifecycle generations.
 */
public final class ChatVoiceRecorderBridge {
    /**
     * Request payloads carry requestId and action, plus localPath for cleanup. Replies on
     * RESPONSE_EVENT echo the requestId with ok and one of status, result or error.
     */
    public static final String REQUEST_EVENT = "chat_voice_recorder_request";
    public static final String RESPONSE_EVENT = "chat_voice_recorder_response";
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult. Results with any
     * other code are ignored, so the host can forward every result here.
     */
    public static final int RECORD_AUDIO_REQUEST_CODE = 19041;

    private static final String TAG = "ChatVoiceRecorderBridge";
    private static final String CACHE_DIRECTORY_NAME = "chat_voice";
    private static final Object STATE_LOCK = new Object();
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * One worker thread runs start, stop, cancel, cleanup and release strictly in submission
     * order, so recorder fields need no lock. The daemon flag keeps the thread from holding the
     * process open.
     */
    private static final ExecutorService RECORDING_EXECUTOR =
        Executors.newSingleThreadExecutor(runnable -> {
            final Thread thread = new Thread(runnable, "chat-voice-recorder");
            thread.setDaemon(true);
            return thread;
        });
    /**
     * A single shared instance, so removeScriptEventListener receives the same object that
     * addScriptEventListener registered.
     */
    private static final ScriptEventListener REQUEST_LISTENER = jsonPayload ->
        enqueueRequest(jsonPayload);

    /**
     * Held weakly so the bridge does not keep a finished activity alive. getActivity can therefore
     * return null at any time, and every caller handles that.
     */
    private static WeakReference<Activity> activityReference = new WeakReference<>(null);
    private static ScriptEventBridge scriptEventBridge;
    private static boolean installed;
    /**
     * Incremented by every install and destroy; queued requests and permission results capture it
     * and return early once it has moved on.
     */
    private static long lifecycleGeneration;
    /**
     * recorder and recordingPath are set together only after a successful start, and cleared
     * together in releaseRecorder.
     */
    private static MediaRecorder recorder;
    private static String recordingPath;
    private static long recordingStartedAt;
    /**
     * Request id waiting for the system permission result. Only one can be outstanding.
     */
    private static String pendingPermissionRequestId;

    private ChatVoiceRecorderBridge() {
    }

    /**
     * Calling this again with the same activity and bridge is a no-op. Any other pair replaces the
     * current install and invalidates work queued under it.
     */
    public static void install(Activity hostActivity, ScriptEventBridge eventBridge) {
        if (hostActivity == null || eventBridge == null) {
            throw new IllegalArgumentException("hostActivity and eventBridge are required");
        }
        final ScriptEventBridge previousBridge;
        synchronized (STATE_LOCK) {
            // Returning here leaves the generation unchanged, so requests already queued stay
            // valid.
            if (installed && scriptEventBridge == eventBridge &&
                activityReference.get() == hostActivity) {
                return;
            }
            previousBridge = installed ? scriptEventBridge : null;
            lifecycleGeneration += 1;
            activityReference = new WeakReference<>(hostActivity);
            scriptEventBridge = eventBridge;
            installed = true;
            // A permission result that arrives after reinstall passes the generation check.
            // Because the id is cleared here, it finds nothing to answer.
            pendingPermissionRequestId = null;
        }

        // Calls into the bridge are made after STATE_LOCK is released.
        if (previousBridge != null) {
            removeRequestListener(previousBridge);
        }
        eventBridge.addScriptEventListener(REQUEST_EVENT, REQUEST_LISTENER);
    }

    public static void onRequestPermissionsResult(
        int requestCode,
        String[] permissions,
        int[] grantResults
    ) {
        if (requestCode != RECORD_AUDIO_REQUEST_CODE) {
            return;
        }
        // An empty grantResults array, as from a dismissed dialog, counts as denied.
        final boolean granted = grantResults != null && grantResults.length > 0 &&
            grantResults[0] == PackageManager.PERMISSION_GRANTED;
        // The generation is captured now and checked again on the executor, where
        // pendingPermissionRequestId is read and cleared.
        final long generation = currentGeneration();
        RECORDING_EXECUTOR.execute(() -> {
            if (!isCurrentGeneration(generation)) {
                return;
            }
            final String requestId = pendingPermissionRequestId;
            pendingPermissionRequestId = null;
            if (requestId != null) {
                sendPermissionResponse(
                    generation,
                    requestId,
                    granted ? "granted" : "denied"
                );
            }
        });
    }

    public static void destroy() {
        final ScriptEventBridge bridge;
        synchronized (STATE_LOCK) {
            // A second destroy returns here without bumping the generation or queueing another
            // release.
            if (!installed && scriptEventBridge == null) {
                return;
            }
            installed = false;
            lifecycleGeneration += 1;
            bridge = scriptEventBridge;
            scriptEventBridge = null;
            activityReference = new WeakReference<>(null);
            pendingPermissionRequestId = null;
        }

        if (bridge != null) {
            removeRequestListener(bridge);
        }
        // Release happens on the executor so it cannot interleave with a running start or stop.
        // Requests of a later install queue behind it, so it frees only what this install left.
        RECORDING_EXECUTOR.execute(() -> {
            final String pathToDelete = releaseRecorder();
            if (pathToDelete != null) {
                deleteFile(pathToDelete, null);
            }
        });
    }

    private static void enqueueRequest(String jsonPayload) {
        // The generation is captured when the event arrives. A request that arrives before destroy
        // but runs after it is dropped by handleRequest.
        final long generation = currentGeneration();
        RECORDING_EXECUTOR.execute(() -> handleRequest(jsonPayload, generation));
    }

    private static void handleRequest(String jsonPayload, long generation) {
        if (!isCurrentGeneration(generation)) {
            return;
        }
        final String requestId;
        final String action;
        try {
            final JSONObject payload = new JSONObject(jsonPayload);
            requestId = payload.optString("requestId", "");
            action = payload.optString("action", "");
            // Without a requestId there is nothing to address a reply to, so the request is
            // dropped silently.
            if (requestId.isEmpty()) {
                return;
            }

            // A missing action becomes an empty string and falls to the default error.
            switch (action) {
                case "permission":
                    requestPermission(generation, requestId);
                    break;
                case "start":
                    start(generation, requestId);
                    break;
                case "stop":
                    stop(generation, requestId);
                    break;
                case "cancel":
                    cancel(generation, requestId);
                    break;
                case "cleanup":
                    cleanup(
                        generation,
                        requestId,
                        payload.optString("localPath", "")
                    );
                    break;
                default:
                    sendError(generation, requestId, "unsupported voice action");
                    break;
            }
        } catch (JSONException exception) {
            // Parsing failed before any id could be read, so the error carries an empty requestId.
            sendError(generation, "", "invalid voice request");
        }
    }

    private static void requestPermission(long generation, String requestId) {
        final Activity activity = getActivity();
        if (activity == null) {
            sendError(generation, requestId, "voice host activity is unavailable");
            return;
        }
        // If permission is already held, no prompt is shown and the reply is immediate.
        if (hasRecordPermission(activity)) {
            sendPermissionResponse(generation, requestId, "granted");
            return;
        }
        // A second request while a prompt is outstanding is rejected, not queued.
        if (pendingPermissionRequestId != null) {
            sendError(generation, requestId, "permission request already in progress");
            return;
        }
        pendingPermissionRequestId = requestId;
        // The prompt is posted to the main thread. Its failures hop back to the executor to clear
        // the pending id and reply, after rechecking the generation.
        MAIN_HANDLER.post(() -> {
            if (!isCurrentGeneration(generation)) {
                return;
            }
            final Activity requestActivity = getActivity();
            if (requestActivity == null) {
                RECORDING_EXECUTOR.execute(() -> {
                    if (!isCurrentGeneration(generation)) {
                        return;
                    }
                    pendingPermissionRequestId = null;
                    sendError(generation, requestId, "voice host activity is unavailable");
                });
                return;
            }
            try {
                requestActivity.requestPermissions(
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    RECORD_AUDIO_REQUEST_CODE
                );
            } catch (RuntimeException exception) {
                RECORDING_EXECUTOR.execute(() -> {
                    if (!isCurrentGeneration(generation)) {
                        return;
                    }
                    pendingPermissionRequestId = null;
                    sendError(generation, requestId, "cannot request microphone permission");
                });
            }
        });
    }

    private static void start(long generation, String requestId) {
        final Activity activity = getActivity();
        if (activity == null) {
            sendError(generation, requestId, "voice host activity is unavailable");
            return;
        }
        if (!hasRecordPermission(activity)) {
            sendError(generation, requestId, "microphone permission denied");
            return;
        }
        // Only one recording at a time. A second start fails until stop or cancel releases the
        // first.
        if (recorder != null) {
            sendError(generation, requestId, "voice recording already in progress");
            return;
        }

        File outputFile = null;
        MediaRecorder mediaRecorder = null;
        try {
            final File cacheDirectory = new File(activity.getCacheDir(), CACHE_DIRECTORY_NAME);
            if (!cacheDirectory.exists() && !cacheDirectory.mkdirs()) {
                sendError(generation, requestId, "cannot create voice cache directory");
                return;
            }
            outputFile = new File(
                cacheDirectory,
                "voice_" + System.currentTimeMillis() + ".m4a"
            );

            // From API 31 the recorder is built with the activity as its context. Older versions
            // use the no-argument constructor.
            mediaRecorder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? new MediaRecorder(activity)
                : new MediaRecorder();
            // MediaRecorder needs this order: source, format, encoder, output file, prepare, then
            // start.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(outputFile.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();

            // The fields are assigned only after start succeeds, so a failed start leaves recorder
            // null apart from the cleanup below.
            recorder = mediaRecorder;
            recordingPath = outputFile.getAbsolutePath();
            recordingStartedAt = SystemClock.elapsedRealtime();
            sendOk(generation, requestId, null);
        } catch (IOException | RuntimeException exception) {
            if (outputFile != null) {
                deleteFile(outputFile.getAbsolutePath(), activity);
            }
            // The new recorder is freed whether or not start got as far as storing it.
            recorder = mediaRecorder;
            releaseRecorder();
            sendError(generation, requestId, "cannot start voice recording");
        }
    }

    private static void stop(long generation, String requestId) {
        if (recorder == null || recordingPath == null) {
            sendError(generation, requestId, "voice recording is not active");
            return;
        }

        final String path = recordingPath;
        // Measured from elapsedRealtime, which is not affected by wall-clock changes. For example,
        // a start at 10000 and a stop at 13250 give durationMs 3250. Math.max keeps the value at
        // zero or above.
        final long durationMs = Math.max(
            0L,
            SystemClock.elapsedRealtime() - recordingStartedAt
        );
        try {
            recorder.stop();
            // The recorder is released before the file is checked, so it is freed even when the
            // file turns out invalid.
            releaseRecorder();

            final Activity activity = getActivity();
            final File outputFile = new File(path);
            // The file must exist, be non-empty and lie under the cache directory. isOwnedFile is
            // false when the activity is gone. deleteFile then skips its ownership check and
            // removes the file.
            if (!outputFile.isFile() || outputFile.length() <= 0L ||
                !isOwnedFile(outputFile, activity)) {
                deleteFile(path, activity);
                sendError(generation, requestId, "voice recording file is invalid");
                return;
            }

            final JSONObject result = new JSONObject();
            result.put("localPath", path);
            result.put("fileName", outputFile.getName());
            result.put("fileExt", "m4a");
            result.put("mimeType", "audio/mp4");
            // fileSize is the length in bytes after the recorder has been released.
            result.put("fileSize", outputFile.length());
            result.put("durationMs", durationMs);
            result.put("codec", "aac");
            result.put("container", "mp4");
            sendOk(generation, requestId, result);
        } catch (RuntimeException | JSONException exception) {
            // If recorder.stop threw, the recorder is still set and is released here. If it was
            // already released, this only clears fields that are already null.
            releaseRecorder();
            deleteFile(path, getActivity());
            sendError(generation, requestId, "cannot stop voice recording");
        }
    }

    private static void cancel(long generation, String requestId) {
        // Cancel succeeds even when nothing is recording, because releaseRecorder then returns
        // null.
        final String path = releaseRecorder();
        if (path != null) {
            deleteFile(path, getActivity());
        }
        sendOk(generation, requestId, null);
    }

    private static void cleanup(long generation, String requestId, String localPath) {
        // An empty localPath is accepted as nothing to delete. Any false from deleteFile produces
        // the error.
        if (!localPath.isEmpty() && !deleteFile(localPath, getActivity())) {
            sendError(generation, requestId, "voice recording file is outside the cache directory");
            return;
        }
        sendOk(generation, requestId, null);
    }

    private static boolean hasRecordPermission(Activity activity) {
        // Before API 23, permissions are granted at install time, so no runtime check is made.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
            activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The fields are cleared before the recorder is touched, so a throwing reset or release still
     * leaves the state idle. The old path is returned so the caller decides whether to delete it.
     */
    private static String releaseRecorder() {
        final String path = recordingPath;
        final MediaRecorder activeRecorder = recorder;
        recorder = null;
        recordingPath = null;
        recordingStartedAt = 0L;
        if (activeRecorder != null) {
            try {
                // Reset failures are ignored so that release always gets attempted.
                activeRecorder.reset();
            } catch (RuntimeException ignored) {
            }
            try {
                activeRecorder.release();
            } catch (RuntimeException exception) {
                Log.w(TAG, "failed to release MediaRecorder", exception);
            }
        }
        return path;
    }

    /**
     * Returns true for an empty or null path and for a missing file. Returns false for a
     * directory, a failed delete, or a file outside the cache directory. A null activity skips the
     * ownership check.
     */
    private static boolean deleteFile(String path, Activity activity) {
        if (path == null || path.isEmpty()) {
            return true;
        }
        final File file = new File(path);
        if (activity != null && !isOwnedFile(file, activity)) {
            return false;
        }
        return !file.exists() || (file.isFile() && file.delete());
    }

    /**
     * Both paths are made canonical, so ".." segments and symlinks are resolved first. Appending
     * the separator rejects siblings: cache/chat_voice_old/a.m4a does not match the prefix
     * cache/chat_voice/, and the directory itself does not match either.
     */
    private static boolean isOwnedFile(File file, Activity activity) {
        if (activity == null) {
            return false;
        }
        try {
            final String cacheDirectory = new File(
                activity.getCacheDir(),
                CACHE_DIRECTORY_NAME
            ).getCanonicalPath();
            return file.getCanonicalPath().startsWith(cacheDirectory + File.separator);
        } catch (IOException exception) {
            return false;
        }
    }

    private static void sendPermissionResponse(
        long generation,
        String requestId,
        String status
    ) {
        // Permission replies always have ok true. A refusal is reported through status, not as an
        // error.
        final JSONObject response = new JSONObject();
        try {
            response.put("requestId", requestId);
            response.put("ok", true);
            response.put("status", status);
            dispatch(generation, response.toString());
        } catch (JSONException exception) {
            Log.w(TAG, "failed to encode permission response", exception);
        }
    }

    private static void sendOk(long generation, String requestId, JSONObject result) {
        final JSONObject response = new JSONObject();
        try {
            response.put("requestId", requestId);
            response.put("ok", true);
            if (result != null) {
                // result is present only for stop. Other successes send just requestId and ok.
                response.put("result", result);
            }
            dispatch(generation, response.toString());
        } catch (JSONException exception) {
            Log.w(TAG, "failed to encode voice response", exception);
        }
    }

    private static void sendError(long generation, String requestId, String message) {
        final JSONObject response = new JSONObject();
        try {
            response.put("requestId", requestId);
            response.put("ok", false);
            response.put("error", message);
            dispatch(generation, response.toString());
        } catch (JSONException exception) {
            Log.w(TAG, "failed to encode voice error response", exception);
        }
    }

    private static void dispatch(long generation, String payload) {
        // The generation is checked again on the main thread, because destroy or reinstall may run
        // between posting and running. Replies from an old install are dropped.
        MAIN_HANDLER.post(() -> {
            if (!isCurrentGeneration(generation)) {
                return;
            }
            final ScriptEventBridge bridge;
            synchronized (STATE_LOCK) {
                // The bridge is read under the lock, but dispatchEventToScript is called after the
                // lock is released.
                bridge = scriptEventBridge;
            }
            if (bridge == null) {
                return;
            }
            try {
                bridge.dispatchEventToScript(RESPONSE_EVENT, payload);
            } catch (RuntimeException exception) {
                Log.e(TAG, "failed to dispatch voice response", exception);
            }
        });
    }

    private static Activity getActivity() {
        synchronized (STATE_LOCK) {
            return activityReference.get();
        }
    }

    private static long currentGeneration() {
        synchronized (STATE_LOCK) {
            return lifecycleGeneration;
        }
    }

    private static boolean isCurrentGeneration(long generation) {
        synchronized (STATE_LOCK) {
            // Returns false after destroy even for the current generation, since installed is then
            // false.
            return installed && lifecycleGeneration == generation;
        }
    }

    private static void removeRequestListener(ScriptEventBridge bridge) {
        // A failing removal is logged instead of thrown, so install and destroy can finish.
        try {
            bridge.removeScriptEventListener(REQUEST_EVENT, REQUEST_LISTENER);
        } catch (RuntimeException exception) {
            Log.w(TAG, "failed to remove voice request listener", exception);
        }
    }

    /**
     * Implemented by the host. It delivers REQUEST_EVENT payloads to the registered listener and
     * carries RESPONSE_EVENT payloads back to the script side.
     */
    public interface ScriptEventBridge {
        void addScriptEventListener(String eventName, ScriptEventListener listener);
        void removeScriptEventListener(String eventName, ScriptEventListener listener);
        void dispatchEventToScript(String eventName, String jsonPayload);
    }

    public interface ScriptEventListener {
        void onScriptEvent(String jsonPayload);
    }
}
