// Stand-in: a small replacement of the app's HTTP library (no registry serves it).
package com.appbox.retrofithttp.callback;

import com.appbox.retrofithttp.exception.ApiException;

public abstract class SimpleCallBack {

    public abstract void onSuccess(Object t);

    public abstract void onError(ApiException e);
}
