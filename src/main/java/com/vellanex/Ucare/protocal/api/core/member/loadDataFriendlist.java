/*
 * Loads the friend list for the archive id from TokenMaintainer with a GET. The expected Response
 * holds a myfriendlist object whose field list contains WsShareFriend entries.
 */
package com.vellanex.Ucare.protocal.api.core.member;

import com.vellanex.Ucare.TokenMaintainer;
import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

import java.util.List;

/**
 * 加载健康管家的entries
 */
public class loadDataFriendlist {
    private static final String target = "/member/api/myfriends/list";

    public static class Request {
    }

    public static class Response {
        /**
         * This is named myfriendlist, not LIST as in loadDataFriendmsglist, so code that reads the
         * reply must use this field name.
         */
        public Myfriendlist myfriendlist;

        public static class Myfriendlist {
            public List<WsObject.WsShareFriend> field;
        }
    }

    public static void send(Request request, ProtocalScheduler.Handler<Response> responseHandler) {
        ProtocalScheduler.send(target + "/" + TokenMaintainer.getArchiveId(), ProtocalScheduler.HttpMethod.GET, request, responseHandler);
    }
}
