/*
 * Posts a WsBuyService payload to the buyservice endpoint for the given archive id. The reply is a
 * WsVerificationCodeOne under Result.
 */
package com.vellanex.Ucare.protocal.api.core.member;

import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

public class SubmitBuyServiceInfoActivity {

    private static final String target = "/member/api/goods/mycenter/healthservice/buyservice";

    public static class Request {
        /**
         * Created together with the Request, so callers fill its fields in place before calling
         * send.
         */
        public WsObject.WsBuyService Buyservice = new WsObject.WsBuyService();
    }

    public static class Response {
        public WsObject.WsVerificationCodeOne Result;
    }

    public static void send(int archiveid, Request request, ProtocalScheduler.Handler<Response> responseHandler) {
        ProtocalScheduler.send(target + "/" + archiveid, ProtocalScheduler.HttpMethod.POST, request, responseHandler);
    }

}
