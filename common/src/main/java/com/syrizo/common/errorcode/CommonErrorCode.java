package com.syrizo.common.errorcode;

/**
 * 通用错误码
 */
public enum CommonErrorCode {

    /**
     * 业务错误
     */
    BUSINESS_ERROR
}
