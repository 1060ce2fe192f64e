/*
 * Uses the same path and GET as list, and differs only in reading LIST.OnlineConsultationDetail as
 * a single detail instead of a list.
 */
package com.vellanex.Ucare.protocal.api.core.consultation.chat;

import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

public class listsingle {

    private static final String target = "/member/api/consultation/chat/list";

    public static void send(int archiveid,int themeid, Request request, ProtocalScheduler.Handler<Response> handler) {
        // For archiveid 12 and themeid 5 the path is /member/api/consultation/chat/list/12/5, the
        // same path list builds.
        ProtocalScheduler.send(target + "/" + archiveid + "/" + themeid, ProtocalScheduler.HttpMethod.GET, request, handler);
    }

    public static class Request {

    }

    public static class Response {
        public Root LIST;
        public static class Root{
            public WsObject.WsOnlineConsultationDetail OnlineConsultationDetail;
        }
    }
}
