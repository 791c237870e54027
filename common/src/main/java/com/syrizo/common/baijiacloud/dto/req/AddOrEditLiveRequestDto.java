package com.syrizo.common.baijiacloud.dto.req;

import lombok.Data;

/**
 * 创建或更新会议室请求
 */
@Data
public class AddOrEditLiveRequestDto {

    /**
     * 课程标题
     */
    private String name;

    /**
     * 开课时间，毫秒时间戳
     */
    private Long startTime;

    /**
     * 时长，分钟
     */
    private Integer duration;

    /**
     * 0:小班课; 1:大班课; 2:一对一
     */
    private Integer type;

    /**
     * 最大并发人数
     */
    private Integer capacity;

}
