/*
 * Screen for opening a new consultation: the user enters a title, may tick the call-back box and
 * may attach one picture. Choosing a picture clears isPicUploadFinished; the picked path is shown
 * as a thumbnail and uploaded straight away, and the upload reply stores the returned URL and sets
 * the flag again. Confirming needs a non-empty title and no upload in progress. It then sends the
 * theme with that URL and orgid, fetches a theme record, and opens MyConsultOnlineActivity for it,
 * closing this screen.
 */
package com.vellanex.Ucare.Service;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.vellanex.Ucare.R;
import com.vellanex.Ucare.TokenMaintainer;
import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;
import com.vellanex.Ucare.protocal.api.core.consultation.theme.add;
import com.vellanex.Ucare.protocal.api.core.consultation.theme.listsingle;
import com.vellanex.Ucare.protocal.api.core.upload.upload;
import com.vellanex.analyze.datacollection.VellanexAnalyze;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyConsultActivity extends Activity implements View.OnClickListener {
    private TextView mCenterText;
    private ImageButton back_button;
    private CheckBox mCheckBox;
    private EditText mTitleText;
    private ImageButton mAddPic;
    private ImageView mThumbnail;
    private Button mBtnOk;
    /**
     * Holds at most one picked path, since each pick replaces the last.
     */
    private List<String> mUploadPicPath;
    /**
     * Organisation id from the launching intent's orgid extra, or 0 when the extra is absent.
     */
    private int orgid;
    /**
     * Text from the upload reply. It stays null until an upload succeeds and is sent as the
     * theme's images.
     */
    private String photourlString;
    private boolean isPicUploadFinished=true;//判断照片是否加载完成
    /**
     * One request object is reused for every upload; only its file changes.
     */
    private upload.Request mImgUploadRequest = new upload.Request();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consult);
        PushAgent.getInstance(this).onAppStart();
        orgid =  getIntent().getIntExtra("orgid",0);
        init();
    }

    private void init() {
        mUploadPicPath=new ArrayList<String>();
        mCheckBox =(CheckBox)findViewById(R.id.need_call);
        mTitleText =(EditText)findViewById(R.id.consult_edit);
        mCenterText = (TextView)findViewById(R.id.center_text);
        mCenterText.setText(getText(R.string.consult_center_text));
        back_button=(ImageButton)findViewById(R.id.back_button);
        back_button.setOnClickListener(this);
        mBtnOk = (Button)findViewById(R.id.btn_ok);
        mBtnOk.setOnClickListener(this);
        mThumbnail=(ImageView)findViewById(R.id.thumbnail);
        mThumbnail.setOnClickListener(this);
        mAddPic = (ImageButton)findViewById(R.id.add_picture);
        mAddPic.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_ok:
                // The title check and the upload flag must both pass before the theme is sent. If
                // either fails, only a toast is shown.
                if(mTitleText.getText().length()>0){
                    if(isPicUploadFinished)
                        addConsultation();
                    else Toast.makeText(this,"图片正在上传请稍等片刻",Toast.LENGTH_SHORT).show();
                }else
                    Toast.makeText(this,"请填写咨询主题",Toast.LENGTH_SHORT).show();
                break;
            case R.id.back_button:
                finish();
                break;
            case R.id.add_picture:
                // isPicUploadFinished becomes true again when the upload ends, or when no picture
                // comes back.
                isPicUploadFinished=false;
                getPics();
                break;
        }
    }


    /**
     * Lets any app that offers image content answer. The result comes back to onActivityResult
     * with request code 1.
     */
    private void getPics() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancelled picker, frees the flag so that
        // confirming works again.
        if (resultCode == RESULT_OK) {
            Uri originalUri = null;
            Cursor cursor = null;
            try {
                originalUri = data.getData();
                String[] proj = {MediaStore.Images.Media.DATA};
                // Asks the content resolver for the file path column of the returned URI;
                // getString(0) reads the first row that moveToFirst lands on.
                cursor = getContentResolver().query(originalUri, proj, null, null, null);
                cursor.moveToFirst();
                String path = cursor.getString(0);
                if (path == null) {
                    // A document provider may give no file path: nothing is attached.
                    isPicUploadFinished = true;
                    return;
                }
                // Replacing rather than appending means only the newest pick is uploaded.
                mUploadPicPath.clear();
                mUploadPicPath.add(path);
                showThumbnail(path);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            isPicUploadFinished = true;
        }
    }

    private void showThumbnail(String path){
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the image's size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Each axis's scale is how many times the image exceeds the view, and at least 1. The
        // smaller of the two is used so neither side ends up below the view. For example, a
        // 2000x1500 image in a 200x200 view gives 10 and 7, so 7 is requested, and the decoder
        // rounds that down to the power of two 4.
        int hScale = Math.max(1, options.outWidth / mThumbnail.getWidth());
        int vScale = Math.max(1, options.outHeight / mThumbnail.getHeight());
        options.inJustDecodeBounds = false;

        options.inSampleSize = Math.min(hScale, vScale);
        Bitmap bmp = BitmapFactory.decodeFile(path, options);
        mThumbnail.setVisibility(View.VISIBLE);
        mThumbnail.setImageBitmap(bmp);
        // The upload starts as soon as the preview is shown.
        uploadPic();
    }

    /**
     * Uploads the first stored path and returns whether a request went out.
     */
    private boolean uploadPic() {
        boolean success = false;
        if(mUploadPicPath.size()>0){
            mImgUploadRequest.file = new File(mUploadPicPath.get(0));
            upload.send(mImgUploadRequest, mUploadPicHandler);
            success = true;
        }
        return success;
    }

    ProtocalScheduler.Handler<upload.Response> mUploadPicHandler =
            new ProtocalScheduler.Handler<upload.Response>() {

                @Override
                protected void onSuccess(upload.Response response) {
                    // The reply's result message is kept as the picture URL that addConsultation
                    // sends.
                    photourlString=response.Result.msg;
                    Toast.makeText(MyConsultActivity.this,"文件上传成功",Toast.LENGTH_SHORT).show();
                    isPicUploadFinished=true;
                }

                @Override
                protected void onFailed(WsObject.WsResult response) {
                    Log.i("taozui", "upload fail");
                    Toast.makeText(MyConsultActivity.this,"文件上传失败",Toast.LENGTH_SHORT).show();
                    // The flag is set again on failure too, so the form can still be sent, just
                    // without a picture.
                    isPicUploadFinished=true;
                }
            };


    private void addConsultation() {
        add.Request request = new add.Request();
        request.OnlineConsultationTheme.archiveId = TokenMaintainer.getArchiveId();
        request.OnlineConsultationTheme.title = mTitleText.getText().toString();
        // needcall is 1 when the call-back box is ticked and 0 otherwise.
        request.OnlineConsultationTheme.needcall = mCheckBox.isChecked() ? 1 : 0;
        request.OnlineConsultationTheme.orgid = orgid;
        request.OnlineConsultationTheme.images =photourlString;
        add.send(TokenMaintainer.getArchiveId(), request, mHandler);
    }
    private ProtocalScheduler.Handler<add.Response> mHandler=new ProtocalScheduler.Handler<add.Response>() {
        @Override
        protected void onSuccess(add.Response response) {
            Toast.makeText(MyConsultActivity.this,"添加对话成功",Toast.LENGTH_SHORT).show();
            // After the theme is added, a theme record is requested; its reply opens the chat
            // screen.
            listsingle.send(1,1, new listsingle.Request(),mListHandler);
        }

        @Override
        protected void onFailed(WsObject.WsResult response) {
            showToast(response,MyConsultActivity.this);
        }
    };

    ProtocalScheduler.Handler<listsingle.Response> mListHandler =
            new ProtocalScheduler.Handler<listsingle.Response>() {

                @Override
                protected void onSuccess(listsingle.Response response) {
                    // The chat screen gets the theme's title and id as extras, and this form
                    // finishes so that going back does not return to it.
                    if(response!=null &&
                            response.LIST.OnlineConsultationTheme != null) {
                        WsObject.WsOnlineConsultationTheme theme =  response.LIST.OnlineConsultationTheme;
                        Intent intent = new Intent(MyConsultActivity.this, MyConsultOnlineActivity.class);
                        intent.putExtra("title", theme.title);
                        intent.putExtra("themeId", theme.id);
                        startActivity(intent);
                        finish();
                    }

                }

                @Override
                protected void onFailed(WsObject.WsResult response) {
                    System.out.println();
                }

            };

    @Override
    public void onResume() {
        super.onResume();
        // Umeng session tracking: this call pairs with MobclickAgent.onPause below, and each
        // resume also logs a page event.
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this,"MyConsultActivity");
        VellanexAnalyze.postAction("MyConsultActivity");

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
