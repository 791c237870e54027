package com.syrizo.common.baijiacloud.dto;

/**
 * 更新会议
 */
public class BaijiacloudUpdateRoomResponse {

}
