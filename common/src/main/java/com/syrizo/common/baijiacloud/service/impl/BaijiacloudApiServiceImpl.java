/*
 * Wraps four room operations of a remote live-classroom API: create, update, delete and fetch a
 * playback token. Each method builds a flat string map of form parameters and posts it through
 * BaijiacloudServiceUtil.postWithDefPara to a URL read from configuration. The reply is decoded
 * with a matching TypeToken into RestfulResult. A non-zero code, or any exception raised during
 * the call, ends in a BusinessException with a fixed message for that operation. The methods share
 * no mutable state besides the injected URLs and the type tokens.
 */
package com.syrizo.common.baijiacloud.service.impl;

import com.google.common.collect.Maps;
import com.google.common.reflect.TypeToken;
import com.syrizo.common.baijiacloud.dto.BaijiacloudCreateRoomResponse;
import com.syrizo.common.baijiacloud.dto.BaijiacloudDeleteRoomResponse;
import com.syrizo.common.baijiacloud.dto.BaijiacloudUpdateRoomResponse;
import com.syrizo.common.baijiacloud.dto.GetRoomPlaybackTokenResponse;
import com.syrizo.common.baijiacloud.dto.req.AddOrEditLiveRequestDto;
import com.syrizo.common.baijiacloud.dto.req.GetRoomPlaybackTokenRequest;
import com.syrizo.common.baijiacloud.service.BaijiacloudApiService;
import com.syrizo.common.baijiacloud.utils.BaijiacloudServiceUtil;
import com.syrizo.common.errorcode.CommonErrorCode;
import com.syrizo.common.exception.BusinessException;
import com.syrizo.common.utils.RestfulResult;

import java.util.Map;

