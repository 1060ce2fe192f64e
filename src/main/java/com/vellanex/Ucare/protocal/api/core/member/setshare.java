/*
 * Posts one WsHealthShare to /member/api/member/share for an archive id the caller supplies, and
 * the reply is a WsResult.
 */
package com.vellanex.Ucare.protocal.api.core.member;

import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

public class setshare {
    private static final String target = "/member/api/member/share";

    public static class Request {
        /**
         * Unlike most Request payloads here, this field is not initialized, so it stays null until
         * a caller assigns it.
         */
        public WsObject.WsHealthShare HealthShare;
    }

    public static class Response {
        public WsObject.WsResult Result;
    }

    public static void send(int archiveid, Request request, ProtocalScheduler.Handler<Response> responseHandler) {
        ProtocalScheduler.send(target + "/" + archiveid, ProtocalScheduler.HttpMethod.POST, request, responseHandler);
    }
}
