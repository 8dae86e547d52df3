// Stand-in for the Parse SDK's callback for Twitter authorization.
package com.parse.internal;

public abstract class AsyncCallback {
    public abstract void onSuccess(Object result);

    public abstract void onCancel();

    public abstract void onFailure(Throwable error);
}
