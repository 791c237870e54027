/*
 * Keeps a string map per thread, created on first access; entries stay until remove is called,
 * even when the thread is reused.
 */
package com.syrizo.common.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 当前线程的键值上下文，与 MDC 并列
 */
public class UHC {

    private static final ThreadLocal<Map<String, String>> CONTEXT = ThreadLocal.withInitial(HashMap::new);

    public static void put(String key, String value) {
        CONTEXT.get().put(key, value);
    }

    public static void remove(String key) {
        CONTEXT.get().remove(key);
    }
}
