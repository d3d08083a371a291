/*
 * Uploads a local file with an HTTP PUT through one OkHttp client and reports the outcome through
 * UploadCallback. uploadFile checks that the file exists, picks a content type from its extension
 * via getMediaType, then enqueues the request. Errors found before enqueueing are reported on the
 * caller's thread, while network and HTTP results arrive later on OkHttp's callback thread.
 */
package com.cocos.game;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class FileUploader {

    /**
     * A single client is shared by every upload, so its connection pool and dispatcher threads are
     * reused.
     */
    private final OkHttpClient client;

    public FileUploader() {
        this.client = new OkHttpClient.Builder().build();

    }

    /**
     * 通过 PUT 请求将本地文件上传到指定 URL
     * @param filePath 本地文件路径
     * @param ossUrl 上传目标 URL
     * @param callback 上传结果回调
     */
    public void uploadFile(String filePath, String ossUrl, UploadCallback callback) {
        File file = new File(filePath);
        if (!file.exists()) {
            callback.onFailure(new IOException("文件不存在: " + filePath));
            return;
        }

        try {
            // 根据扩展名识别文件类型
            String fileExt = file.getName().substring(file.getName().lastIndexOf('.') + 1).toLowerCase();
            MediaType mediaType = getMediaType(fileExt);

            RequestBody body = RequestBody.create(mediaType, file);
            Request request = new Request.Builder()
                    .url(ossUrl)
                    .put(body)
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onFailure(e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Any non-2xx status is reported as a failure that carries the code, so a 403
                    // reply gives "上传失败: HTTP 403".
                    if (!response.isSuccessful()) {
                        callback.onFailure(new IOException("上传失败: HTTP " + response.code()));
                    } else {
                        callback.onSuccess(response.body() != null ? response.body().string() : "");
                    }
                    response.close();
                }
            });

        } catch (Exception e) {
            // Catches setup errors, such as a malformed URL rejected by the request builder; in
            // that case the callback fires synchronously, before uploadFile returns.
            callback.onFailure(e);
        }
    }

    /**
     * Known image extensions map to their MIME type, and every other extension uploads as
     * application/octet-stream.
     */
    private MediaType getMediaType(String ext) {
        switch (ext) {
            case "png": return MediaType.parse("image/png");
            case "jpg":
            case "jpeg": return MediaType.parse("image/jpeg");
            case "gif": return MediaType.parse("image/gif");
            case "bmp": return MediaType.parse("image/bmp");
            case "webp":return MediaType.parse("image/webp");
            default: return MediaType.parse("application/octet-stream");
        }
    }

    public interface UploadCallback {
        void onSuccess(String responseBody);
        void onFailure(Exception e);
    }
}
