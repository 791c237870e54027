/*
 * Contract returning a generated number for a key, given initial value and offset.
 */
package com.syrizo.common.cache;

public interface UniqNumberGenerator {

    Long genUniqNumber(String key, Long initValue, Long offset);


}
