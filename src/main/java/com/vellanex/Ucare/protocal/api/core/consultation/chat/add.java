/*
 * Posts one consultation chat message, with the archive and theme ids in the path and the message
 * body under OnlineConsultationDetail, and reads a WsResult back.
 */
package com.vellanex.Ucare.protocal.api.core.consultation.chat;

import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

public class add {

    private static final String target = "/member/api/consultation/chat/add";

    public static void send(int archiveid,int themeid, Request request, ProtocalScheduler.Handler<Response> handler) {
        // For archiveid 12 and themeid 5 the path becomes /member/api/consultation/chat/add/12/5;
        // the body's own archiveId and themeid are left as the caller set them.
        ProtocalScheduler.send(target + "/" + archiveid + "/" + themeid, ProtocalScheduler.HttpMethod.POST, request, handler);
    }

    public static class Request {
        public WsObject.WsOnlineConsultationDetailAdd OnlineConsultationDetail;

        public Request() {
            OnlineConsultationDetail = new WsObject.WsOnlineConsultationDetailAdd();
        }
    }

    public static class Response {
        public WsObject.WsResult Result;
    }
}
