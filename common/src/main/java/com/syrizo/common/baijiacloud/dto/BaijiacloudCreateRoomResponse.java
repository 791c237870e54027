package com.syrizo.common.baijiacloud.dto;

import lombok.Data;

/**
 * 创建会议室
 */
@Data
public class BaijiacloudCreateRoomResponse {

    /**
     * 教室 id
     */
    private String room_id;

    /**
     * 管理员客户端进入直播间密钥
     */
    private String admin_code;

    /**
     * 老师客户端进入直播间密钥
     */
    private String teacher_code;

    /**
     * 学生客户端进入直播间密钥
     */
    private String student_code;

}
