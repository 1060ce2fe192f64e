/*
 * Shows the login screen, with a four-page swipe guide before it on first launch, and signs the
 * user in through TokenMaintainer. onCreate can wait a second, then loadView wires the widgets and
 * chooses between the guide and the login form. startSmartLogin fills in a saved login and
 * triggers doLogin. doLogin registers a one-shot observer, hands the credentials to
 * TokenMaintainer and arms a 30-second cancel. On success the user name and the login digest are
 * saved in LoginStatics and MainActivity starts; FirstStatics and LoginStatics are
 * SharedPreferences wrappers for the guide flag and the saved login.
 */
package com.vellanex.Ucare;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.vellanex.Ucare.Registrations.ForgetPasswordActivity;
import com.vellanex.Ucare.Registrations.Registrationone;
import com.vellanex.Ucare.Util.CrashHandler;
import com.vellanex.Ucare.protocal.ProtocalScheduler;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;

public class PortalActivity extends Activity {

    /**
     * Image, title and subtitle of each guide page; the three arrays are read by the same
     * position, so they must keep the same length and order, and the image array's length sets the
     * page count.
     */
    private final static int[] PROTAL_IMG_SRC = new int[] {
            R.drawable.start1,
            R.drawable.start2,
            R.drawable.start3,
            R.drawable.start4,

    };

    private final static int[] PROTAL_TITLE_SRC = new int[] {
            R.string.yindao_title1,
            R.string.yindao_title2,
            R.string.yindao_title3,
            R.string.yindao_title4,

    };

    private final static int[] PROTAL_TITLE_SUB_SRC = new int[] {
            R.string.yindao_titlesub1,
            R.string.yindao_titlesub2,
            R.string.yindao_titlesub3,
            R.string.yindao_titlesub4,

    };

    private String device_token;
    private AlertDialog.Builder mDialogBuilder;
    private EditText mUserNameEditText;
    private EditText mPwdEditText;
    private ImageView mIntroImage;

    private TextView tx_login;
    private TextView portal_forget_the_password;
    private ProgressBar pb_login;

    /**
     * mRunnable is posted here by doLogin to cancel a login request that has not answered within
     * 30 seconds; the observer removes it once a result arrives.
     */
    private Handler mTimeoutHandler = new Handler();
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            TokenMaintainer.cancel();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.updateOnlineConfig(this);
        setContentView(R.layout.activity_portal);

        // The extra defaults to true, so an activity started without it waits the full second
        // before the form appears.
        Boolean first=this.getIntent().getBooleanExtra("first", true);

