/*
 * Loads purchase history for one goods id with a GET. Two lists are expected under LIST: Buyhistor
 * of WsBuyHistoryThree and Servicestatus of WsBuyHistoryTwo.
 */
package com.vellanex.Ucare.protocal.api.core.member;

import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

import java.util.List;

public class loadDataBuyHistoryActivity {
    private static final String target = "/member/api/goods/mycenter/healthservice/buyhistory";

    public static class Request {
    }

    public static class Response {
        public Root LIST;

        public static class Root {
            public List<WsObject.WsBuyHistoryThree> Buyhistor;
            public List<WsObject.WsBuyHistoryTwo> Servicestatus;
        }
    }

    /**
     * The path puts goodsid before archiveid, the reverse of the parameter order: archiveid 3 and
     * goodsid 50 give /member/api/goods/mycenter/healthservice/buyhistory/50/3.
     */
    public static void send(int archiveid, int goodsid, Request request, ProtocalScheduler.Handler<Response> responseHandler) {
        ProtocalScheduler.send(target + "/" + goodsid + "/" + archiveid, ProtocalScheduler.HttpMethod.GET, request, responseHandler);
    }
}
