/*
 * Requests, by GET, a password-change verification code by appending the phone number to the
 * changepwd path. The empty Request only fills ProtocalScheduler.send's arguments, and the handler
 * receives a WsVerificationCodeOne.
 */
package com.vellanex.Ucare.protocal.api.core.registrations;

import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

/*
 *  忘记密码：请求验证码
   协议：GET
/member/api/account/changepwd/verificationcode/:phone

 */

public class sendForgetPwdPhone {
    private final static String target = "/member/api/account/changepwd/verificationcode";

    static public class Request {

    }

    static public class Response {
        public WsObject.WsVerificationCodeOne Result;
    }

    static public void send(String phone, Request request, ProtocalScheduler.Handler<Response> handler) {
        ProtocalScheduler.send(target + "/" + phone, ProtocalScheduler.HttpMethod.GET, request, handler);
    }

}
