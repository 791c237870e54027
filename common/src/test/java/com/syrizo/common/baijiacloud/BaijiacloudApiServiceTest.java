/*
 * Runs BaijiacloudApiServiceImpl against a local BaijiacloudStub: the stub starts before the
 * Spring context, every service URL property points at it, and the tests read the stub's stored
 * room params to see what the service sent. A room goes through create, update, playback token and
 * delete; failure replies must become BusinessException with each method's own message; a direct
 * BaijiacloudServiceUtil.query checks the signed GET.
 */
package com.syrizo.common.baijiacloud;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.google.common.reflect.TypeToken;
import com.syrizo.common.baijiacloud.dto.BaijiacloudCreateRoomResponse;
import com.syrizo.common.baijiacloud.dto.req.AddOrEditLiveRequestDto;
import com.syrizo.common.baijiacloud.dto.req.GetRoomPlaybackTokenRequest;
import com.syrizo.common.baijiacloud.service.BaijiacloudApiService;
import com.syrizo.common.baijiacloud.service.impl.BaijiacloudApiServiceImpl;
import com.syrizo.common.baijiacloud.utils.BaijiacloudServiceUtil;
import com.syrizo.common.exception.BusinessException;
import com.syrizo.common.utils.RestfulResult;
import com.syrizo.stubs.BaijiacloudStub;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;
import org.springframework.test.util.ReflectionTestUtils;

@SpringJUnitConfig(BaijiacloudApiServiceImpl.class)
class BaijiacloudApiServiceTest {

    static BaijiacloudStub stub;

    @Resource
    BaijiacloudApiService service;

    @DynamicPropertySource
    static void urls(DynamicPropertyRegistry registry) throws IOException {
        // Port 0 lets the system pick a free port; the stub checks signatures with the same
        // partner id and key the util exposes, so correctly signed requests pass.
        stub = new BaijiacloudStub(0, BaijiacloudServiceUtil.partnerId, BaijiacloudServiceUtil.partnerKey);
        // The suppliers are read when the context resolves the properties, after the stub above is
        // running and its port is known.
        registry.add("videoSystem.url", () -> url(stub, ""));
        registry.add("baijiacloud.uploadImg.get.url", () -> url(stub, "uploadImg"));
        registry.add("baijiacloud.create.room.get.url", () -> url(stub, "create"));
        registry.add("baijiacloud.update.room.get.url", () -> url(stub, "update"));
        registry.add("baijiacloud.delete.room.get.url", () -> url(stub, "delete"));
        registry.add("baijiacloud.get.room.playback.url", () -> url(stub, "getPlaybackToken"));
    }

    static String url(BaijiacloudStub stub, String path) {
        return "http://localhost:" + stub.getPort() + "/room/" + path;
    }

    static AddOrEditLiveRequestDto live(String name, int type) {
        AddOrEditLiveRequestDto live = new AddOrEditLiveRequestDto();
        live.setName(name);
        // Worked numbers for roomLife: 1700000000999 ms is expected as start_time 1700000000
        // seconds, and 90 minutes adds 5400 to give end_time 1700005400.
        live.setStartTime(1700000000999L);
        live.setDuration(90);
        live.setType(type);
        live.setCapacity(30);
        return live;
    }

    @Test
    void roomLife() {
        BaijiacloudCreateRoomResponse room = service.createRoom(live("数学课", 0));
        String roomId = room.getRoom_id();
        assertThat(room.getAdmin_code()).isNotBlank();
        assertThat(room.getTeacher_code()).isNotBlank();
        assertThat(room.getStudent_code()).isNotBlank();
        assertThat(stub.getRoom(roomId)).containsEntry("title", "数学课").containsEntry("start_time", "1700000000")
                .containsEntry("end_time", "1700005400").containsEntry("type", "0")
                .containsEntry("max_users", "30").containsEntry("speak_camera_turnon", "2");

        service.updateRoomInfo(live("语文课", 1), roomId);
        // The stub replaces a room's params on update, so these entries all come from the update
        // call; end_time is unchanged because start time and duration are the same.
        assertThat(stub.getRoom(roomId)).containsEntry("title", "语文课").containsEntry("room_id", roomId)
                .containsEntry("end_time", "1700005400").containsEntry("speak_camera_turnon", "1");

        GetRoomPlaybackTokenRequest tokenRequest = new GetRoomPlaybackTokenRequest();
        tokenRequest.setRoomId(roomId);
        tokenRequest.setExpiresIn(3600L);
        assertThat(service.getRoomPlaybackToken(tokenRequest).getToken()).isNotBlank();

        service.delRoom(roomId);
        assertThat(stub.getRoom(roomId)).isNull();
    }

    @Test
    void failuresGiveEachMethodsMessage() throws IOException {
        // Room id 404 is not in the stub, which replies with a non-zero code.
        assertThatThrownBy(() -> service.updateRoomInfo(live("x", 1), "404"))
                .isInstanceOf(BusinessException.class).hasMessage("更新会议教室失败");
        assertThatThrownBy(() -> service.delRoom("404"))
                .isInstanceOf(BusinessException.class).hasMessage("删除会议教室失败");

        BaijiacloudStub otherKey = new BaijiacloudStub(0, BaijiacloudServiceUtil.partnerId, "another-key");
        // A second stub keyed with another-key rejects the sign with code 1001, and createRoomUrl
        // is pointed at it by reflection.
        ReflectionTestUtils.setField(service, "createRoomUrl", url(otherKey, "create"));
        try {
            assertThatThrownBy(() -> service.createRoom(live("x", 0)))
                    .isInstanceOf(BusinessException.class).hasMessage("创建会议教室失败");
        } finally {
            // The Spring test context is cached and shared, so the URL is put back even when the
            // assertion fails, and the extra server is stopped.
            ReflectionTestUtils.setField(service, "createRoomUrl", url(stub, "create"));
            otherKey.stop();
        }
    }

    @Test
    void signedGetLeavesPartnerKeyOut() throws Exception {
        // The title has a space and an ampersand, so it only arrives intact if the query string is
        // encoded and decoded correctly.
        Map<String, String> params = new HashMap<>(Map.of("partner_id", BaijiacloudServiceUtil.partnerId, "title", "a b&c"));
        RestfulResult<BaijiacloudCreateRoomResponse> result = BaijiacloudServiceUtil.query(
                BaijiacloudServiceUtil.RestMethod.GET, url(stub, "create"), params, null,
                new TypeToken<RestfulResult<BaijiacloudCreateRoomResponse>>() {});
        assertThat(result.getCode()).isZero();
        // The stored params include sign but no partner_key, so the key only feeds the hash and is
        // not sent.
        assertThat(stub.getRoom(result.getData().getRoom_id())).containsEntry("title", "a b&c")
                .containsKey("sign").doesNotContainKey("partner_key");
    }
}
