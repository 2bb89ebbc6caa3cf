/*
 * Parses a raw source string into UpdateInfo; may throw on failure.
 */
package com.taltanix.daijia.driver.zz29daijia.update;

public interface IUpdateParser {
    UpdateInfo parse(String source) throws Exception;
}
