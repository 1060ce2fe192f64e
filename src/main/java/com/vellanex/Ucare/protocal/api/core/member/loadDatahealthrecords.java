/*
 * Reads one WsPerfectInformationOne under Perfectinfo with a GET to getmyinfo. The key is the
 * mcustomerid the caller supplies, not the archive id from TokenMaintainer.
 */
package com.vellanex.Ucare.protocal.api.core.member;

import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

/**
 * 获得用户的健康档案
 */
public class loadDatahealthrecords {
    private static final String target = "/member/api/member/info/getmyinfo";

    public static class Request {
    }

    public static class Response {
        public WsObject.WsPerfectInformationOne Perfectinfo;
    }

    /**
     * Customer id 21 gives /member/api/member/info/getmyinfo/21.
     */
    public static void send(int mcustomerid, Request request, ProtocalScheduler.Handler<Response> responseHandler) {
        ProtocalScheduler.send(target + "/" + mcustomerid, ProtocalScheduler.HttpMethod.GET, request, responseHandler);
    }
}
