/*
 * Lists devices for a given archive id with a GET; the result is expected as a WsDevice array at
 * LIST.HealthDevice.
 */
package com.vellanex.Ucare.protocal.api.core.member;

import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

public class getdevice {
    private static final String target = "/core/api/member/list/device";

    public static class Request {
    }

    public static class Response {
        public Root LIST;

        public static class Root {
            public WsObject.WsDevice[] HealthDevice;
        }
    }

    /**
     * The archive id comes from the caller rather than TokenMaintainer, so id 2 gives
     * /core/api/member/list/device/2.
     */
    public static void send(int archiveid, Request request, ProtocalScheduler.Handler<Response> responseHandler) {
        ProtocalScheduler.send(target + "/" + archiveid, ProtocalScheduler.HttpMethod.GET, request, responseHandler);
    }
}
