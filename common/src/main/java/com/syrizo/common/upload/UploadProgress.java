package com.syrizo.common.upload;

import lombok.Data;

/**
 * 文件处理进度
 */
@Data
public class UploadProgress {

    /**
     * 任务 id
     */
    private String taskId;

}
