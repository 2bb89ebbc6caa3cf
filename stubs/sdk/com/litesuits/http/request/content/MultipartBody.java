package com.litesuits.http.request.content;

import com.litesuits.http.request.content.multi.AbstractPart;

import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;

/**
 * Replacement for the LiteSuits multipart body (not served here): a multipart/form-data body of
 * its parts in the order they were added.
 */
public class MultipartBody extends HttpBody {

    private final List<AbstractPart> parts = new ArrayList<AbstractPart>();

    public void addPart(AbstractPart part) {
        parts.add(part);
    }

    @Override
    public RequestBody toRequestBody() {
        okhttp3.MultipartBody.Builder builder = new okhttp3.MultipartBody.Builder()
                .setType(okhttp3.MultipartBody.FORM);
        for (AbstractPart part : parts) {
            part.addTo(builder);
        }
        return builder.build();
    }
}
