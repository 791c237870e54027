package com.syrizo.common.baijiacloud.service;

import com.syrizo.common.baijiacloud.dto.BaijiacloudCreateRoomResponse;
import com.syrizo.common.baijiacloud.dto.GetRoomPlaybackTokenResponse;
import com.syrizo.common.baijiacloud.dto.req.AddOrEditLiveRequestDto;
import com.syrizo.common.baijiacloud.dto.req.GetRoomPlaybackTokenRequest;

/**
 * Each method posts form fields to the service and throws BusinessException when the call fails or
 * the response code is non-zero.
 */
public interface BaijiacloudApiService {

    /**
     * 创建会议室
     * @param params
     * @return
     */
    BaijiacloudCreateRoomResponse createRoom(AddOrEditLiveRequestDto params);

    /**
     * 更新会议室
     * @param params
     * @param roomId 会议唯一id
     */
    void updateRoomInfo(AddOrEditLiveRequestDto params, String roomId);

    /**
     * 删除直播间
     * @param roomId
     */
    void delRoom(String roomId);

    /**
     * 获取教室回放 token
     * @param params
     */
    GetRoomPlaybackTokenResponse getRoomPlaybackToken(GetRoomPlaybackTokenRequest params);
}
