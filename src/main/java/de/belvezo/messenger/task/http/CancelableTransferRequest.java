/*
 * Cancelable transfer that exposes its Retrofit call and lets it be replaced.
 */
package de.belvezo.messenger.task.http;

import de.belvezo.messenger.media.compress.CancelableListener;

import retrofit2.Call;

public interface CancelableTransferRequest<T>
    extends CancelableListener {
    Call<T> getCall();

    void setCall(Call<T> call);
}
