/*
 * Lists share entries for an archive with a GET, expecting a WsHealthShare array at
 * LIST.HealthShare. setshare posts a single WsHealthShare to a different path.
 */
package com.vellanex.Ucare.protocal.api.core.member;

import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

public class getshare {
    private static final String target = "/core/api/member/list/share";

    public static class Request {
    }

    public static class Response {
        public Root LIST;

        public static class Root {
            public WsObject.WsHealthShare[] HealthShare;
        }
    }

    /**
     * Archive 11 gives /core/api/member/list/share/11.
     */
    public static void send(int archiveid, Request request, ProtocalScheduler.Handler<Response> responseHandler) {
        ProtocalScheduler.send(target + "/" + archiveid, ProtocalScheduler.HttpMethod.GET, request, responseHandler);
    }
}
