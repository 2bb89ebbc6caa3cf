package com.litesuits.http.request.content.multi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Replacement for the LiteSuits file part (not served here): the stream's bytes as a file.
 */
public class InputStreamPart extends AbstractPart {

    private final InputStream stream;
    private final String fileName;
    private final String mimeType;

    public InputStreamPart(String name, InputStream stream, String fileName, String mimeType) {
        super(name);
        this.stream = stream;
        this.fileName = fileName;
        this.mimeType = mimeType;
    }

    @Override
    public void addTo(MultipartBody.Builder builder) {
        // Buffers the whole stream in memory when the body is built; LiteSuits copies it while
        // sending.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            for (int n; (n = stream.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        builder.addFormDataPart(name, fileName, RequestBody.create(MediaType.get(mimeType), bytes.toByteArray()));
    }
}
