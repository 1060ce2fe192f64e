/*
 * Fetches the survey library with a plain GET to a fixed path, expecting a WsSurveyLibrary array
 * at LIST.SurveyLibrary.
 */
package com.vellanex.Ucare.protocal.api.core.member;

import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

public class investigation {
    private static final String target = "/core/api/member/investigation";

    public static class Request {
    }

    public static class Response {
        public Root LIST;

        public static class Root {
            public WsObject.WsSurveyLibrary[] SurveyLibrary;
        }
    }

    /**
     * The path has no id segment, so every caller requests the same URL, whatever archive is
     * current.
     */
    public static void send(Request request, ProtocalScheduler.Handler<Response> responseHandler) {
        ProtocalScheduler.send(target, ProtocalScheduler.HttpMethod.GET, request, responseHandler);
    }
}
