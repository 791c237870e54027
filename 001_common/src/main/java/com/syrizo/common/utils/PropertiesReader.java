package com.syrizo.common.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * 读取 classpath 下的 properties 配置
 */
public class PropertiesReader {

    /**
     * 读取 name.properties 中 key 的值
     */
    public static String getValue(String name, String key) {
        Properties properties = new Properties();
        try (InputStream in = PropertiesReader.class.getClassLoader().getResourceAsStream(name + ".properties")) {
            properties.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return properties.getProperty(key);
    }
}
