package com.syrizo.common.upload;

/**
 * 抽象文件处理进度服务
 *
 */
public interface UploadProgressService {

    /**
     * 根据任务id查询文件处理进度
     */
    UploadProgress getUploadProgressByTaskId(String taskId);

    /**
     * 缓存文件处理结果
     */
    void cacheUploadResult(UploadProgress uploadResult);
}
