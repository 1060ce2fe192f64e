/*
 * Submits a registration as a GET whose path carries the phone, password and verification code in
 * that order. The result reaches the handler as a WsVerificationCodeOne. The path layout matches
 * the forgotten-password submit call.
 */
package com.vellanex.Ucare.protocal.api.core.registrations;

import android.net.Uri;

import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

/*
 注册：提交信息
请求：
get兼容
/member/api/account/registration/submit/:phone/:password/:verificationcode

响应：
{
      "Result":
	{
              "code":"<resultcode>",
		 "description" : “<description>”
	}
}
目前响应没有定义具体细节。
 */

public class sendRegistrationSubmitInfoOne {
    private final static String target = "/member/api/account/registration/submit";

    static public class Request {

    }

    static public class Response {
        public WsObject.WsVerificationCodeOne Result;
    }

    /**
     * The password is percent-encoded by Uri.encode, so reserved characters cannot split it across
     * path segments.
     */
    static public void send(String phone,String password, String code, Request request, ProtocalScheduler.Handler<Response> handler) {
        ProtocalScheduler.send(target + "/" + phone + "/" + Uri.encode(password) + "/" + code, ProtocalScheduler.HttpMethod.GET, request, handler);
    }

}
