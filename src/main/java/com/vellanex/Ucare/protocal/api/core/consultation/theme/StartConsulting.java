/*
 * Fetches a selection list with a GET to the selectorganization endpoint.
 * TokenMaintainer.getArchiveId() is appended as the last path segment, and the empty Request adds
 * nothing to the path.
 */
package com.vellanex.Ucare.protocal.api.core.consultation.theme;

import com.vellanex.Ucare.TokenMaintainer;
import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

import java.util.List;

public class StartConsulting {
    private static final String target = "/member/api/healthconsultation/selectorganization";

    public static class Request {
    }

    public static class Response {
        public Root LIST;

        public static class Root {
            public List<WsObject.WsSelectionMechanism> Selectorganization;
        }
    }

    /**
     * The archive id is read on every call, so an id of 7 gives
     * /member/api/healthconsultation/selectorganization/7.
     */
    public static void send(Request request, ProtocalScheduler.Handler<Response> responseHandler) {
        ProtocalScheduler.send(target + "/" + TokenMaintainer.getArchiveId(), ProtocalScheduler.HttpMethod.GET, request, responseHandler);
    }
}
