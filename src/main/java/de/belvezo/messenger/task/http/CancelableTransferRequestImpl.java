/*
 * Pairs a Retrofit call with a cancel flag; canceling marks the request and also cancels the held
 * call, if there is one.
 */
package de.belvezo.messenger.task.http;

import retrofit2.Call;

public class CancelableTransferRequestImpl<T>
    implements CancelableTransferRequest<T> {
    private boolean canceled;
    private Call<T> call;

    public CancelableTransferRequestImpl(Call<T> call) {
        this.call = call;
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public void cancel() {
        canceled = true;
        // The flag is set even when no call is held, so isCanceled reports the request's own flag
        // rather than the state of the call.
        if (getCall() != null && !getCall().isCanceled()) {
            getCall().cancel();
        }
    }

    @Override
    public Call<T> getCall() {
        return call;
    }

    @Override
    public void setCall(Call<T> call) {
        this.call = call;
    }
}
