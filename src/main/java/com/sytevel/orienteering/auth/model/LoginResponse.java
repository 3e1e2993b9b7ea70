package com.sytevel.orienteering.auth.model;

import com.sytevel.orienteering.net.OtResponse;

/**
 * 登入接口返回
 *
 */

class LoginResponse extends OtResponse {
}
