/*
 * Posts a Request carrying one WsOnlineConsultationTheme to the theme add endpoint for an archive
 * id the caller supplies. The reply is a single WsResult.
 */
package com.vellanex.Ucare.protocal.api.core.consultation.theme;

import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

public class add {
    private static final String target = "/member/api/consultation/theme/add";

    public static class Request {
        /**
         * Created together with the Request, so callers can set its fields in place before calling
         * send.
         */
        public WsObject.WsOnlineConsultationTheme OnlineConsultationTheme = new WsObject.WsOnlineConsultationTheme();
    }

    public static class Response {
        public WsObject.WsResult Result;
    }

    public static void send(int archiveid, Request request, ProtocalScheduler.Handler<Response> responseHandler) {
        ProtocalScheduler.send(target + "/" + archiveid, ProtocalScheduler.HttpMethod.POST, request, responseHandler);
    }
}
