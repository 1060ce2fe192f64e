/*
 * Fetches WsHealthServiceTwo entries from the myhealthservice endpoint for a given archive id.
 * They are expected at LIST.MyhealthService rather than at the HealthService field that
 * loadDataHealthService uses.
 */
package com.vellanex.Ucare.protocal.api.core.member;

import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

import java.util.List;

public class loadDataMyHealthService {
    private static final String target = "/member/api/goods/mycenter/myhealthservice";

    public static class Request {
    }

    public static class Response {
        public Root LIST;

        public static class Root {
            public List<WsObject.WsHealthServiceTwo> MyhealthService;
        }
    }

    /**
     * Archive 4 gives /member/api/goods/mycenter/myhealthservice/4.
     */
    public static void send(int archiveid, Request request, ProtocalScheduler.Handler<Response> responseHandler) {
        ProtocalScheduler.send(target + "/" + archiveid, ProtocalScheduler.HttpMethod.GET, request, responseHandler);
    }
}
