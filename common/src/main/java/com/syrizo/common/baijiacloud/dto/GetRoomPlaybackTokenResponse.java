package com.syrizo.common.baijiacloud.dto;

import lombok.Data;

/**
 * 获取教室回放 token 响应
 */
@Data
public class GetRoomPlaybackTokenResponse {

    /**
     * 回放播放 token
     */
    private String token;

}
