package com.android.volleyUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;

import java.net.UnknownHostException;

/**
 * 说明：Volley异常帮助类
 */

public class VolleyErrorHelper {

    public static final int VolleyErrorHelper_OtherCode = 0;
    public static final int VolleyErrorHelper_TimeoutCode = 1;
    public static final int VolleyErrorHelper_ServerErrorCode = 2;
    public static final int VolleyErrorHelper_NetErrorCode = 3;

    private int code;
    private String message;

    /**
     * Sets the error code and the message to be displayed to the user
     * for the specified error object.
     *
     * @param error
     * @return this helper
     */
    public VolleyErrorHelper init(Object error) {
        // Checks run in order and the first match wins, so a timeout is never reported as a
        // network error.
        if (error instanceof TimeoutError) {
            code = VolleyErrorHelper_TimeoutCode;
            message = "网络超时";
        } else if (isServerProblem(error)) {
            code = VolleyErrorHelper_ServerErrorCode;
            message = "服务出错";
        } else if (isNetworkProblem(error)) {
            code = VolleyErrorHelper_NetErrorCode;
            message = "网络出错，请检查";
        } else {
            code = VolleyErrorHelper_OtherCode;
            message = "系统忙，请稍后再试";
        }

        return this;
    }

    /**
     * The error is considered to be related to the server if the error is:
     * 若为以下任一错误则认为是服务错误
     * \class {@link AuthFailureError}
     * \class {@link ServerError}
     *
     * @param error
     * @return
     */
    private boolean isServerProblem(Object error) {
        // Auth failures are grouped with server errors, so they get the server message rather than
        // a login prompt.
        return (error instanceof ServerError || error instanceof AuthFailureError);
    }

    /**
     * The error is considered to be related to network if the error is:
     * <p>
     * \class {@link NetworkError}
     * \class {@link NoConnectionError}
     * \class {@link UnknownHostException}
     * <p>
     * 当出现以上错误时，则认为是网络错误
     *
     * @param error
     * @return
     */
    private boolean isNetworkProblem(Object error) {
        // Only instanceof checks are made; a wrapped cause is not inspected, so a nested
        // UnknownHostException lands in the other branch.
        return (error instanceof NetworkError || error instanceof NoConnectionError
                || error instanceof UnknownHostException);
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
