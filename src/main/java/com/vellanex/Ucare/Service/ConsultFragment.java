/*
 * Screen for starting an online consultation: the user types a description, can tick that they
 * want a call, and can pick one image, shown as a thumbnail. The OK button sends the consultation
 * through add.send only when the text is not empty and uploadPic returns false. mUploadPicHandler
 * also calls addConsultation after a successful upload. After an add succeeds, mHandler asks for a
 * single consultation list through mListHandler. The view fields are set in init from
 * onCreateView, so reset and the click paths need the view to exist first.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.vellanex.Ucare.HeadFragment;
import com.vellanex.Ucare.R;
import com.vellanex.Ucare.TokenMaintainer;
import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;
import com.vellanex.Ucare.protocal.api.core.consultation.theme.add;
import com.vellanex.Ucare.protocal.api.core.consultation.theme.listsingle;
import com.vellanex.Ucare.protocal.api.core.upload.upload;

import java.util.ArrayList;
import java.util.List;

public class ConsultFragment extends HeadFragment  {
    private EditText mTitleText;
    private Button mBtnOk;
    private ImageButton mAddPic;
    private CheckBox mCheckBox;
    private upload.Request mImgUploadRequest = new upload.Request();
    private ImageView mThumbnail;
    private Activity mActivity;
    /**
     * Holds at most one path: each picked image replaces the one before, and reset empties it.
     */
    private List<String> mUploadPicPath;

    /**
     * Runs after super.onCreateView has built the view; mBtnRight and mCenterText are title fields
     * inherited from HeadFragment.
     */
    private void init(View view) {
        mActivity = getActivity();
        mUploadPicPath= new ArrayList<String>();
        mBtnRight.setVisibility(View.GONE);
        mCenterText.setText(getText(R.string.consult_center_text));
        mTitleText = (EditText) view.findViewById(R.id.consult_edit);
        mCheckBox = (CheckBox) view.findViewById(R.id.need_call);

        mBtnOk = (Button) view.findViewById(R.id.btn_ok);
        // Clicks from all three views go to onClick below, which tells them apart by id.
        mBtnOk.setOnClickListener(this);

        mAddPic = (ImageButton) view.findViewById(R.id.add_picture);
        mAddPic.setOnClickListener(this);

        mThumbnail = (ImageView) view.findViewById(R.id.thumbnail);
        mThumbnail.setOnClickListener(this);
    }

    /**
     * Clears the picked path and typed text and hides the thumbnail; the need-call box keeps its
     * state.
     */
    public void reset() {
        mUploadPicPath.clear();
        mTitleText.setText("");
        removePics();
    }

    @Override
    protected void leftBtnClicked() {

    }

    @Override
    protected void rightBtnClicked() {

    }

    @Override
    public void onClick(View v) {
        // The superclass sees every click first; the ids below are the ones this screen handles.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.thumbnail:
                removePics();
                break;
            case R.id.add_picture:
                getPics();
                break;
            case R.id.btn_ok:
                // Any text at all, even just spaces, passes this check.
                if (mTitleText.getText().length() > 0) {
                    // When uploadPic returns false the consultation is sent at once; otherwise
                    // nothing is sent here.
                    if (!uploadPic()) {
                        addConsultation();
                    }
                } else {
                    Toast.makeText(mActivity, "请填写病情", Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    private void getPics(){
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // onActivityResult does not look at the request code 1, so any OK result reaching this
        // fragment is read as a picked image.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick leaves the current picture and path untouched.
        if (resultCode == Activity.RESULT_OK) {
            Cursor cursor = null;
            try {
                Uri originalUri = data.getData();
                // The file path comes from the MediaStore DATA column of the returned URI; the
                // finally block closes the cursor even if reading it throws.
                String[] proj = { MediaStore.Images.Media.DATA };
                cursor = mActivity.getContentResolver()
                            .query(originalUri, proj, null, null, null);
                cursor.moveToFirst();
                String path = cursor.getString(0);
                showThumbnail(path);
                mUploadPicPath.clear();
                mUploadPicPath.add(path);
            } finally {
                if(cursor != null){
                    cursor.close();
                }
            }
        }
    }

    /**
     * Two-pass decode: the first pass reads only the image size, then the second decodes pixels
     * scaled down to fit the frame.
     */
    private void showThumbnail(String path){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bmp = BitmapFactory.decodeFile(path, options);

        View frame = getActivity().findViewById(R.id.add);
        // The frame is looked up in the activity, not in this fragment's view. Example: a
        // 2000x1000 image and a 400x300 frame give hScale 5 and vScale 3; Math.max keeps each at 1
        // or more when the image is smaller than the frame.
        int hScale = Math.max(1, options.outWidth / frame.getWidth());
        int vScale = Math.max(1, options.outHeight / frame.getHeight());

        options.inJustDecodeBounds = false;
        // Taking the smaller factor shrinks less, so the decoded bitmap stays at least as large as
        // the frame on the side that needed less reduction (3 in the example above).
        options.inSampleSize = Math.min(hScale, vScale);
        bmp = BitmapFactory.decodeFile(path, options);
        mThumbnail.setVisibility(View.VISIBLE);
        mThumbnail.setImageBitmap(bmp);

        ViewGroup.LayoutParams lp = mThumbnail.getLayoutParams();
        // The thumbnail is sized to the frame exactly, whatever the bitmap's own size.
        lp.width = frame.getWidth();
        lp.height = frame.getHeight();
        mThumbnail.setLayoutParams(lp);
    }

    private void removePics(){
        // Only hides the view; the picked path stays in mUploadPicPath until reset or a new pick.
        mThumbnail.setVisibility(View.GONE);
    }

    private boolean uploadPic(){
        return false;
    }


    private void addConsultation(){
        add.Request request = new add.Request();
        request.OnlineConsultationTheme.archiveId = TokenMaintainer.getArchiveId();
        request.OnlineConsultationTheme.title = mTitleText.getText().toString();
        // The server gets the checkbox as 1 for ticked and 0 for not.
        request.OnlineConsultationTheme.needcall = mCheckBox.isChecked() ? 1:0;
        request.OnlineConsultationTheme.archiveusername = TokenMaintainer.getUserName();
        StringBuffer sb = new StringBuffer();
        if(sb.length() > 1){
            request.OnlineConsultationTheme.images = sb.substring(0, sb.length()-1);
            Log.i("devlog","images = " + request.OnlineConsultationTheme.images);
        }
        // The result of the add goes to mHandler below.
        add.send(TokenMaintainer.getArchiveId(), request, mHandler);
    }
    ProtocalScheduler.Handler<add.Response> mHandler 
        = new ProtocalScheduler.Handler<add.Response>() {
        @Override
        protected void onSuccess(add.Response response) {
            Toast.makeText(mActivity, "添加对话成功", Toast.LENGTH_SHORT).show();
            // After a successful add, requests a single consultation list, with its result handled
            // by mListHandler.
            listsingle.send(1, 1, new listsingle.Request(), mListHandler);
        }
        @Override
        protected void onFailed(WsObject.WsResult response) {
            // Failure details are shown through the inherited showToast helper.
            showToast(response, getActivity());
        }
    };

    ProtocalScheduler.Handler<listsingle.Response> mListHandler = new ProtocalScheduler.Handler<listsingle.Response>() {
        @Override
        protected void onSuccess(listsingle.Response response) {
            // Guards against a null response or a missing theme before reading it.
            if(response != null && response.LIST.OnlineConsultationTheme != null){
                WsObject.WsOnlineConsultationTheme theme = response.LIST.OnlineConsultationTheme;
            }
        }
        @Override
        protected void onFailed(WsObject.WsResult response) {
        }
     };

    ProtocalScheduler.Handler<upload.Response> mUploadPicHandler 
        = new ProtocalScheduler.Handler<upload.Response>() {
        @Override
        protected void onSuccess(upload.Response response) {
            Log.i("devlog", "upload success");
            Toast.makeText(mActivity, "文件上传成功", Toast.LENGTH_SHORT).show();
            // The consultation is added only after a successful upload; on failure the user gets a
            // toast and nothing is sent.
            addConsultation();
        }
        @Override
        protected void onFailed(WsObject.WsResult response) {
            Log.i("devlog", "upload fail");
            Toast.makeText(mActivity, "文件上传失败", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected View inflateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.activity_consult, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // The superclass builds the view first, so init can find the title fields and the views in
        // this layout.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        init(view);
        return view;
    }

}
