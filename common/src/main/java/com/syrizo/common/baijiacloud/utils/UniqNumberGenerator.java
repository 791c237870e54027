/*
 * Empty class with no members, fields or methods; it holds no state.
 */
package com.syrizo.common.baijiacloud.utils;

public class UniqNumberGenerator {
}
