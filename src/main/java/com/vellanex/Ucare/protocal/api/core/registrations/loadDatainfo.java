/*
 * POSTs a WsPerfectInformationOne body to the info path for one mcustomerid, and the handler
 * receives a WsVerificationCodeOne in Result.
 */
package com.vellanex.Ucare.protocal.api.core.registrations;

import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

/*
 * 2-下载注册页面缺省用户信息
 */
public class loadDatainfo  {
    private final static String target = "/member/api/account/registration/submit/info";

    static public class Request {
        /**
         * Created together with the Request, so callers can set its fields directly before send
         * without a null check.
         */
        public WsObject.WsPerfectInformationOne Perfectinfo = new WsObject.WsPerfectInformationOne();
    }

    static public class Response {
        public WsObject.WsVerificationCodeOne Result;
    }

    static public void send(int mcustomerid, Request request, ProtocalScheduler.Handler<Response> handler) {
        ProtocalScheduler.send(target + "/" + mcustomerid, ProtocalScheduler.HttpMethod.POST, request, handler);
    }

}
