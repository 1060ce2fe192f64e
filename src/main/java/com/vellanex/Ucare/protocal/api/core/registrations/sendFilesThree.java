/*
 * POSTs a WsSendRegistrationHealthArchives1 body to a fixed path with no id segment, so any
 * identifying data must travel inside Submit. The handler receives a WsVerificationCodeOne.
 */
package com.vellanex.Ucare.protocal.api.core.registrations;

import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

/*
 * 4-上传文件内容
 */
public class sendFilesThree  {
    private final static String target = "/member/api/account/registration/submit/info/filesfilecontent";

    static public class Request {
        /**
         * Created with the Request so a caller can set fields on Submit right away.
         */
        public WsObject.WsSendRegistrationHealthArchives1 Submit = new WsObject.WsSendRegistrationHealthArchives1();
    }

    static public class Response {
        public WsObject.WsVerificationCodeOne Result;
    }

    static public void send(Request request, ProtocalScheduler.Handler<Response> handler) {
        ProtocalScheduler.send(target, ProtocalScheduler.HttpMethod.POST, request, handler);
    }

}
