package com.syrizo.common.baijiacloud.dto.req;

import lombok.Data;

/**
 * 获取教室回放 token 请求
 */
@Data
public class GetRoomPlaybackTokenRequest {

    /**
     * 教室 id
     */
    private String roomId;

    /**
     * token 有效时长，秒
     */
    private Long expiresIn;

}
