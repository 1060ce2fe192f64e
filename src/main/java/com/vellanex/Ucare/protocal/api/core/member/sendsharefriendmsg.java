/*
 * Posts a WsFriendMsgWhetherAdd object to confirmationmsg for the current archive id. The reply is
 * a WsVerificationCodeOne under Result.
 */
package com.vellanex.Ucare.protocal.api.core.member;

import com.vellanex.Ucare.TokenMaintainer;
import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

/**
 * 是否同意该健康管家加入好友
 */
public class sendsharefriendmsg {
    private static final String target = "/member/api/myfriends/list/msgreminder/confirmationmsg";

    public static class Request {
        /**
         * The field is named send, the same as the static method. Java keeps the two names apart,
         * so request.send refers to this object.
         */
        public WsObject.WsFriendMsgWhetherAdd send = new WsObject.WsFriendMsgWhetherAdd();
    }

    public static class Response {
        public WsObject.WsVerificationCodeOne Result;
    }

    public static void send(Request request, ProtocalScheduler.Handler<Response> responseHandler) {
        ProtocalScheduler.send(target + "/" + TokenMaintainer.getArchiveId(), ProtocalScheduler.HttpMethod.POST, request, responseHandler);
    }
}
