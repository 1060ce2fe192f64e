/*
 * Sends a GET carrying the friend id followed by the current archive id from TokenMaintainer. The
 * reply is a WsVerificationCodeOne.
 */
package com.vellanex.Ucare.protocal.api.core.member;

import com.vellanex.Ucare.TokenMaintainer;
import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

/**
 * 删除健康管家的interface
 */
public class deletefriend {
    private static final String target = "/member/api/myfriends/list/deletefriend";

    public static class Request {
    }

    public static class Response {
        public WsObject.WsVerificationCodeOne Result;
    }

    /**
     * The friend id comes before the archive id: friend 15 with archive 4 gives
     * /member/api/myfriends/list/deletefriend/15/4.
     */
    public static void send(int friendid, Request request, ProtocalScheduler.Handler<Response> responseHandler) {
        ProtocalScheduler.send(target + "/" + friendid + "/" + TokenMaintainer.getArchiveId(), ProtocalScheduler.HttpMethod.GET, request, responseHandler);
    }
}
