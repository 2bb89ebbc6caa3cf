/*
 * Adds nothing to ApiResult: only code, message and raw JSON data.
 */
package com.taltanix.daijia.driver.zz29daijia.app.model.result;

import com.taltanix.daijia.driver.zz29daijia.app.model.ApiResult;

public class CommonResult extends ApiResult {
}
