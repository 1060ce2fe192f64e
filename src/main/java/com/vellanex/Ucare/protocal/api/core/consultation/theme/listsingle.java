/*
 * Requests one page of theme data with a GET whose path ends in the archive id, the page number
 * and the page size. The expected reply is LIST.OnlineConsultationTheme.
 */
package com.vellanex.Ucare.protocal.api.core.consultation.theme;

import com.vellanex.Ucare.TokenMaintainer;
import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

public class listsingle {
    private static final String target = "/member/api/consultation/theme/list";

    public static class Request {
    }

    public static class Response {
        public Root LIST ;
        public static class Root {
            public WsObject.WsOnlineConsultationTheme OnlineConsultationTheme;
        }
    }

    /**
     * Archive 3, page 1 and size 20 give /member/api/consultation/theme/list/3/1/20; the numbers
     * are not range-checked here.
     */
    public static void send(int pageNum ,int size ,Request request , ProtocalScheduler.Handler<Response> responseHandler) {
           ProtocalScheduler.send(target+"/"+TokenMaintainer.getArchiveId()+"/"+pageNum+"/"+size, ProtocalScheduler.HttpMethod.GET, request, responseHandler);
    }

}
