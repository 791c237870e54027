package com.syrizo.common.baijiacloud.dto;

import lombok.Data;

/**
 * 删除教室响应
 */
@Data
public class BaijiacloudDeleteRoomResponse {

    /**
     * 教室 id
     */
    private String room_id;

}
