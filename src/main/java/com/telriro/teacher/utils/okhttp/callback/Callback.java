package com.telriro.teacher.utils.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 请求结果的回调：parseNetworkResponse 在子线程把响应转为结果，其余回调由 OkHttpUtils 在主线程调用。
 * <p>
 * Written in Java so that Kotlin subclasses may declare the call and exception parameters of
 * onError/onCancel either nullable or not.
 */
public abstract class Callback<T> {

    /** 不处理结果的回调 */
    public static final Callback<Object> CALLBACK_DEFAULT = new Callback<Object>() {
        @Override
        public Object parseNetworkResponse(Response response, int id) {
            return response;
        }
    };

    /** 响应是否成功，不成功时按出错处理 */
    public boolean validateResponse(Response response, int id) {
        return response.isSuccessful();
    }

    /** 在子线程中把响应转为结果 */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public void onResponse(T response, int id) {
    }

    public void onError(Call call, Exception e, int id) {
    }

    public void onCancel(Call call, int id) {
    }

    /** 每个结果回调之后调用 */
    public void onAfter(int id) {
    }
}
