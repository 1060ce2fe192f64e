/*
 * Downloads raw bytes by GETting whatever url the Request holds, with no fixed endpoint prefix,
 * and expects the body in Response.data.
 */
package com.vellanex.Ucare.protocal.api.core.download;

import com.vellanex.Ucare.protocal.ProtocalScheduler;

public class datasheet {
    public static class Request {
        public String url;
    }

    public static class Response {
        public byte[] data;
    }

    /**
     * A null request throws NullPointerException when request.url is read, before anything is
     * sent.
     */
    public static void send(Request request, ProtocalScheduler.Handler<Response> responseHandler){
        ProtocalScheduler.send(request.url, ProtocalScheduler.HttpMethod.GET, request, responseHandler);
    }
}
