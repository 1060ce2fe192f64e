/*
 * Sends a score, keyed by archive, report and organization ids, entirely as GET path segments. The
 * empty Request carries nothing, and the reply is one WsResult.
 */
package com.vellanex.Ucare.protocal.api.core.consultation.theme;

import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

/**
 * 根据报告id同服务机构id进行对服务机构的评分
 */
public class reportscore {
    private static final String target = "/member/api/report/score";

    public static class Request {
    }

    public static class Response {
        public WsObject.WsResult Result;
    }

    /**
     * The path follows the parameter order: archive 5, report 9, score 4 and org 2 give
     * /member/api/report/score/5/9/4/2.
     */
    public static void send(int archiveid , int reportId , int score , int orgid , Request request, ProtocalScheduler.Handler<Response> responseHandler) {
        ProtocalScheduler.send(target + "/" + archiveid+"/"+reportId+"/"+score+"/"+orgid, ProtocalScheduler.HttpMethod.GET, request, responseHandler);
    }
}
