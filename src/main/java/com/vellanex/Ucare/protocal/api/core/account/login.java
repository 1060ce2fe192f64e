/*
 * Posts a WsAccountInfo under Account to a fixed account path and reads back a WsAccount, the same
 * type changepwd sends.
 */
package com.vellanex.Ucare.protocal.api.core.account;

import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

public class login {

    private static final String target = "/member/api/account/login";

    public static void send(Request request, ProtocalScheduler.Handler<Response> handler) {
        ProtocalScheduler.send(target, ProtocalScheduler.HttpMethod.POST, request, handler);
    }

    public static class Request {
        public WsObject.WsAccountInfo Account;

        /**
         * Account is created here, so a new Request is ready for its fields to be set.
         */
        public Request() {
            Account = new WsObject.WsAccountInfo();
        }
    }

    public static class Response {
        public WsObject.WsAccount Account;
    }

}
