/*
 * Sends a password change as an HTTP PUT to a fixed account path, with a WsAccount under Account,
 * and expects a WsResult under Result.
 */
package com.vellanex.Ucare.protocal.api.core.account;

import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

public class changepwd {

    private static final String target = "/member/api/account/changepwd";

    public static void send(Request request, ProtocalScheduler.Handler<Response> handler) {
        ProtocalScheduler.send(target, ProtocalScheduler.HttpMethod.PUT, request, handler);
    }

    public static class Request {
        public WsObject.WsAccount Account;

        /**
         * Account is created up front, so user, pwd and newPwd can be set without a null check.
         */
        public Request() {
            Account = new WsObject.WsAccount();
        }
    }

    public static class Response {
        public WsObject.WsResult Result;
    }

}
