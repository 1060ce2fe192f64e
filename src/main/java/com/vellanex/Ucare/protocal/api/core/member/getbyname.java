/*
 * Sends a GET to the addfriend endpoint with the loginuser string and then the current archive id
 * as path segments. The reply is a WsVerificationCodeOne.
 */
package com.vellanex.Ucare.protocal.api.core.member;

import com.vellanex.Ucare.TokenMaintainer;
import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

/**
 * 通过手机号查找健康管 家
 */
public class getbyname {
    private static final String target = "/member/api/myfriends/list/addfriend";

    public static class Request {
    }

    public static class Response {
        public WsObject.WsVerificationCodeOne Result;
    }

    /**
     * loginuser is not encoded here, so a slash or space reaches the path unchanged, and null
     * becomes the text "null".
     */
    public static void send(String loginuser, Request request, ProtocalScheduler.Handler<Response> responseHandler) {
        ProtocalScheduler.send(target + "/" + loginuser + "/" + TokenMaintainer.getArchiveId(), ProtocalScheduler.HttpMethod.GET, request, responseHandler);
    }
}
