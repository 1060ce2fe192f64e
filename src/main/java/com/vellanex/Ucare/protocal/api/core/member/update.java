/*
 * Posts a WsHealthArchive to /core/api/member/info for a given archive id and receives a WsResult.
 * getbyid reads from this same path with a GET.
 */
package com.vellanex.Ucare.protocal.api.core.member;

import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

public class update {

    private static final String target = "/core/api/member/info";

    public static class Request {
        public WsObject.WsHealthArchive HealthArchive = new WsObject.WsHealthArchive();
    }

    public static class Response {
        public WsObject.WsResult Result;
    }

    /**
     * Archive 6 posts to /core/api/member/info/6, the same path updateInvestigation posts to.
     */
    public static void send(int archiveid, Request request, ProtocalScheduler.Handler<Response> responseHandler) {
        ProtocalScheduler.send(target + "/" + archiveid, ProtocalScheduler.HttpMethod.POST, request, responseHandler);
    }
}
