package com.syrizo.common.download;

import java.util.List;

/**
 * 抽象下载服务
 *
 */
public interface CommonDownloadService {

    /**
     * 生成错误数据表格，返回Url
     *
     * @param dataList       错误数据列表
     * @param beanType       错误数据bean类型
     * @param sheetName      错误数据表格sheet名称
     * @param errorMsgFields 错误数据信息中出错字段列中文名称
     * @param <T>            错误数据bean
     * @return 错误数据Url
     * @throws Exception exception
     */
    <T> String generateErrorUrl(List<T> dataList, Class<T> beanType, String sheetName, List<String> errorMsgFields)
            throws Exception;
}
