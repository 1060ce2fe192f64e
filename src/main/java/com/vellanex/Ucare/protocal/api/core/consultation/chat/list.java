/*
 * Fetches consultation chat details with a GET on the list path plus archive and theme ids,
 * reading LIST.OnlineConsultationDetail as a list.
 */
package com.vellanex.Ucare.protocal.api.core.consultation.chat;

import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

import java.util.List;

public class list {

    private static final String target = "/member/api/consultation/chat/list";

    public static void send(int archiveid,int themeid, Request request, ProtocalScheduler.Handler<Response> handler) {
        ProtocalScheduler.send(target + "/" + archiveid + "/" + themeid, ProtocalScheduler.HttpMethod.GET, request, handler);
    }

    /**
     * Has no fields; an empty instance is still passed to send.
     */
    public static class Request {

    }

    public static class Response {
        public Root LIST;
        public static class Root{
            public List<WsObject.WsOnlineConsultationDetail> OnlineConsultationDetail;
        }
    }
}
