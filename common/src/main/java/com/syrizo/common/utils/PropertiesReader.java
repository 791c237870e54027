/*
 * Loads name.properties from the classpath on first use and serves later lookups from a per-name
 * cache; a key the file lacks gives null.
 */
package com.syrizo.common.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 读取 classpath 下的 properties 配置
 */
public class PropertiesReader {

    private static final Map<String, Properties> LOADED = new ConcurrentHashMap<>();

    /**
     * 读取 name.properties 中 key 的值，每个文件只加载一次
     */
    public static String getValue(String name, String key) {
        return LOADED.computeIfAbsent(name, PropertiesReader::load).getProperty(key);
    }

    private static Properties load(String name) {
        Properties properties = new Properties();
        try (InputStream in = PropertiesReader.class.getClassLoader().getResourceAsStream(name + ".properties")) {
            // load(InputStream) reads ISO-8859-1, so other characters need unicode escapes; a
            // missing file gives a null stream and NullPointerException, and a failed load is not
            // cached.
            properties.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return properties;
    }
}
