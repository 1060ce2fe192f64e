/*
 * Holds the signed-in account and its server token in one static instance and keeps the token
 * fresh. set or setDigest store the credentials and start a login request through the response
 * handler. Its success callback records the token and profile fields and, when the ticker is
 * running, schedules the next refresh 590000 ms later. Each result goes to the single registered
 * Observer, which is then cleared. A token counts as expired once the credentials change or the
 * timeout passes, and while a refresh runs the token is null, so setTokenForHeader adds no
 * headers.
 */
package com.vellanex.Ucare;

import android.os.Handler;

import com.vellanex.Ucare.Util.MdSecurityUtil;
import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;
import com.vellanex.Ucare.protocal.api.core.account.login;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import junit.framework.Assert;

public class TokenMaintainer {

    private static final String TAG = TokenMaintainer.class.getSimpleName();

    /**
     * 10 * 59 * 1000 = 590000 ms, that is 9 minutes 50 seconds, used both as the expiry age and as
     * the ticker's refresh delay.
     */
    private static final long TimeoutTime = 10 * 59 * 1000;

    private static TokenMaintainer mTokenMaintainer;

    static {
        // The single instance behind every static method; resetAllState replaces it, dropping
        // credentials, token and ticker together.
        mTokenMaintainer = new TokenMaintainer();
    }

    // observability
    public static class Observer {

        /**
         * One slot only: a later registerOnce replaces an observer that has not been notified yet.
         */
        private static Observer mObserver;
        public static void registerOnce(Observer observer) {
            mObserver = observer;
        }

        static void notify(boolean success, String errMsg) {
            // With no observer registered the result is dropped.
            if( mObserver == null ) return;

            mObserver.onResult(success, errMsg);
            // Cleared after the callback, so each observer gets at most one result, and an
            // observer registered from inside onResult is cleared right away.
            mObserver = null;
        }

        protected void onResult(boolean success, String errMsg) { }
    }

    // members

    private String headurl;
    /**
     * member and integral, like headurl and name, are copied from each successful login response
     * and keep their last values through later refreshes.
     */
    private String member;
    private int integral;


    /**
     * Set by start() on the calling thread's looper and cleared by stop(); while null no automatic
     * refresh is scheduled.
     */
    private Handler mTicker;
    /**
     * Holds either the typed password or, after setDigest, the login digest itself.
     */
    private String mPassword;
    private String mLoginName;

    /**
     * The value sent as the login's pwd: a hash of the login name followed by the password, or the
     * saved digest passed to setDigest.
     */
    private String mPasswordDigest;
    private String mdevice_token;
    private String name;

    private String mToken;
    private int mArchiveId;
    /**
     * The login name and password concatenated at the last successful login; isExpired compares it
     * against the current credentials.
     */
    private String mParamDigest;
    private long mRequestTime;

    // constructor

    private TokenMaintainer() { }

    public static void resetAllState() {
        mTokenMaintainer = new TokenMaintainer();
    }

    // controller

    public static void start() {
        // The Handler binds to the looper of the thread calling start(), so call it from a looper
        // thread such as the main thread.
        mTokenMaintainer.mTicker = new Handler();
        refresh();
    }

    public static void stop() {
        mTokenMaintainer.cancelTicker();
        mTokenMaintainer.mTicker = null;
    }

    // init

    public static void set(String lgoinName, String password,String device_token) {
        // Only new or changed non-null credentials, or a stale token, start a request. Otherwise
        // the current token is still valid, and success is reported synchronously. The device
        // token is stored only on the changed-credentials branch. When a refresh is already
        // running, no new one starts and the observer waits for that refresh's result.
        if( lgoinName != null && password != null
                && ( !lgoinName.equals(mTokenMaintainer.mLoginName)
                    || !password.equals(mTokenMaintainer.mPassword))) {
            mTokenMaintainer.mLoginName = lgoinName;
            mTokenMaintainer.mPassword = password;
            mTokenMaintainer.mdevice_token = device_token;
            mTokenMaintainer.doRefreshToken();
            return;
        }
        if( mTokenMaintainer.isExpired() ) {
            if( !isRefreshing() ) {
                mTokenMaintainer.doRefreshToken();
            }
            return;
        }
        Observer.notify(true, null);
    }

