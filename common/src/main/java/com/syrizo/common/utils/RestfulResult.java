package com.syrizo.common.utils;

import lombok.Data;

/**
 * 接口统一响应，由 Gson 从响应体填充
 */
@Data
public class RestfulResult<T> {

    /**
     * 响应码，0 表示成功
     */
    private Integer code;

    /**
     * 响应信息
     */
    private String msg;

    /**
     * 响应数据
     */
    private T data;

}
