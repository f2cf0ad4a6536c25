/*
 * Carries an operation's outcome as a success flag, a status code, a message and a payload. The
 * constructor derives the status from the flag, and the of* methods change a field in place and
 * return the same object so calls can chain, e.g. fail("x").ofStatus(code).
 */
package kd.swc.hsbp.common.util;

import java.io.Serializable;

import kd.swc.hsbp.common.enums.ResultStatusEnum;

/**
 * 通用返回结果：是否成功、状态、提示信息与数据
 */
public class BaseResult<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean success;

    /** A ResultStatusEnum code; follows success unless set with ofStatus. */
    private String status;

    private String message;

    private T data;

    public BaseResult(boolean success, T data, String message) {
        this.success = success;
        // The status is derived only here. success has no setter, so a later ofStatus can leave
        // the status disagreeing with the flag.
        this.status = success ? ResultStatusEnum.SUCCESS.getCode() : ResultStatusEnum.FAIL.getCode();
        this.data = data;
        this.message = message;
    }

    public static <T> BaseResult<T> success(T data) {
        // A success gets "" as its message, not null, while fail leaves the data null.
        return new BaseResult<>(true, data, "");
    }

    public static <T> BaseResult<T> fail(String message) {
        return new BaseResult<>(false, null, message);
    }

    public BaseResult<T> ofMessage(String message) {
        this.message = message;
        return this;
    }

    public BaseResult<T> ofStatus(String status) {
        this.status = status;
        return this;
    }

    public BaseResult<T> ofData(T data) {
        this.data = data;
        return this;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
