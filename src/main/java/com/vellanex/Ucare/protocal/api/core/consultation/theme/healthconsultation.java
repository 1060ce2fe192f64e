/*
 * Issues a GET for a list of WsHealthConsultation entries, expected under LIST.Advisorylist. The
 * only path parameter is the archive id from TokenMaintainer.
 */
package com.vellanex.Ucare.protocal.api.core.consultation.theme;

import com.vellanex.Ucare.TokenMaintainer;
import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

import java.util.List;

public class healthconsultation {
    private static final String target = "/member/api/healthconsultation/list";

    public static class Request {
    }

    public static class Response {
        public Root LIST;

        public static class Root {
            public List<WsObject.WsHealthConsultation> Advisorylist;
        }
    }

    /**
     * An archive id of 42 gives /member/api/healthconsultation/list/42; the empty Request
     * contributes no data.
     */
    public static void send(Request request, ProtocalScheduler.Handler<Response> responseHandler) {
        ProtocalScheduler.send(target + "/" + TokenMaintainer.getArchiveId(), ProtocalScheduler.HttpMethod.GET, request, responseHandler);
    }

}
