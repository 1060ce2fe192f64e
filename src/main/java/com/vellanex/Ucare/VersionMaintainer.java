/*
 * Checks for a newer app release. update records the activity and the installed version code, then
 * sends a version query whose handler compares the reply against that code. A newer release with
 * state 0 offers an optional download, while state 1 offers only the download and then closes the
 * activity; the download button opens the release URL with a view intent. The activity, version
 * code and latest reply sit in static fields shared by the single instance's handler and listener.
 * VersionStatics separately keeps one URL string in private preferences.
 */
package com.vellanex.Ucare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;
import com.vellanex.Ucare.protocal.api.core.query.version;

public class VersionMaintainer
{
    /**
     * Set by each update call; the dialogs and the download intent all use it.
     */
    private static MainActivity mContext;
    private static int versionCode = 0;

    private VersionMaintainer()
    {

    }

    private static VersionMaintainer mVersionMaintainer = new VersionMaintainer();

    private static WsObject.WsVersion mLatestVersion = null;

    /**
     * Runs on the version reply. It does nothing unless the reply's version exceeds versionCode,
     * and states other than 0 and 1 show nothing.
     */
    private ProtocalScheduler.Handler<version.Response> mHandler = new ProtocalScheduler.Handler<version.Response>()
    {
        @Override
        protected void onSuccess(version.Response response)
        {
            if (response != null)
            {
                mLatestVersion = response.versioninfo;
                if (mLatestVersion != null)
                {
                    if (mLatestVersion.version > versionCode)
                    {

                        if (mLatestVersion.state == 0)
                        {
                            // The update action sits on the negative button, labelled ok, and
                            // cancel sits on the positive one, which only dismisses the dialog.
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle(R.string.app_update_title).setMessage(R.string.app_update_txt)
                                    .setNegativeButton(R.string.ok, mOnClickListener).setPositiveButton(R.string.cancel, null);
                            builder.show();
                        }
                        else if (mLatestVersion.state == 1)
                        {
                            // State 1 has no cancel button; choosing ok also finishes the activity
                            // after launching the URL.
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle(R.string.app_update_title).setMessage(R.string.app_update_txt)
                                    .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_VIEW);
                                            Uri content_url = Uri.parse(mLatestVersion.appUrl);
                                            intent.setData(content_url);
                                            mContext.startActivity(intent);
                                            mContext.finish();
                                        }
                                    });
                            builder.show();
                        }

                    }
                }

            }
        }

        protected void onFailed(WsObject.WsResult response)
        {
            super.onFailed(response);
            System.out.println();
        }
    };

    /**
     * Opens the latest release URL with ACTION_VIEW and leaves the activity running.
     */
    private DialogInterface.OnClickListener mOnClickListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface dialog, int which)
        {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(mLatestVersion.appUrl);
            intent.setData(content_url);
            mContext.startActivity(intent);
        }
    };

    public static void update(MainActivity containAct)
    {
        mContext = containAct;
        String pkName = containAct.getPackageName();
        try
        {
            // If the package lookup fails, the code keeps its previous value, initially 0, so any
            // server version above it counts as newer.
            versionCode = containAct.getPackageManager().getPackageInfo(pkName, 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        version.Request request = new version.Request();
        version.send(request, mVersionMaintainer.mHandler);
    }

    public static class VersionStatics
    {
        /**
         * One preferences file that holds a single URL string under DATA_SHEET_URL.
         */
        private static final String PREFERENCE_NAME = "com.VersionMaintainer.VersionStatics";

        private static final String DATA_SHEET_URL = "DATA_SHEET_URL";

        Context mContext = null;

        public VersionStatics(Context context)
        {

            mContext = context;
        }

        private SharedPreferences preferences()
        {
            return mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        }

        public String load()
        {
            // Returns null when nothing has been written, or after clear.
            return preferences().getString(DATA_SHEET_URL, null);
        }

        public void write(String strURL)
        {
            SharedPreferences.Editor editor = preferences().edit();
            editor.putString(DATA_SHEET_URL, strURL);
            // commit writes the change synchronously before returning.
            editor.commit();
        }

        public void clear()
        {
            SharedPreferences.Editor editor = preferences().edit();
            // Removes every key in this preferences file, not only the URL.
            editor.clear();
            editor.commit();
        }
    }

}
