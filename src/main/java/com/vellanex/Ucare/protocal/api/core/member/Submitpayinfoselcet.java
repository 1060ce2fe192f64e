/*
 * Queries payment status with a GET whose path carries the archive id, a numeric paymentstatus and
 * the order id, in that order.
 */
package com.vellanex.Ucare.protocal.api.core.member;

import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

/**
 * 用户取消支付，查询该订单号是否存在
 */
public class Submitpayinfoselcet {

    private static final String target = "/member/api/goods/mycenter/healthservice/buyservice/paymentstatus";

    public static class Request {
    }

    public static class Response {
        public WsObject.WsVerificationCodeOne Result;
    }


    /**
     * Archive 10, status 0 and order "A1" give
     * /member/api/goods/mycenter/healthservice/buyservice/paymentstatus/10/0/A1; a null orderid
     * becomes "null".
     */
    public static void send(int archiveid, int paymentstatus, String orderid, Request request, ProtocalScheduler.Handler<Response> responseHandler) {
        ProtocalScheduler.send(target + "/" + archiveid + "/" + paymentstatus + "/" + orderid, ProtocalScheduler.HttpMethod.GET, request, responseHandler);
    }
}
