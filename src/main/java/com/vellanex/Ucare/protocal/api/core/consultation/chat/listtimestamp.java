/*
 * Fetches consultation chat details as a list, like list, but with a timestamp segment added after
 * the archive and theme ids.
 */
package com.vellanex.Ucare.protocal.api.core.consultation.chat;

import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

import java.util.List;

public class listtimestamp {

    private static final String target = "/member/api/consultation/chat/list";

    public static void send(int archiveid,int themeid,long timestamp, Request request, ProtocalScheduler.Handler<Response> handler) {
        // The long is appended as it is, so a negative timestamp keeps its sign: -1 gives
        // /member/api/consultation/chat/list/12/5/-1.
        ProtocalScheduler.send(target + "/" + archiveid + "/" + themeid+"/"+timestamp, ProtocalScheduler.HttpMethod.GET, request, handler);
    }

    public static class Request {

    }

    public static class Response {
        public Root LIST;
        public static class Root{
            public List<WsObject.WsOnlineConsultationDetail> OnlineConsultationDetail;
        }
    }
}