    // a saved login: its digest, the one that login sends, stands in for the password, which is not kept
    public static void setDigest(String lgoinName, String digest, String device_token) {
        // Setting the digest before calling set makes mPassword equal mPasswordDigest, so
        // doRefreshToken sends it unhashed.
        mTokenMaintainer.mPasswordDigest = digest;
        set(lgoinName, digest, device_token);
    }

    public static String getDigest() {
        return mTokenMaintainer.mPasswordDigest;
    }

    // whether pwd is the password of the login, also when that login was a saved one
    public static boolean isPassword(String pwd) {
        try {
            // Because a saved login's digest is this same hash of name plus password, the check
            // gives the same answer whether the login was typed or restored.
            return MdSecurityUtil.getMd(mTokenMaintainer.mLoginName + pwd).equals(mTokenMaintainer.mPasswordDigest);
        } catch (NoSuchAlgorithmException e) {
            return false;
        }
    }

    /**
     * Same decision as the three-argument set, except that the stored device token is left
     * unchanged.
     */
    public static void set(String lgoinName, String password) {
        if( lgoinName != null && password != null
                && ( !lgoinName.equals(mTokenMaintainer.mLoginName)
                    || !password.equals(mTokenMaintainer.mPassword))) {
            mTokenMaintainer.mLoginName = lgoinName;
            mTokenMaintainer.mPassword = password;
            mTokenMaintainer.doRefreshToken();
            return;
        }
        if( mTokenMaintainer.isExpired() ) {
            if( !isRefreshing() ) {
                mTokenMaintainer.doRefreshToken();
            }
            return;
        }
        Observer.notify(true, null);
    }

    public static void refresh() {
        if( mTokenMaintainer.isExpired() ) {
            if( !isRefreshing() ) {
                mTokenMaintainer.doRefreshToken();
            }
        }
    }

    public static void dorefresh() {

            // Unlike refresh, this starts a request even when the token is still fresh, as long as
            // none is running.
            if( !isRefreshing() ) {
                mTokenMaintainer.doRefreshToken();
            }

    }

    public static void cancel() {
        mTokenMaintainer.cancelRefresh();
    }

    // attributes

    public static String getUserName() {
        return mTokenMaintainer.mLoginName;
    }

    public static void setName(String name) {
        mTokenMaintainer.name=name;
    }
    public static String getName() {
        return mTokenMaintainer.name;
    }

    public static String getMember() {
        return mTokenMaintainer.member;
    }

    public static void setHeadUrl(String path) {
        // The server path is appended to a fixed base, so it needs its own leading separator.
        String headUrl = "http://portal.example/member"+path;
        mTokenMaintainer.headurl=headUrl;
    }


    public static String getHeadUrl() {
        return mTokenMaintainer.headurl;
    }

    public static int getIntegral() {
        return mTokenMaintainer.integral;
    }


    public static String getPassword() {
        return mTokenMaintainer.mPassword;

    }

    public static  String getDevice_token(){
        return mTokenMaintainer.mdevice_token;
    }

    public static String getToken() {
        return mTokenMaintainer.mToken;
    }

    public static int getArchiveId() {
        return mTokenMaintainer.mArchiveId;
    }

    private boolean isExpired() {
        // Example: login "a" with password "b" gives "ab". A mismatch (changed credentials, or
        // null after doRefreshToken) or a request time of 0 counts as expired, as does any token
        // older than 590000 ms.
        return !getParamDigest(mLoginName, mPassword).equals(mParamDigest)
                || System.currentTimeMillis() - mRequestTime >= TimeoutTime;
    }

    public static boolean isAvailable() {
        return mTokenMaintainer.mToken != null;
    }

    public static boolean setTokenForHeader() {
        // Returns false and sets no headers while no token is held, including during a refresh.
        if( isAvailable() ) {
            String timestamp = Long.toString(System.currentTimeMillis());
            String token = mTokenMaintainer.mToken;
            ProtocalScheduler.setHeader("user", mTokenMaintainer.mLoginName);

            ProtocalScheduler.setHeader("token", token);

            ProtocalScheduler.setHeader("timestamp", timestamp);
            return true;
        }
        return false;
    }

    // implement detail

