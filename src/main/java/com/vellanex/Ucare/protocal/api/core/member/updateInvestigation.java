/*
 * Posts a WsHealthInvestigation to the /core/api/member/info path that update also uses, with the
 * archive id appended, and expects a WsResult.
 */
package com.vellanex.Ucare.protocal.api.core.member;

import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

public class updateInvestigation {
    private static final String target = "/core/api/member/info";

    public static class Request {
        /**
         * Named HealthArchive as in update, but its type is WsHealthInvestigation; the type is the
         * only difference between the two requests.
         */
        public WsObject.WsHealthInvestigation HealthArchive = new WsObject.WsHealthInvestigation();
    }

    public static class Response {
        public WsObject.WsResult Result;
    }

    public static void send(int archiveid, Request request, ProtocalScheduler.Handler<Response> responseHandler) {
        ProtocalScheduler.send(target + "/" + archiveid, ProtocalScheduler.HttpMethod.POST, request, responseHandler);
    }
}
