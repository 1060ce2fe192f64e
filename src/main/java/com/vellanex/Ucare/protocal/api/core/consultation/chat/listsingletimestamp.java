/*
 * Fetches a single consultation chat detail with a GET whose path adds a timestamp after the
 * archive and theme ids; the reply has the same shape as in listsingle.
 */
package com.vellanex.Ucare.protocal.api.core.consultation.chat;

import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

public class listsingletimestamp {

    private static final String target = "/member/api/consultation/chat/list";

    public static void send(int archiveid,int themeid,long timestamp, Request request, ProtocalScheduler.Handler<Response> handler) {
        // For archiveid 12, themeid 5 and timestamp 42 the path is
        // /member/api/consultation/chat/list/12/5/42, with the long written out in full decimal.
        ProtocalScheduler.send(target + "/" + archiveid + "/" + themeid+"/"+timestamp, ProtocalScheduler.HttpMethod.GET, request, handler);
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
