/*
 * Holds the outcome of one request: a status code, the response body text and an optional remark,
 * with getters that turn null strings into empty ones.
 */
package cn.renlero.utils.httpclient2;

public class Result {
    private int statusCode;
    //200时，为成功
    //-1时，网络连接失败
    //其余，则是服务器返回的HTTP状态码
    private String resultJson;
    //返回结果
    private String remark;
    //错误相关描述

    public Result() {
    }

    public Result(int statusCode, String remark) {
        this.statusCode = statusCode;
        this.remark = remark;
    }

    public void setResultJson(String resultJson) {
        this.resultJson = resultJson;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode(){
        return  this.statusCode;
    }

    /**
     * A Result built with the two-argument constructor has no body, so this returns "" for it.
     */
    public String getResultJson(){
        return resultJson == null ? "" : resultJson;
    }

    public String getRemark() {
        return remark == null ? "" : remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
