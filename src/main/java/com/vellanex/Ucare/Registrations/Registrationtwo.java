/*
 * Collects a user's basic profile (name, sex, birth date, height, weight, marriage, contact
 * details and an avatar) and submits it. init binds the views. Tapping the avatar clears
 * isPicUploadFinished and opens the gallery; onActivityResult decodes and shows the picked image,
 * and showThumbnail redraws it and starts the upload, whose handler stores the returned photo URL.
 * The submit button calls postData only when no pick or upload is pending, so the request carries
 * the URL of the last successful upload, or null. A reply with code 1 opens PortalActivity.
 */
package com.vellanex.Ucare.Registrations;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.vellanex.Ucare.PortalActivity;
import com.vellanex.Ucare.R;
import com.vellanex.Ucare.Util.CircularImageView;
import com.vellanex.Ucare.Util.HealthDateUtils;
import com.vellanex.Ucare.Util.ImageUtils;
import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;
import com.vellanex.Ucare.protocal.api.core.registrations.loadDatainfo;
import com.vellanex.Ucare.protocal.api.core.upload.upload;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Description 基本信息
 * */
public class Registrationtwo extends Activity implements View.OnClickListener {
	// request code of the gallery picker
	private static final int KSELECT_PICTURE = 1;
	private EditText ed_my_name, height, weight, ed_live_city, ed_vip,
			ed_my_phone, ed_my_email, ed_my_work;
	private Button birth, bt_submit;
	private RadioButton mSexMale;
	private RadioButton mMarriageDivorce;
	private RadioButton mMarriageMarried;
	private RadioButton mSexFemale;
	private RadioButton mMarriageSingle;
	private CircularImageView set_header;
	/**
	 * Set to false while a photo is being picked or uploaded, so submitting waits for the final
	 * photo URL. It goes back to true when the picker returns nothing, the picked image cannot be
	 * read, or the upload finishes, whether it succeeds or fails.
	 */
	private boolean isPicUploadFinished = true;
	/**
	 * Customer id from the launching intent, default 0. It is used both as the profile id in the
	 * request and as the first argument of loadDatainfo.send.
	 */
	private int mcustomerid;
	/**
	 * Holds at most one path, because each successful pick clears it before adding the new file.
	 */
	private List<String> mUploadPicPath;
	/**
	 * One request object reused for every upload; only its file is replaced.
	 */
	private upload.Request mImgUploadRequest = new upload.Request();
	/**
	 * Set from the upload reply's msg field and sent as the profile photo; stays null until an
	 * upload succeeds.
	 */
	private String photourlString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration_two);
		PushAgent.getInstance(this).onAppStart();

		mcustomerid = getIntent().getIntExtra("customerid", 0);
		init();

	}

	private void init() {
		// ProtocalScheduler gets the application context before any upload or submit request.
		ProtocalScheduler
				.setContext(getApplicationContext());
		mUploadPicPath = new ArrayList<String>();
		ed_my_name = (EditText) findViewById(R.id.ed_my_name);
		birth = (Button) findViewById(R.id.birth);
		birth.setOnClickListener(this);
		height = (EditText) findViewById(R.id.height);
		weight = (EditText) findViewById(R.id.weight);
		ed_live_city = (EditText) findViewById(R.id.ed_live_city);
		ed_my_phone = (EditText) findViewById(R.id.ed_my_phone);
		ed_my_email = (EditText) findViewById(R.id.ed_my_email);
		ed_my_work = (EditText) findViewById(R.id.ed_my_work);
		ed_vip = (EditText) findViewById(R.id.ed_vip);
		set_header = (CircularImageView) findViewById(R.id.set_header);
		set_header.setOnClickListener(this);
		mSexMale = (RadioButton) findViewById(R.id.sex_male);
		mSexFemale = (RadioButton) findViewById(R.id.sex_female);
		mMarriageMarried = (RadioButton) findViewById(R.id.married);
		mMarriageSingle = (RadioButton) findViewById(R.id.single);
		mMarriageDivorce = (RadioButton) findViewById(R.id.divorce);
		bt_submit = (Button) findViewById(R.id.bt_submit);
		bt_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_submit:
			// Blocks submission while an avatar pick or upload is pending, so the request is not
			// sent before the photo URL is known.
			if (isPicUploadFinished) {
				postData();
			} else {
				Toast.makeText(Registrationtwo.this, "正在上传头像稍后，请稍等", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.set_header:
			// Cleared before the picker opens. onActivityResult or the upload handler must set it
			// back to true; until then submit stays blocked.
			isPicUploadFinished = false;
			getPics();

			break;
		case R.id.birth:
			// The dialog opens on today's date. The chosen date is written into the same Time and
			// shown as text on the birth button, and postData sends that text as the birthday.
			final Time time = new Time();
			time.setToNow();
			DatePickerDialog dialog = new DatePickerDialog(
					Registrationtwo.this,
					new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							time.year = year;
							time.month = monthOfYear;
							time.monthDay = dayOfMonth;
							birth.setText(HealthDateUtils
									.getStringDateShort(time.toMillis(true)));
						}
					}, time.year, time.month, time.monthDay);
			dialog.show();
			break;
		default:
			break;
		}
	}

	// 获取图片
	private void getPics() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setType("image/*");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, KSELECT_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == KSELECT_PICTURE && (data == null || data.getData() == null)) {
			// nothing was picked, so no upload is pending
			isPicUploadFinished = true;
		}
		if (requestCode == KSELECT_PICTURE) {
			if (data != null) {
				if (data.getData() != null) {
					// 获得图片的uri
					Uri uri = data.getData();
					try {
						// 获得图片地址
						String selectImgPath = ImageUtils.getAbsoluteImagePath(
								Registrationtwo.this, uri);
						// 根据图片的大小进行解码
						Bitmap bm = ImageUtils.decodeBitmapFromFile(
								selectImgPath, set_header.getWidth(),
								set_header.getHeight());
						// 读取图片 处理 图片角度问题
						int readPictureDegree = ImageUtils
								.readPictureDegree(selectImgPath);
						// Only the newest pick is kept for upload.
						mUploadPicPath.clear();
						mUploadPicPath.add(selectImgPath);
						// Images with a recorded rotation are turned upright before being rounded
						// and shown.
						if (readPictureDegree > 0) {
							bm = ImageUtils.rotaingImageView(readPictureDegree,
									bm);
							set_header
									.setImageBitmap(ImageUtils
											.GetRoundedCornerBitmap(bm));
						} else {
							set_header
									.setImageBitmap(ImageUtils
											.GetRoundedCornerBitmap(bm));
						}
						// Redraws the header and starts the upload; if anything here throws, the
						// catch below re-enables submit.
						showThumbnail(selectImgPath);
					} catch (Exception e) {
						e.printStackTrace();
						// nothing is uploaded, so submitting need not wait
						isPicUploadFinished = true;
					}
				}
			}
		}
	}

	/**
	 * Decodes only the image bounds first, then decodes the pixels with a sample size taken from
	 * the smaller of the width and height ratios to the header view. Math.max keeps each ratio at
	 * least 1 when the image is smaller than the view. For a 2000x1500 image and a 200x200 header,
	 * hscale is 10 and vscale is 7, so inSampleSize is 7, which the decoder rounds down to 4. This
	 * plain bitmap replaces the rounded one set in onActivityResult.
	 */
	private void showThumbnail(String file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file, options);

		int hscale = Math
				.max(1, options.outWidth / set_header.getWidth());
		int vscale = Math.max(1, options.outHeight
				/ set_header.getHeight());

		options.inJustDecodeBounds = false;
		options.inSampleSize = Math.min(hscale, vscale);
		Bitmap bm = BitmapFactory.decodeFile(file, options);

		set_header.setImageBitmap(bm);

		uploadPic();
	}

	/**
	 * Both outcomes end the pending state. Only success records the URL, so after a failure any
	 * earlier URL is kept.
	 */
	ProtocalScheduler.Handler<upload.Response> mUploadPicHandler = new ProtocalScheduler.Handler<upload.Response>() {

		@Override
		protected void onSuccess(upload.Response response) {
			Toast.makeText(Registrationtwo.this, "头像上传成功", Toast.LENGTH_SHORT)
					.show();
			photourlString = response.Result.msg;
			isPicUploadFinished = true;
		}

		@Override
		protected void onFailed(WsObject.WsResult response) {
			Toast.makeText(Registrationtwo.this, "文件上传失败", Toast.LENGTH_SHORT)
					.show();
			isPicUploadFinished = true;
		}
	};

	/**
	 * Returns true when a file was queued for upload; the result arrives later in
	 * mUploadPicHandler.
	 */
	private boolean uploadPic() {
		boolean isSuccess = false;
		if (mUploadPicPath.size() > 0) {
			// 构造请求
			mImgUploadRequest.file = new File(mUploadPicPath.get(0));
			// 上传头像
			upload.send(mImgUploadRequest, mUploadPicHandler);
			isSuccess = true;

		}
		return isSuccess;

	}

	/**
	 * Checks the required fields in a fixed order and shows a toast for the first one missing:
	 * name, sex, birth date, height, weight, marriage. Only then is the request built. Optional
	 * fields such as city, phone, email, profession and member id are sent trimmed, even when
	 * empty.
	 */
	private void postData() {
		if (ed_my_name.getText().toString().trim().equals("")) {
			Toast.makeText(this, "请填写姓名", Toast.LENGTH_SHORT).show();
		} else if (!mSexMale.isChecked() && !mSexFemale.isChecked()) {
			Toast.makeText(this, "请选择性别", Toast.LENGTH_SHORT).show();
		} else if (birth.getText().toString().trim().length() < 1) {
			Toast.makeText(this, "请填写出生年月", Toast.LENGTH_SHORT).show();
		} else if (height.getText().toString().trim().length() < 1) {
			Toast.makeText(this, "请填写身高", Toast.LENGTH_SHORT).show();
		} else if (weight.getText().toString().trim().length() < 1) {
			Toast.makeText(this, "请填写体重", Toast.LENGTH_SHORT).show();
		} else if (!mMarriageMarried.isChecked()
				&& !mMarriageSingle.isChecked()
				&& !mMarriageDivorce.isChecked()) {
			Toast.makeText(this, "请选择婚姻状况", Toast.LENGTH_SHORT).show();
		} else {
			loadDatainfo.Request request = new loadDatainfo.Request();
			request.Perfectinfo.name = ed_my_name.getText().toString().trim();
			request.Perfectinfo.id = mcustomerid;
			request.Perfectinfo.birthday = birth.getText().toString().trim();
			if (!height.getText().toString().trim().equals("")
					|| !weight.getText().toString().trim().equals("")) {
				int mheight = Integer
						.parseInt(height.getText().toString().trim());
				int mweight = Integer
						.parseInt(weight.getText().toString().trim());
				request.Perfectinfo.height = mheight;
				request.Perfectinfo.weight = mweight;
			}

			request.Perfectinfo.city = ed_live_city.getText().toString().trim();
			request.Perfectinfo.mobilephone = ed_my_phone.getText().toString().trim();
			request.Perfectinfo.email = ed_my_email.getText().toString().trim();

			request.Perfectinfo.profession = ed_my_work.getText().toString()
					.trim();
			request.Perfectinfo.leaguerid = ed_vip.getText().toString().trim();
			request.Perfectinfo.photo = photourlString;
			// Marriage codes: single 1, married 0, divorced 2.
			if (mMarriageSingle.isChecked()) {
				request.Perfectinfo.marriage = 1;
			}
			if (mMarriageMarried.isChecked()) {
				request.Perfectinfo.marriage = 0;
			}
			if (mMarriageDivorce.isChecked()) {
				request.Perfectinfo.marriage = 2;
			}
			// Gender codes: male 1, female 0.
			if (mSexMale.isChecked()) {
				request.Perfectinfo.gender = 1;
			}
			if (mSexFemale.isChecked()) {
				request.Perfectinfo.gender = 0;
			}
			loadDatainfo.send(mcustomerid, request, handler);
		}
	}

	/**
	 * Reply codes: 1 means accepted and moves to PortalActivity, 0 and 2 show the server's message
	 * and keep the form open, and any other code does nothing.
	 */
	ProtocalScheduler.Handler<loadDatainfo.Response> handler = new ProtocalScheduler.Handler<loadDatainfo.Response>() {
		@Override
		protected void onSuccess(loadDatainfo.Response response) {
			int code = response.Result.code;
			String msg = response.Result.msg;
			if (code == 0) {
				Toast.makeText(Registrationtwo.this, msg, Toast.LENGTH_SHORT).show();
			}
			if (code == 1) {
				Toast.makeText(Registrationtwo.this, "提交成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(Registrationtwo.this,
						PortalActivity.class);
				startActivity(intent);
				finish();
			}
			if (code == 2) {
				Toast.makeText(Registrationtwo.this, msg, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onFailed(WsObject.WsResult response) {
			Toast.makeText(Registrationtwo.this, "网络连接超时", Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking plus an event logged on each resume, paired with onPause
		// below.
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, "lookActivity");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
