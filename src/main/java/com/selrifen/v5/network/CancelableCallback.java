package com.selrifen.v5.network;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A Retrofit callback that hands every answer of the server, whatever its HTTP status, to
 * onSuccess, and a call that never got an answer (no connection, timeout, cancel) to onFailure.
 */
public abstract class CancelableCallback<T> implements Callback<T> {
    /**
     * Null when the no-argument constructor is used; this class never reads it.
     */
    protected final String tag;

    public CancelableCallback() {
        this(null);
    }

    public CancelableCallback(String tag) {
        this.tag = tag;
    }

    public abstract void onSuccess(Call<T> call, Response<T> response);

    public abstract void onFailure(Throwable error);

    /**
     * Non-2xx answers also arrive here, so onSuccess has to check response.isSuccessful() or the
     * body itself.
     */
    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        onSuccess(call, response);
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        onFailure(t);
    }
}