        if(first){
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    loadView();
                }
            }, 1000);
        }else{
            loadView();
        }
    }



    /**
     * Builds the screen after the optional delay: it hides the splash title and icon, enables push
     * and cancels notification id 1, registers the crash handler, and binds the form widgets. The
     * login dialog builder is created here and reused for every failed login, with only its
     * message changed. Last, it shows either the guide pager or the login form, and the form path
     * goes straight into startSmartLogin.
     */
    private void loadView(){
        LinearLayout ll_main=(LinearLayout)findViewById(R.id.main);
        ll_main.setVisibility(View.VISIBLE);
        TextView te_title=(TextView)findViewById(R.id.title);
        te_title.setVisibility(View.GONE);
        TextView te_title_sub=(TextView)findViewById(R.id.title_sub);
        te_title_sub.setVisibility(View.GONE);
        ImageView iconimageview=(ImageView)findViewById(R.id.iconimageview);
        iconimageview.setVisibility(View.GONE);
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.enable();
        PushAgent.getInstance(this).onAppStart();
        NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(1);
        CrashHandler crashHandler = CrashHandler.getInstance();
        // 注册crashHandler
        crashHandler.init(this);
        mDialogBuilder = new AlertDialog.Builder(this).setTitle(R.string.portal_login).setNegativeButton(R.string.ok, null);

        mUserNameEditText = (EditText)findViewById(R.id.username);
        mPwdEditText = (EditText)findViewById(R.id.pwd);
        mIntroImage = (ImageView)findViewById(R.id.intro);
        tx_login = (TextView)findViewById(R.id.tx_login);

        portal_forget_the_password = (TextView)findViewById(R.id.portal_forget_the_password);
        portal_forget_the_password.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent=new Intent(PortalActivity.this, ForgetPasswordActivity.class);
                startActivity(intent);

            }
        });

        pb_login = (ProgressBar)findViewById(R.id.pb_login);
        RelativeLayout loginButton = (RelativeLayout)findViewById(R.id.rl_log);
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The login area doubles as a toggle: while its label reads the login text a tap
                // starts doLogin, and while it shows the logging-in text a tap only restores the
                // label and hides the progress bar through setLoginState(false).
                String strTemp =getResources().getString(R.string.portal_login);
                if(tx_login.getText().equals(strTemp)){

                    doLogin();
                }else{
                    setLoginState(false);
                }

            }
        });

        RelativeLayout rl_portal_registration = (RelativeLayout)findViewById(R.id.rl_portal_registration);
        rl_portal_registration.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), Registrationone.class);
                startActivity(intent);
            }
        });

        // The scheduler gets the application context rather than the activity, so it does not hold
        // this activity.
        ProtocalScheduler.setContext(getApplicationContext());

        final View content=findViewById(R.id.container);
        final ViewPager viewPager=(ViewPager)findViewById(R.id.viewpager);

        // load() returns true until the guide's enter button calls write(), so the guide appears
        // on every start until the user has swiped to its last page and tapped enter.
        if(new FirstStatics(this).load()){
            content.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            viewPager.setAdapter(new PagerAdapter() {

                // Holds each instantiated page by position so destroyItem can remove exactly the
                // view it created; the slot is cleared after removal.
                View[] views=new View[PROTAL_IMG_SRC.length];

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    View view=LayoutInflater.from(PortalActivity.this).inflate(R.layout.yindao, null);
                    views[position]=view;
                    ImageView imageView=(ImageView)view.findViewById(R.id.yindaotu);
                    imageView.setImageResource(PROTAL_IMG_SRC[position]);
                    TextView title=(TextView)view.findViewById(R.id.title);
                    title.setText(PROTAL_TITLE_SRC[position]);
                    TextView title_sub=(TextView)view.findViewById(R.id.title_sub);
                    title_sub.setText(PROTAL_TITLE_SUB_SRC[position]);
                    // Only the last page (position 3 of 4) shows the enter button.
                    if(position+1==PROTAL_IMG_SRC.length){
                        Button btn_jinru=(Button)view.findViewById(R.id.btn_jinru);
                        btn_jinru.setVisibility(View.VISIBLE);
                        btn_jinru.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                new FirstStatics(PortalActivity.this).write();
                                content.setVisibility(View.VISIBLE);
                                viewPager.setVisibility(View.GONE);
                                startSmartLogin();
                            }
                        });
                    }
                    container.addView(view);
                    return view;
                }


                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView(views[position]);
                    views[position] = null;
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    // instantiateItem returns the page view itself as the key, so identity
                    // comparison is enough here.
                    return view == object;
                }

                @Override
                public int getCount() {
                    return PROTAL_IMG_SRC.length;
                }
            });
        }else{
            content.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
            startSmartLogin();
        }
    }

    /**
     * Reads the file "intro.pic" from app-private storage in 50000-byte chunks into memory and
     * decodes it as one bitmap. Any exception, including a missing file, is swallowed and null is
     * returned, which leaves the intro image empty.
     */
    private Drawable loadIntroPic() {
        BitmapDrawable drawable = null;
        try (FileInputStream fis = this.openFileInput("intro.pic")) {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            byte[] bs = new byte[50000];

            // read returns the byte count of each chunk, or -1 at end of file; only the filled
            // part of the buffer is copied.
            for(int i = fis.read(bs); i != -1; i = fis.read(bs)) {
                outStream.write(bs, 0, i);
            }

            byte[] buff = outStream.toByteArray();
            Bitmap bitmap = BitmapFactory.decodeByteArray(buff, 0, buff.length);
            drawable = new BitmapDrawable(bitmap);
        } catch(Exception ex) {
        }

        return drawable;
    }

    /**
     * Does nothing when no login is saved. Otherwise it fills the form with the saved user name
     * and the saved digest, not a typed password, and calls doLogin 500 ms later. Meanwhile the
     * intro image covers the screen until the login observer hides it.
     */
    private void startSmartLogin() {
        LoginStatics.Statics statics = new LoginStatics(this).load();
        if (statics != null) {
            mUserNameEditText.setText(statics.user);
            mPwdEditText.setText(statics.pwd);

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doLogin();
                }
            }, 500);

            // 自动登录时显示启动图
            mIntroImage.setVisibility(View.VISIBLE);
            mIntroImage.setImageDrawable(loadIntroPic());
            mIntroImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    /**
     * true shows the logging-in label and spinner; false restores the login label that the
     * button's click handler compares against.
     */
    private void setLoginState(boolean islogin){
        if(islogin){
            tx_login.setText(R.string.portal_dialog_logining);
            pb_login.setVisibility(View.VISIBLE);
        }else{
            tx_login.setText(R.string.portal_login);
            pb_login.setVisibility(View.GONE);

        }

    }
    /**
     * Empty fields stop here with a toast, and no request or timeout is started.
     */
    private void doLogin() {
        final String user = mUserNameEditText.getText().toString();
        final String pwd = mPwdEditText.getText().toString();

        if( user.length() == 0 || pwd.length() == 0 ) {
            Toast.makeText(this, R.string.portal_dialog_info_deficiency, Toast.LENGTH_SHORT).show();
            return;
        }

        setLoginState(true);

        // The observer must be registered before TokenMaintainer.set, because set can report at
        // once when the same credentials already hold a fresh token. Registering replaces any
        // earlier observer, so only the latest login attempt gets the result.
        TokenMaintainer.Observer.registerOnce(new TokenMaintainer.Observer() {

            @Override
            protected void onResult(boolean success, String err) {
                mTimeoutHandler.removeCallbacks(mRunnable);
                if( success ) {
                    // The stored value is the digest TokenMaintainer sent, so the next automatic
                    // login fills the password field with it and takes the setDigest branch below.
                    new LoginStatics(PortalActivity.this).write(user, TokenMaintainer.getDigest());
                    hideInputMethod();
                    Intent intent = new Intent(getBaseContext(), MainActivity.class);
                    startActivity(intent);
                } else {
                    setLoginState(false);
                    mDialogBuilder.setMessage("账号或密码错误").show();
                }
                // Runs on both outcomes, so the intro image shown by startSmartLogin goes away
                // when the login ends.
                mIntroImage.setVisibility(View.GONE);
            }
        });
        device_token = UmengRegistrar.getRegistrationId(this);
        LoginStatics.Statics saved = new LoginStatics(this).load();
        // Example: saved user "u" with digest D. An automatic login fills "u" and D, both match
        // here, and D is passed on as the digest. If the user types the real password instead, it
        // differs from D and goes through set, which hashes it.
        if (saved != null && user.equals(saved.user) && pwd.equals(saved.pwd)) {
            TokenMaintainer.setDigest(user, pwd, device_token); // the saved login: pwd is its digest
        } else {
            TokenMaintainer.set(user, pwd,device_token);
        }

        // 30秒后取消登录请求
        mTimeoutHandler.removeCallbacks(mRunnable);
        mTimeoutHandler.postDelayed(mRunnable, 30000);
    }

    private void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mUserNameEditText.getWindowToken(), 0);
    }

    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
        .setTitle(R.string.portal_title)
        .setMessage(R.string.query_exit)
        .setNegativeButton(R.string.cancel, null)
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // finish() runs first and the process is killed 500 ms later, giving the activity
                // time to close.
                finish();
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        System.exit(0);
                    }
                }, 500);
            }
        })
        .show();

    }

    /**
     * Stores one boolean in private preferences. A missing key reads as true, which means the
     * guide has not been completed; write() stores false and clear() deletes the key, so the guide
     * shows again.
     */
    public static class FirstStatics {

        Context mContext;

        public FirstStatics(Context context) {

            mContext = context;
        }

        private static final String PREFERENCE_NAME="com.PortalActivity.FirstStatics";
        private static final String FIRST = "FIRST";

        private SharedPreferences preferences() {
            return mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        }

        public boolean load() {
            SharedPreferences settings = preferences();
            return settings.getBoolean(FIRST, true);
        }

        public void write() {
            android.content.SharedPreferences.Editor editor = preferences().edit();
            editor.putBoolean(FIRST, false);
            editor.commit();
        }

        public void clear() {
            android.content.SharedPreferences.Editor editor = preferences().edit();
            editor.clear();
            editor.commit();
        }
    }
    /**
     * Keeps the last successful login in private preferences: the user name and the digest
     * TokenMaintainer sent. The password as typed is never stored.
     */
    public static class LoginStatics {

        Context mContext;

        public LoginStatics(Context context) {

            mContext = context;
        }

        private static final String PREFERENCE_NAME="com.PortalActivity.LoginStatics";
        private static final String USER_NAME="USER_NAME";
        private static final String USER_PWD="USER_PWD_MD5"; // the login's digest: the password itself is not kept

        private SharedPreferences preferences() {
            return mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        }

        public static class Statics {

            String user;
            String pwd;
        }

        /**
         * The user name alone decides presence: with no stored name the result is null even if a
         * digest exists, and with a name the digest field may still be null.
         */
        public Statics load() {
            SharedPreferences settings = preferences();
            Statics statics = new Statics();
            statics.user = settings.getString(USER_NAME, null);
            statics.pwd = settings.getString(USER_PWD, null);

            return statics.user == null ? null : statics;
        }

        public void write(String name, String pwd) {
            android.content.SharedPreferences.Editor editor = preferences().edit();
            editor.putString(USER_NAME, name);
            editor.putString(USER_PWD, pwd);
            editor.remove("USER_PWD"); // the password that earlier versions kept
            editor.commit();
        }

        public void clear() {
            android.content.SharedPreferences.Editor editor = preferences().edit();
            editor.clear();
            editor.commit();
        }
    }

    /**
     * Analytics session tracking: onResume starts a session and logs a screen event, and onPause
     * ends the session.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, "PortalActivity");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
