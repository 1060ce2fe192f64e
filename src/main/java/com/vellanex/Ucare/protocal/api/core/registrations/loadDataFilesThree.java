/*
 * Fetches, by GET, the file list for one mcustomerid. The handler receives a Response whose
 * wsTree4.list holds WsRegistrationHealthArchivesOne entries. The base path is the info path with
 * a "files" segment added.
 */
package com.vellanex.Ucare.protocal.api.core.registrations;

import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

import java.util.List;

/*
 * 3-下载文件列表
 */
public class loadDataFilesThree {
    private final static String target = "/member/api/account/registration/submit/info/files";

    static public class Request {

    }

    static public class Response {
        static public class Root {
            public List<WsObject.WsRegistrationHealthArchivesOne> list;
        }

        public Root wsTree4;
    }

    /**
     * An mcustomerid of 5 gives ".../registration/submit/info/files/5".
     */
    static public void send(int mcustomerid, Request request, ProtocalScheduler.Handler<Response> handler) {
        ProtocalScheduler.send(target + "/" + mcustomerid, ProtocalScheduler.HttpMethod.GET, request, handler);
    }

}
