/*
 * Reads one WsHealthArchive by archive id with a GET. The update and updateInvestigation calls
 * POST to this same /core/api/member/info path.
 */
package com.vellanex.Ucare.protocal.api.core.member;

import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

public class getbyid {
    private static final String target = "/core/api/member/info";

    public static class Request {
    }

    public static class Response {
        public WsObject.WsHealthArchive HealthArchive;
    }

    /**
     * Archive 6 gives /core/api/member/info/6.
     */
    public static void send(int archiveid, Request request, ProtocalScheduler.Handler<Response> responseHandler) {
        ProtocalScheduler.send(target + "/" + archiveid, ProtocalScheduler.HttpMethod.GET, request, responseHandler);
    }
}
