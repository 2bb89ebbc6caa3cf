package com.litesuits.http.response.handler;

import com.litesuits.http.data.Json;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;

import java.lang.reflect.ParameterizedType;

/**
 * Replacement for the LiteSuits model handler (not served here): a successful answer is read as
 * JSON into the subclass's type argument and handed to onSuccess; a failure, or an answer that is
 * not such JSON, to onFailure.
 */
public abstract class HttpModelHandler<T> {

    protected abstract void onSuccess(T data, Response response);

    protected abstract void onFailure(HttpException e, Response response);

    @SuppressWarnings("unchecked")
    public final void handle(Response response) {
        if (!response.isSuccess()) {
            onFailure(response.getException(), response);
            return;
        }
        T data;
        try {
            Class<T> type = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass())
                    .getActualTypeArguments()[0];
            data = Json.get().toObject(response.getString(), type);
        } catch (RuntimeException e) {
            onFailure(new HttpException("bad answer: " + e, e), response);
            return;
        }
        onSuccess(data, response);
    }
}