import javax.annotation.PostConstruct;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class BaijiacloudApiServiceImpl implements BaijiacloudApiService {

    /**
     * Base address of the video system; init derives videoUploadDomain from it once the bean is
     * built.
     */
    @Value("${videoSystem.url}")
    private String videoSystemUrl;

    private String videoUploadDomain;

    @Value("${baijiacloud.uploadImg.get.url}")
    private String videoImgUrl;
    @Value("${baijiacloud.create.room.get.url}")
    private String createRoomUrl;
    @Value("${baijiacloud.update.room.get.url}")
    private String updateRoomUrl;
    @Value("${baijiacloud.delete.room.get.url}")
    private String deleteRoomUrl;
    @Value("${baijiacloud.get.room.playback.url}")
    private String getRoomPlaybackUrl;

    /**
     * Runs after injection, so videoSystemUrl is already set here; a missing property would have
     * failed startup earlier.
     */
    @PostConstruct
    public void init() {
        // Only one trailing slash is stripped: "abc/" becomes "abc", while "abc//" becomes "abc/".
        if (videoSystemUrl.endsWith("/")) {
            videoUploadDomain = videoSystemUrl.substring(0, videoSystemUrl.length() - 1);
        } else {
            videoUploadDomain = videoSystemUrl;
        }
        log.info("set videoUploadDomain={}", videoUploadDomain);
    }

    /**
     * Each anonymous subclass keeps the full generic type RestfulResult<T> at runtime, which a
     * plain Class object cannot carry. This lets the shared post helper decode the data field into
     * the right response type.
     */
    TypeToken<RestfulResult<BaijiacloudCreateRoomResponse>> createRoomTypeToken = new TypeToken<RestfulResult<BaijiacloudCreateRoomResponse>>() {
        private static final long serialVersionUID = -8328068705434455930L;
    };
    TypeToken<RestfulResult<BaijiacloudUpdateRoomResponse>> updateRoomTypeToken = new TypeToken<RestfulResult<BaijiacloudUpdateRoomResponse>>() {
        private static final long serialVersionUID = 3546626330044392346L;
    };
    TypeToken<RestfulResult<GetRoomPlaybackTokenResponse>> getRoomPlaybackTypeToken = new TypeToken<RestfulResult<GetRoomPlaybackTokenResponse>>() {
        private static final long serialVersionUID = -4242425400683957790L;
    };
    TypeToken<RestfulResult<BaijiacloudDeleteRoomResponse>> deleteRoomTypeToken = new TypeToken<RestfulResult<BaijiacloudDeleteRoomResponse>>() {
        private static final long serialVersionUID = -4242425400683957790L;
    };

    /**
     * 创建会议室
     *
     * @param params
     * @return
     */
    @Override
    public BaijiacloudCreateRoomResponse createRoom(AddOrEditLiveRequestDto params) {
        Map<String, String> map = Maps.newHashMap();
        map.put("title", params.getName()); // 课程标题
        // Start time arrives in milliseconds and is sent in seconds. The end time adds duration
        // times 60, so duration counts minutes. For example, startTime 90000 with duration 30
        // gives start_time 90 and end_time 90 + 1800 = 1890.
        map.put("start_time", params.getStartTime() / 1000 + ""); // 开课时间(时间戳)
        map.put("end_time", params.getStartTime() / 1000 + params.getDuration() * 60 + ""); //直播结束时间
        map.put("type", params.getType() + ""); //0:小班课; 1:大班课; 2:一对一
        map.put("max_users", params.getCapacity() + ""); //最大并发人数
        //speak_camera_turnon小班课发言时是否开启摄像头 1.默认小班课开启,大班课关闭，2.开启 3.关闭
        if (params.getType() == 0) {
            map.put("speak_camera_turnon", "2");
        } else {
            map.put("speak_camera_turnon", "1");
        }
        try {
            // The null third argument is passed unchanged to the helper. All four operations call
            // it the same way.
            RestfulResult<BaijiacloudCreateRoomResponse> response = BaijiacloudServiceUtil.postWithDefPara(createRoomUrl, map, null, createRoomTypeToken);
            log.info("createRoom.params:{}, response:{}", params, response);
            // A code of 0 means success. Any other code carries a message in msg.
            if (response.getCode() != 0) {
                log.error("createRoom response a error code={}, msg={}", response.getCode(), response.getMsg());
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, response.getMsg());
            }
            return response.getData();
        } catch (Exception e) {
            log.error("request getPlayerToken error", e);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "创建会议教室失败");
        }
    }

    /**
     * 更新会议室
     *
     * @param params
     * @param roomId 会议唯一id
     */
    @Override
    public void updateRoomInfo(AddOrEditLiveRequestDto params, String roomId) {
        Map<String, String> map = Maps.newHashMap();
        map.put("title", params.getName());
        // The seconds value is turned into a string and parsed back as an int. This runs before
        // the try, so a value outside int range throws NumberFormatException straight to the
        // caller, unwrapped. Otherwise the same timing rules as createRoom apply.
        map.put("start_time", Integer.parseInt(params.getStartTime() / 1000+"")+"");
        map.put("end_time", Integer.parseInt((params.getStartTime() / 1000 + params.getDuration() * 60)+"")+"");
        map.put("type", params.getType() + "");
        map.put("max_users", params.getCapacity() + ""); //最大并发人数
        //speak_camera_turnon小班课发言时是否开启摄像头 1.默认小班课开启,大班课关闭，2.开启 3.关闭
        if (params.getType() == 0) {
            map.put("speak_camera_turnon", "2");
        } else {
            map.put("speak_camera_turnon", "1");
        }
        // Unlike creation, the target room must be named. It is the room_id returned earlier by
        // createRoom.
        map.put("room_id", roomId);
        try {
            // The response body is empty. Only the code and msg are checked, and nothing is
            // returned.
            RestfulResult<BaijiacloudUpdateRoomResponse> response = BaijiacloudServiceUtil.postWithDefPara(updateRoomUrl, map, null, updateRoomTypeToken);
            log.info("updateRoomInfo.params:{}, response:{}, roomId:{}", params, response, roomId);
            if (response.getCode() != 0) {
                log.error("createRoom response a error code={}, msg={}", response.getCode(), response.getMsg());
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, response.getMsg());
            }
            return;
        } catch (Exception e) {
            log.error("request getPlayerToken error", e);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "更新会议教室失败");
        }
    }

    /**
     * 删除直播间
     *
     * @param roomId
     */
    @Override
    public void delRoom(String roomId) {
        Map<String, String> map = Maps.newHashMap();
        // Deletion needs only the room id. The decoded BaijiacloudDeleteRoomResponse is checked
        // for its code but not returned.
        map.put("room_id", roomId);
        try {
            RestfulResult<BaijiacloudDeleteRoomResponse> response = BaijiacloudServiceUtil.postWithDefPara(deleteRoomUrl, map, null, deleteRoomTypeToken);
            log.info("updateRoomInfo.response:{}, roomId:{}", response, roomId);
            if (response.getCode() != 0) {
                log.error("createRoom response a error code={}, msg={}", response.getCode(), response.getMsg());
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, response.getMsg());
            }
            return;
        } catch (Exception e) {
            log.error("request getPlayerToken error", e);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "删除会议教室失败");
        }
    }

    /**
     * 获取教室回放 token
     *
     * @param params
     */
    @Override
    public GetRoomPlaybackTokenResponse getRoomPlaybackToken(GetRoomPlaybackTokenRequest params) {
        Map<String, String> map = Maps.newHashMap();
        map.put("room_id", params.getRoomId());
        // The expiry value is sent as a string, the same as every other parameter in these maps.
        map.put("expires_in", params.getExpiresIn()+"");

        try {
            RestfulResult<GetRoomPlaybackTokenResponse> response = BaijiacloudServiceUtil.postWithDefPara(getRoomPlaybackUrl, map, null, getRoomPlaybackTypeToken);
            log.info("getRoomPlaybackToken.response:{}, roomId:{}", response, params.getRoomId());
            if (response.getCode() != 0) {
                log.error("getRoomPlaybackToken response a error code={}, msg={}", response.getCode(), response.getMsg());
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, response.getMsg());
            }
            // Returns the decoded token data on code 0. Failures end as a BusinessException with
            // the fixed "query playback token failed" text.
            return response.getData();
        } catch (Exception e) {
            log.error("request getRoomPlaybackToken error", e);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "查询教室回放播放token失败");
        }
    }

}
