/*
 * Sends a GET to submitpay with the archive id and an order id string as path segments; the
 * Request body is empty.
 */
package com.vellanex.Ucare.protocal.api.core.member;

import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

/**
 * 传入回调参数,且 支付是否成功
 */
public class SubmitGoodsinfo {

    private static final String target = "/member/api/goods/mycenter/healthservice/buyservice/submitpay";

    public static class Request {
    }

    public static class Response {
        public WsObject.WsVerificationCodeOne Result;
    }

    /**
     * orderid is concatenated as-is. A null orderid becomes the literal segment "null", and any
     * slash inside it adds extra segments.
     */
    public static void send(int archiveid, String orderid, Request request, ProtocalScheduler.Handler<Response> responseHandler) {
        ProtocalScheduler.send(target + "/" + archiveid + "/" + orderid, ProtocalScheduler.HttpMethod.GET, request, responseHandler);
    }
}
