/*
 * Unchecked exception that pairs a CommonErrorCode with its message, so callers need not declare
 * it and handlers can read the code.
 */
package com.syrizo.common.exception;

import com.syrizo.common.errorcode.CommonErrorCode;

import lombok.Getter;

/**
 * 业务异常
 */
@Getter
public class BusinessException extends RuntimeException {

    /**
     * 错误码
     */
    private final CommonErrorCode errorCode;

    public BusinessException(CommonErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
