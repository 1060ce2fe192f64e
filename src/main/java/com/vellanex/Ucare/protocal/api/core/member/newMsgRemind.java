/*
 * Sends a GET to the pushmessage endpoint for the current archive id and expects a single WsMsg
 * under Result.
 */
package com.vellanex.Ucare.protocal.api.core.member;

import com.vellanex.Ucare.TokenMaintainer;
import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

/**
 * 是否有健康提醒信息
 */
public class newMsgRemind {
    private static final String target = "/member/api/account/pushmessage";

    public static class Request {
    }

    public static class Response {
        public WsObject.WsMsg Result;
    }

    /**
     * getArchiveId is called on every send, so the next call always uses whatever id
     * TokenMaintainer returns at that moment.
     */
    public static void send(Request request, ProtocalScheduler.Handler<Response> responseHandler) {
        ProtocalScheduler.send(target + "/" + TokenMaintainer.getArchiveId(), ProtocalScheduler.HttpMethod.GET, request, responseHandler);
    }
}
