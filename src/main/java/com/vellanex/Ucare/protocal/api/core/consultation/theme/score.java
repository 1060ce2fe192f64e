/*
 * Submits a score for a theme as a GET, with the score, archive id and theme id in the path; the
 * reply is one WsResult.
 */
package com.vellanex.Ucare.protocal.api.core.consultation.theme;

import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

public class score {
    private static final String target = "/member/api/healthconsultation/score";

    public static class Request{
    }

    public static class Response{
        public WsObject.WsResult Result;
    }

    /**
     * The score comes first, unlike in reportscore: score 5, archive 8 and theme 3 give
     * /member/api/healthconsultation/score/5/8/3.
     */
    public static void send(int score , int archiveid , int themeid , Request request , ProtocalScheduler.Handler<Response> responseHandler){
        ProtocalScheduler.send(target + "/" +score+"/"+ archiveid+"/"+themeid, ProtocalScheduler.HttpMethod.GET, request, responseHandler);
    }
}
