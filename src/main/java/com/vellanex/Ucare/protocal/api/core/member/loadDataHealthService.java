/*
 * Lists health services for a given archive id with a GET, expecting WsHealthServiceTwo entries at
 * LIST.HealthService.
 */
package com.vellanex.Ucare.protocal.api.core.member;

import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

import java.util.List;

public class loadDataHealthService {
    private static final String target = "/member/api/goods/mycenter/healthservice";

    public static class Request {
    }

    public static class Response {
        public Root LIST;

        public static class Root {
            public List<WsObject.WsHealthServiceTwo> HealthService;
        }
    }

    /**
     * Archive 4 gives /member/api/goods/mycenter/healthservice/4; loadDataMyHealthService uses the
     * myhealthservice path with the same element type.
     */
    public static void send(int archiveid, Request request, ProtocalScheduler.Handler<Response> responseHandler) {
        ProtocalScheduler.send(target + "/" + archiveid, ProtocalScheduler.HttpMethod.GET, request, responseHandler);
    }
}
