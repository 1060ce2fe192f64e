/*
 * Posts a WsSharezhibiao selection to the myfriends share endpoint with the current archive id as
 * the only path segment. The reply is a WsVerificationCodeOne.
 */
package com.vellanex.Ucare.protocal.api.core.member;

import com.vellanex.Ucare.TokenMaintainer;
import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

/**
 *发送需要共享的指标
 */
public class sendsharefriendzhibiao {
    private static final String target = "/member/api/myfriends/list/share";

    public static class Request {
        /**
         * Created together with the Request, so callers set its values in place before calling
         * send.
         */
        public WsObject.WsSharezhibiao shareselect = new WsObject.WsSharezhibiao();
    }

    public static class Response {
        public WsObject.WsVerificationCodeOne Result;
    }

    public static void send(Request request, ProtocalScheduler.Handler<Response> responseHandler) {
        ProtocalScheduler.send(target + "/" + TokenMaintainer.getArchiveId(), ProtocalScheduler.HttpMethod.POST, request, responseHandler);
    }
}
