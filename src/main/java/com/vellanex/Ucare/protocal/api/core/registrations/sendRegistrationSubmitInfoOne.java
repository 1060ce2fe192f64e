package com.vellanex.Ucare.protocal.api.core.registrations;

import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

/*
 注册：提交信息
请求：
post
/member/api/account/registration/submit/:phone/:verificationcode
{ "password": "<password>" }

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
        public String password;
    }

    static public class Response {
        public WsObject.WsVerificationCodeOne Result;
    }

    static public void send(String phone,String password, String code, Request request, ProtocalScheduler.Handler<Response> handler) {
        request.password = password;
        ProtocalScheduler.send(target + "/" + phone + "/" + code, ProtocalScheduler.HttpMethod.POST, request, handler);
    }

}