    public static boolean isRefreshing() {
        // Delegates to the shared response handler, so it covers any request started through
        // doRefreshToken.
        return mTokenMaintainer.mResponseHandler.isTransacting();
    }

    private Runnable mDelayedMaintain = new Runnable() {

        @Override
        public void run() {
            doRefreshToken();
        }
    };

    private void doRefreshToken() {
        Assert.assertNotNull(mLoginName);
        Assert.assertNotNull(mPassword);

        // Any running request and any scheduled tick are cancelled first, so only one login
        // request is in flight.
        cancelRefresh();
        cancelTicker();

        // Clearing these marks the state as expired and the token as unavailable until onSuccess
        // fills them again.
        mParamDigest = null;
        mRequestTime = 0;
        mToken = null;
        mArchiveId = 0;




        try {
            // A password equal to the stored digest is sent as is. Otherwise it is hashed as name
            // plus password. If the algorithm is missing, the previous digest stays and is sent.
            if (!mPassword.equals(mPasswordDigest)) mPasswordDigest = MdSecurityUtil.getMd(mLoginName+mPassword);
        } catch (NoSuchAlgorithmException e) {

            e.printStackTrace();
        }


        login.Request request = new login.Request();
        request.Account.user = mLoginName;
        request.Account.pwd = mPasswordDigest;
        request.Account.deviceToken=mdevice_token;
        request.Account.timestamp = Long.toString(System.currentTimeMillis());
        login.send(request, mResponseHandler);
    }

    private void cancelRefresh() {
        mResponseHandler.cancel();
    }

    private void cancelTicker() {
        if( mTicker != null ) {
            mTicker.removeCallbacks(mDelayedMaintain);
        }
    }

    private String getParamDigest(String user, String key) {
        if( user != null && key != null ) {
            StringBuilder builder = new StringBuilder();
            builder.append(user);
            builder.append(key);
            return builder.toString();
        }
        return "unknown";
    }


    /**
     * Shared by every login request; the callbacks write into this instance's fields and then
     * notify the observer.
     */
    private ProtocalScheduler.Handler<login.Response> mResponseHandler = new ProtocalScheduler.Handler<login.Response>() {

        @Override
        protected void onSuccess(login.Response response) {
            // A response without an Account leaves the token null, so the observer below is told
            // the login failed even though onSuccess ran.
            if( response != null && response.Account != null ) {
                // refresh status

                mParamDigest = getParamDigest(mLoginName, mPassword);
                mRequestTime = System.currentTimeMillis();
                mToken = response.Account.token;
                name=response.Account.name;
                headurl=response.Account.headurl;
                member=response.Account.member;
                integral=response.Account.integral;

                mArchiveId = response.Account.archiveId;

                if( mTicker != null ) {
                    mTicker.postDelayed(mDelayedMaintain, TimeoutTime);
                }
            }

            // On both outcomes the scheduler's held tasks are handled before the observer hears
            // the result.
            ProtocalScheduler.Tasks.handleAllSuspense();
            Observer.notify(mToken != null, null);
        }

        @Override
        protected void onFailed(WsObject.WsResult response) {

            ProtocalScheduler.Tasks.handleAllSuspense();
            Observer.notify(false, response == null ? null : response.msg);
        }
    };


    // util

    private static String Md5Enc(String plaintext) {
        // Hashes the platform-default bytes of the text with MD5 and returns uppercase hex, or
        // null when MD5 is unavailable.
        String encryptContent = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");

            md.update(plaintext.getBytes());
            encryptContent = byte2hex(md.digest());
        } catch (NoSuchAlgorithmException e) {

            e.printStackTrace();
        }

        return encryptContent;
    }

    /**
     * Each byte is masked to 0..255 and written as two hex digits. Example: -1 becomes "ff", 10
     * becomes "a" and is padded to "0a", and the whole string is uppercased at the end.
     */
    private static String byte2hex(byte[] b) {
        String hs = "";
        String tmp = "";
        for (int n = 0; n < b.length; n++) {
            tmp = (java.lang.Integer.toHexString(b[n] & 0XFF));
            if (tmp.length() == 1) {
                hs = hs + "0" + tmp;
            } else {
                hs = hs + tmp;
            }
        }
        return hs.toUpperCase();
    }
}
