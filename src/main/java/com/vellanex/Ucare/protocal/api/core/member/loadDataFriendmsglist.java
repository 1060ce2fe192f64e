/*
 * Fetches friend message reminders with a GET keyed by the current archive id, expecting
 * WsFriendMsg entries at LIST.msgreminder.
 */
package com.vellanex.Ucare.protocal.api.core.member;

import com.vellanex.Ucare.TokenMaintainer;
import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

import java.util.List;

/**
 * 加载健康管家的提示loadDataFriendmsglist.java
 */
public class loadDataFriendmsglist {
    private static final String target = "/member/api/myfriends/list/msgreminder";

    public static class Request {
    }

    public static class Response {
        public Myfriendlist LIST;

        /**
         * This reuses the name Myfriendlist from loadDataFriendlist but is a separate class
         * holding msgreminder, so the two types are not interchangeable.
         */
        public static class Myfriendlist {
            public List<WsObject.WsFriendMsg> msgreminder;
        }
    }

    /**
     * Archive 9 gives /member/api/myfriends/list/msgreminder/9.
     */
    public static void send(Request request, ProtocalScheduler.Handler<Response> responseHandler) {
        ProtocalScheduler.send(target + "/" + TokenMaintainer.getArchiveId(), ProtocalScheduler.HttpMethod.GET, request, responseHandler);
    }
}
