/*
 * Boot wires the common beans and registers LoggerFilter for every path, then runJobs drives a
 * room through create, update, playback token and delete before one cache write and one number.
 * The room steps keep that order because each later call needs the id from createRoom.
 */
package com.syrizo.example;

import com.syrizo.common.baijiacloud.dto.BaijiacloudCreateRoomResponse;
import com.syrizo.common.baijiacloud.dto.req.AddOrEditLiveRequestDto;
import com.syrizo.common.baijiacloud.dto.req.GetRoomPlaybackTokenRequest;
import com.syrizo.common.baijiacloud.service.BaijiacloudApiService;
import com.syrizo.common.cache.CacheClient;
import com.syrizo.common.cache.RedisUniqNumberGenerator;
import com.syrizo.common.filter.LoggerFilter;

import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;

/**
 * Runs the library in Spring Boot and its embedded Tomcat: calls each job once, prints what comes
 * back, then keeps serving. Needs Redis and the Baijiacloud stand-in (stubs/), see application.properties.
 */
@SpringBootApplication(scanBasePackages = "com.syrizo.common")
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    /**
     * ExampleApplication is itself the configuration class, so its beans register although
     * scanning covers only com.syrizo.common; app=example reaches LoggerFilter through its
     * FilterConfig.
     */
    @Bean
    public FilterRegistrationBean<LoggerFilter> loggerFilter() {
        FilterRegistrationBean<LoggerFilter> registration = new FilterRegistrationBean<>(new LoggerFilter());
        registration.addUrlPatterns("/*");
        registration.addInitParameter("app", "example");
        return registration;
    }

    @Bean
    public CommandLineRunner runJobs(BaijiacloudApiService baijiacloud, CacheClient cacheClient,
                                     RedisUniqNumberGenerator numberGenerator) {
        // Runs once after the context starts; an exception here makes Spring Boot fail the startup
        // instead of leaving the server up.
        return args -> {
            AddOrEditLiveRequestDto live = new AddOrEditLiveRequestDto();
            live.setName("示例课");
            live.setStartTime(System.currentTimeMillis());
            live.setDuration(60);
            live.setType(0);
            live.setCapacity(50);
            BaijiacloudCreateRoomResponse room = baijiacloud.createRoom(live);
            System.out.println("room created: " + room);
            // The same dto is reused, so update keeps the start time and 60-minute duration and
            // changes only the type.
            live.setType(1);
            baijiacloud.updateRoomInfo(live, room.getRoom_id());
            System.out.println("room updated: " + room.getRoom_id());
            GetRoomPlaybackTokenRequest tokenRequest = new GetRoomPlaybackTokenRequest();
            tokenRequest.setRoomId(room.getRoom_id());
            tokenRequest.setExpiresIn(3600L);
            System.out.println("playback token: " + baijiacloud.getRoomPlaybackToken(tokenRequest).getToken());
            baijiacloud.delRoom(room.getRoom_id());
            System.out.println("room deleted: " + room.getRoom_id());

            // The cache TTL is in seconds (600); genUniqNumber with a null offset adds 1 to
            // example:number on each run, so the printed number grows across restarts.
            cacheClient.set("example", "hello", 600);
            System.out.println("cache value: " + cacheClient.get("example"));
            System.out.println("unique number: " + numberGenerator.genUniqNumber("example:number", 0L, null));
        };
    }
}
