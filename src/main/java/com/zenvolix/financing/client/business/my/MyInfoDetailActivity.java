/*
 * Shows the signed-in account's profile (avatar, nickname, gender, address, birth date, name, ID
 * number, phone and a QR code) and lets the user edit several of these fields. Each edit returns
 * through onActivityResult or the date wheel, stores its value in a pending field, and sends a
 * one-key updateUser request with this activity as the callback. onSuccess copies every non-empty
 * pending value into the views and the cached AccountUser and then clears it; onError clears them
 * all. A new avatar comes from the camera or gallery through crop, or from a picked drawable, and
 * is confirmed, Base64-encoded and uploaded. The static checkIdNo validates ID number strings.
 */
package com.zenvolix.financing.client.business.my;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.WhellView.DateWheelDialog;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;
import com.soldalix.android.androidcommon.util.DateParseUtil;
import com.soldalix.android.androidcommon.util.AppInstallChecker;
import com.zenvolix.financing.client.utils.StringUtils;
import com.zenvolix.financing.client.utils.ImageUtils;
import com.soldalix.android.androidcommon.widget.RoundImageView;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.activity.BaseFragmentActivity;
import com.zenvolix.financing.client.activity.UpDateUserNameActivity;
import com.zenvolix.financing.client.activity.UpdateUserSexActivity;
import com.zenvolix.financing.client.bean.AccountUser;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.protocol.bean.ResponseListener;
import com.zenvolix.financing.client.service.ChatMessageManager;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import android.os.AsyncTask;
import com.zenvolix.financing.client.utils.ToastUtil;
import com.zenvolix.financing.client.widget.AvatarPickDialog;
import com.zenvolix.financing.client.widget.ConfirmDialog;
import com.zenvolix.financing.client.widget.QrCodeDialog;
import com.zenvolix.financing.network.ApiClient.ApiCallback;
import com.zenvolix.financing.network.ApiErrorInfo;
import com.zenvolix.financing.utils.SystemUtils;
import com.zenvolix.myzxing.AvatarImageMaker;
import com.zenvolix.myzxing.QrCodeEncoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyInfoDetailActivity extends BaseFragmentActivity implements ApiCallback {

	private static String TAG = MyInfoDetailActivity.class.getSimpleName();

	/**
	 * Cached account taken from mApplication in loadUserInfo, which finishes the activity when it
	 * is null. Click handlers and callbacks dereference it without checks.
	 */
	private AccountUser user;

	private AvatarPickDialog.Builder avatarDialog;

	private CommonTitleBar titleBar;

	private RoundImageView avatarIv;

	private RelativeLayout avatarRl;

	private RelativeLayout nicknameRl;

	private RelativeLayout sexRl;

	private RelativeLayout addressRl;

	private RelativeLayout birthRl;

	private RelativeLayout twoCodeRl;

	private RelativeLayout nameRl;

	private RelativeLayout phoneRl;

	private RelativeLayout idCardRl;

	private TextView nicknameTv;

	private TextView sexTv;

	private TextView addressTv;

	private TextView birthTv;

	private TextView nameTv;

	private TextView phoneTv;

	private TextView idCardTv;

	private ImageView nameArrowIv;

	private ImageView idCardArrowIv;

	private ImageView phoneArrowIv;

	private ConfirmDialog.Builder saveDialog;

	private QrCodeDialog.Builder qrDialogBuilder;

	/**
	 * Output URI handed to the camera. Request 1001 crops from this saved URI because the camera's
	 * result intent is not read.
	 */
	Uri photoUri;

	/**
	 * Initialised with the instance, so the file name is fixed at construction and each camera
	 * shot taken in this activity writes to the same file on external storage.
	 */
	File photoFile = new File(Environment.getExternalStorageDirectory(),
			buildPhotoFileName());

	/**
	 * Avatar waiting for confirmation. It is set by the crop result (1003) or a picked resource
	 * (1004), encoded by the save dialog, shown in avatarIv after a successful upload, and
	 * recycled in onDestroy.
	 */
	Bitmap pendingBitmap = null;

	/**
	 * QR drawn behind the small profile QR view. It stays null if encoding ran out of memory.
	 */
	Bitmap qrCodeBitmap;

	/**
	 * An empty pending value means nothing is waiting. Each update method stores the value it
	 * sends in one of these fields, and the result callbacks apply or discard it.
	 */
	private String pendingNickName = "";

	private String pendingBirthDate = "";

	private String pendingGender = "";

	private String pendingAddress = "";

	private String pendingName = "";

	private String pendingIdNum = "";

	/**
	 * Time in milliseconds of the last birth-date request sent. 0 means none has been sent yet.
	 */
	private long lastBirthPickTime = 0L;

	EditText[] inputFields = new EditText[18];

	int inputIndex = 0;

	@Override
	protected boolean skipStatistic() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstance) {

		super.onCreate(savedInstance);
		// requestWindowFeature must come before setContentView, because Android rejects window
		// features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_myinfo_profile);
		// initViews must run first, since loadUserInfo writes into the views that it looks up.
		initViews();
		loadUserInfo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycling frees the bitmap's pixel memory. Nulling the field keeps later code from
		// drawing a recycled bitmap.
		if(qrCodeBitmap != null && !qrCodeBitmap.isRecycled()) {
			qrCodeBitmap.recycle();
			qrCodeBitmap = null;
		}
		if(pendingBitmap != null && !pendingBitmap.isRecycled()) {
			pendingBitmap.recycle();
			pendingBitmap = null;
		}
		if(qrDialog != null) {
			qrDialog.dismiss();
		}
	}

	private void initViews() {

		nicknameTv = (TextView) findViewById(R.id.myProfile_nickname_tv);
		sexTv = (TextView) findViewById(R.id.myProfile_sex_tv);
		addressTv = (TextView) findViewById(R.id.myProfile_address_tv);
		birthTv = (TextView) findViewById(R.id.myProfile_birth_tv);
		nameTv = (TextView) findViewById(R.id.myProfile_name_tv);
		phoneTv = (TextView) findViewById(R.id.myProfile_phone_tv);
		idCardTv = (TextView) findViewById(R.id.myProfile_id_card_tv);
		nameArrowIv = (ImageView) findViewById(R.id.arrow2_1_iv);
		idCardArrowIv = (ImageView) findViewById(R.id.arrow2_2_iv);
		phoneArrowIv = (ImageView) findViewById(R.id.arrow2_3_iv);

		avatarRl = (RelativeLayout) findViewById(R.id.my_img_rl);
		nicknameRl = (RelativeLayout) findViewById(R.id.my_nickname_rl);
		sexRl = (RelativeLayout) findViewById(R.id.my_sex_rl);
		addressRl = (RelativeLayout) findViewById(R.id.my_address_rl);
		birthRl = (RelativeLayout) findViewById(R.id.my_birth_rl);
		twoCodeRl = (RelativeLayout) findViewById(R.id.my_twocoed_rl);
		nameRl = (RelativeLayout) findViewById(R.id.my_name_rl);
		phoneRl = (RelativeLayout) findViewById(R.id.my_phone_rl);
		idCardRl = (RelativeLayout) findViewById(R.id.my_id_card_rl);

		titleBar = (CommonTitleBar) findViewById(R.id.myprofile_commonbar);
		titleBar.setTitleText(getString(R.string.myinfo));
		titleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.showLeftButton();

		// 头像
		avatarIv = (RoundImageView) findViewById(R.id.myProfile_avata_iv);

		avatarRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAvatarDialog();
			}
		});

		nicknameRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The same editor screen serves nickname and address. The "type" extra selects the
				// field, and the new value comes back as the "nickName" extra under request 1005.
				Intent i = new Intent(mContext, UpDateUserNameActivity.class);
				i.putExtra("type", "nickName");
				i.putExtra("content", user.getNickName());
				startActivityForResult(i, 1005);

			}
		});

		sexRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The chosen value returns as the "sex" extra under request 1006.
				Intent i = new Intent(mContext, UpdateUserSexActivity.class);
				i.putExtra("sex", user.getGender());
				startActivityForResult(i, 1006);

			}
		});

		addressRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The result returns as the "address" extra under request 1007.
				Intent i = new Intent(mContext, UpDateUserNameActivity.class);
				i.putExtra("type", "address");
				i.putExtra("content", user.getAddress());
				startActivityForResult(i, 1007);
			}
		});

		birthRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showBirthPicker();
			}
		});

		twoCodeRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Drops rapid repeat taps. The next check stops a second dialog from stacking over
				// one already showing.
				if(SystemUtils.isFastClick()){
					return;
				}
				if(qrDialog != null && qrDialog.isShowing()) {
					return;
				}
				// 获取用户头像
				if (user.getProfileURL() != null && !user.getProfileURL().equals("")) {
					mHttpService.getImageLoader().get(user.getProfileURL(), new ImageLoader.ImageListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {

							// When the download fails, the default avatar resource is processed
							// exactly like a downloaded photo.
							Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.default_avatar_shadow);
							if(b == null) {
								return;
							}
							QrCodeEncoder qrCodeEncoder = new QrCodeEncoder();
							b = qrCodeEncoder.scaleLogo(b);
							Bitmap roundBitmap = ImageUtils.toRoundBitmap(b, 42);
							Bitmap twoCodeBitmap = createQrCode();
							showQrDialog(roundBitmap, twoCodeBitmap, user.getNickName());
						}

						@Override
						public void onResponse(ImageLoader.ImageContainer arg0, boolean arg1) {

							Bitmap b = arg0.getBitmap();
							// Volley's ImageLoader may call onResponse at once with a null bitmap
							// when the image is not cached, and again once it loads. Returning
							// here means the dialog is built only when a real bitmap arrives.
							if(b == null) {
								return;
							}
							QrCodeEncoder qrCodeEncoder = new QrCodeEncoder();
							// The avatar is resized by scaleLogo and rounded by toRoundBitmap with
							// 42. A fresh QR with an embedded logo is then built for every tap.
							b = qrCodeEncoder.scaleLogo(b);
							Bitmap roundBitmap = ImageUtils.toRoundBitmap(b, 42);
							Bitmap twoCodeBitmap = createQrCode();
							showQrDialog(roundBitmap, twoCodeBitmap, user.getNickName());
						}
					});

				} else {
					// With no profile URL, the default avatar is used directly and no network
					// request is made.
					QrCodeEncoder qrCodeEncoder = new QrCodeEncoder();
					Bitmap b = BitmapFactory.decodeResource(MyInfoDetailActivity.this.getResources(), R.drawable.default_avatar_shadow);
					b = qrCodeEncoder.scaleLogo(b);
					Bitmap roundBitmap = ImageUtils.toRoundBitmap(b, 42);
					Bitmap twoCodeBitmap = createQrCode();
					showQrDialog(roundBitmap, twoCodeBitmap, user.getNickName());
				}
			}
		});

	}

	private void loadUserInfo() {
		user = mApplication.getAccountUser();

		if (user == null) {
			finish();
			return;
		}

		if (user.getProfileURL() != null && !user.getProfileURL().equals("")) {
			// Glide is bound to the application context and shows the default avatar until the
			// image loads.
			Glide.with(mApplication)
					.load(user.getProfileURL())
					.placeholder(R.drawable.default_avatar_shadow)
					.into(avatarIv);
		} else {
			// Without a photo, a text avatar is drawn from the display name on a 40dp square
			// converted to pixels.
			AvatarImageMaker avatarImageMaker = new AvatarImageMaker(mContext);
			Bitmap bitmap = avatarImageMaker.createTextAvatar(user.getDisplayName(),
					SystemUtils.dipToPx(mContext, 40),
					SystemUtils.dipToPx(mContext, 40));
			avatarIv.setImageBitmap(bitmap);
		}

		nicknameTv.setText(user.getNickName());

		// Masking keeps the first three characters, adds four asterisks, then keeps everything
		// from index 7. For example, 12345678901 becomes 123****8901. Shorter values leave the
		// text view as laid out and the arrow visible.
		if (user.getPhone().length() >= 11) {
			String phone = user.getPhone();
			StringBuffer mb = new StringBuffer();
			mb.append(phone.substring(0, 3)).append("****")
					.append(phone.substring(7));
			phoneTv.setText(mb.toString());
			setRightMargin(phoneTv, 20);
			phoneArrowIv.setVisibility(View.GONE);
		}

		// Gender "2" and "1" get labels. Any other value, including empty, shows the red prompt.
		// getGender must not return null here.
		if (user.getGender().equals("2")) {
			sexTv.setText("女");
			sexTv.setTextColor(getResources().getColor(R.color.common_text_gray));
		} else if (user.getGender().equals("1")) {
			sexTv.setText("男");
			sexTv.setTextColor(getResources().getColor(R.color.common_text_gray));
		} else {
			sexTv.setTextColor(getResources().getColor(R.color.common_red));
			sexTv.setText("立即设置");
		}

		// 地址
		if(StringUtils.isEmpty(user.getAddress())) {
			addressTv.setText("立即设置");
			addressTv.setTextColor(getResources().getColor(R.color.common_red));
		} else {
			addressTv.setText(user.getAddress());
			addressTv.setTextColor(getResources().getColor(R.color.common_text_gray));
		}

		//生日
		if(user.getBirthDate() != null){
			// A zero timestamp, an empty string and the literal text "null" all count as an unset
			// birth date.
			if(!user.getBirthDate().equals("0000-00-00 00:00:00") && !user.getBirthDate().equals("") && !user.getBirthDate().equals("null")){
				birthTv.setText(DateParseUtil.formatDate(DateParseUtil.parseDate(user.getBirthDate())));
				birthTv.setTextColor(getResources().getColor(R.color.common_text_gray));
			} else {
				birthTv.setText("立即设置");
				birthTv.setTextColor(getResources().getColor(R.color.common_red));
			}
		} else {
			birthTv.setText("立即设置");
			birthTv.setTextColor(getResources().getColor(R.color.common_red));
		}


		// A set name hides the arrow and widens the right margin to 20dp. An unset name shows the
		// arrow and uses 10dp.
		if(StringUtils.isEmpty(user.getName())) {
			nameTv.setText("立即设置");
			nameArrowIv.setVisibility(View.VISIBLE);
			setRightMargin(nameTv, 10);
			nameTv.setTextColor(getResources().getColor(R.color.common_red));

		} else {
			nameTv.setText(user.getName());
			nameArrowIv.setVisibility(View.GONE);
			setRightMargin(nameTv, 20);
			nameTv.setTextColor(getResources().getColor(R.color.common_text_gray));

		}

		// For an 18-character number, the masked text keeps the first three and last four
		// characters around eleven asterisks, so it stays 18 long. The value needs at least 14
		// characters, or substring throws.
		if (user.getIdNum() == null || user.getIdNum().equals("") || user.getIdNum().equals("null")) {
			idCardTv.setText("立即设置");
			idCardArrowIv.setVisibility(View.VISIBLE);
			setRightMargin(idCardTv, 10);
			idCardTv.setTextColor(getResources().getColor(R.color.common_red));
		} else {
			idCardArrowIv.setVisibility(View.GONE);
			setRightMargin(idCardTv, 20);
			//身份证加密
			StringBuilder sb = new StringBuilder();
			sb.append(user.getIdNum().substring(0,3)).append("***********").append(user.getIdNum().substring(14));
			idCardTv.setText(sb.toString());
			idCardTv.setTextColor(getResources().getColor(R.color.common_text_gray));
		}

		RoundImageView twoCodeIv = (RoundImageView) findViewById(R.id.myProfile_twocoed_iv);
		QrCodeEncoder qrCodeEncoder = new QrCodeEncoder();
		// Catching OutOfMemoryError means a failed encode only leaves qrCodeBitmap null, and the
		// background step below is skipped.
		try {
			// The payload joins a leading 1, the user id, the phone and a fixed text with '|'.
			qrCodeBitmap = qrCodeEncoder
					.encode("1|" + user.getUserId() + "|" + user.getPhone()
							+ "|二维码扫描用");
		} catch (OutOfMemoryError memoryError) {
			memoryError.printStackTrace();
		}

		try{
			if(qrCodeBitmap != null) {
				BitmapDrawable bd = new BitmapDrawable(getResources(), qrCodeBitmap);
				// setBackground exists from API 16. Older versions use setBackgroundDrawable.
				if (Build.VERSION.SDK_INT >= 16) {
					twoCodeIv.setBackground(bd);
				} else {
					twoCodeIv.setBackgroundDrawable(bd);
				}
			}
		} catch (Exception e){
			// 设置背景失败时忽略
		}

	}


	private void setRightMargin(TextView tv,int magin){
		// The cast requires the view's parent to be a LinearLayout. The margin is converted from
		// dp to px and written into the params object the view already holds.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tv.getLayoutParams();
		lp.rightMargin = SystemUtils.dipToPx(mContext, magin);
	}

	private Bitmap createQrCode() {

		QrCodeEncoder qrCodeEncoder = new QrCodeEncoder();

		// The launcher icon is scaled and placed in the centre of the QR. This QR is built
		// separately from the page background and is not cached.
		Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		logo = qrCodeEncoder.scaleLogo(logo);
		Bitmap qrBitmap = qrCodeEncoder.encode("1|" + user.getUserId() + " |" + user.getPhone()
				+ "|二维码扫描用");

		// 设置二维码中间的镶嵌图片
		return qrCodeEncoder.addLogo(qrBitmap, logo);

	}

	public void showBirthPicker(){
		String initBirth;
		// This formatter is only used for the today case.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		// With no birth date shown (empty, or the "立即设置" prompt), the wheel starts at today.
		// Otherwise it starts at the stored date.
		if("".equals(birthTv.getText().toString()) || "立即设置".equals(birthTv.getText().toString())){
			Date now = new Date();
			initBirth = formatter.format(now);
		} else {
			initBirth = DateParseUtil.formatDate(DateParseUtil.parseDate(user.getBirthDate()));
		}
		DateWheelDialog dateWheelView = new DateWheelDialog();
		dateWheelView.show(mContext, new DateWheelDialog.OnDateSelectedListener() {
			@Override
			public void onDateSelected(String selectedDate) {
				// The wheel returns a date only, so midnight is appended to match the stored
				// date-time shape checked in loadUserInfo.
				pendingBirthDate = selectedDate + " 00:00:00";
				Map<String, String> map = new HashMap<>();
				map.put("birthDate", pendingBirthDate);

				long now = System.currentTimeMillis();

				// 限制请求频率一秒内不得请求超过一次
				if(lastBirthPickTime == 0L || (now - lastBirthPickTime > 1000)) {
					lastBirthPickTime = now;
					showProgressDialog();
					mHttpService.updateUser(map, MyInfoDetailActivity.this);
				}

			}
		}, initBirth);
	}

	/**
	 * Views change only later, in onSuccess. Until then the new value waits in pendingAddress.
	 */
	public void updateAddress(String address) {
		Map<String, String> map = new HashMap<>();
		map.put("address",address);
		pendingAddress = address;
		showProgressDialog();
		mHttpService.updateUser(map, this);
	}

	public void updateNickName(String nickname) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("nickName", nickname);
		pendingNickName = nickname;
		showProgressDialog();

		mHttpService.updateUser(map, this);

	}

	public void updateGender(String gender) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("gender", gender);
		pendingGender = gender;
		showProgressDialog();
		mHttpService.updateUser(map, this);

	}


	/**
	 * Last QR dialog created. The tap handler checks it to avoid duplicates, and onDestroy
	 * dismisses it.
	 */
	QrCodeDialog qrDialog = null;
	public void showQrDialog(Bitmap avatarBmp, Bitmap qrBmp, String nickname) {
		// A new builder and dialog are made on each call, and qrDialog is replaced by the newest
		// one.
		qrDialogBuilder = new QrCodeDialog.Builder(this);
		qrDialogBuilder.setAvatar(avatarBmp);
		qrDialogBuilder.setQrCode(qrBmp);
		qrDialogBuilder.setName(nickname);
		qrDialog = qrDialogBuilder.create();
		qrDialog.show();
	}


	public void showAvatarDialog() {
		avatarDialog = new AvatarPickDialog.Builder(this);
		avatarDialog.setSelectLibListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();

				// The list screen receives the gender and returns a drawable resource id as
				// "imgres" under request 1004.
				Intent i = new Intent(MyInfoDetailActivity.this,
						SelectAvatarListActivity.class);
				i.putExtra("sex", user.getGender());
				startActivityForResult(i, 1004);

			}
		});

		avatarDialog.setTakePicListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				Boolean isSuccess = true;

				// The camera writes the photo to photoFile via EXTRA_OUTPUT. If no app handles the
				// capture intent, the ActivityNotFoundException switches to the gallery pick below
				// under request 1002.
				try {
					Intent getImageFromCamera = new Intent(
							"android.media.action.IMAGE_CAPTURE");
					photoUri = Uri.fromFile(photoFile);
					getImageFromCamera.putExtra(MediaStore.EXTRA_OUTPUT,
							photoUri);
					startActivityForResult(getImageFromCamera, 1001);
				} catch (ActivityNotFoundException anf) {
					anf.printStackTrace();
					isSuccess = false;
				}

				if (!isSuccess) {
					Intent getImageFromAlbum = new Intent(Intent.ACTION_PICK,
							null);
					getImageFromAlbum.setDataAndType(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							"image/*");
					startActivityForResult(getImageFromAlbum, 1002);
				}
			}
		});

		avatarDialog.setSelectPicListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				Intent getImageFromAlbum = new Intent(Intent.ACTION_PICK, null);
				getImageFromAlbum.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(getImageFromAlbum, 1002);

			}
		});

		Dialog dialog = avatarDialog.create();
		dialog.show();

	}

	/**
	 * Encodes as JPEG at quality 100, then to Base64 with DEFAULT flags, which insert line breaks.
	 * It returns null for a null bitmap or any exception.
	 */
	public String bitmapToBase64(Bitmap bitmap) {

		String result = null;
		ByteArrayOutputStream baos = null;
		try {
			if (bitmap != null) {
				baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

				baos.flush();
				baos.close();

				// toByteArray still works after close, because closing a ByteArrayOutputStream has
				// no effect.
				byte[] bitmapBytes = baos.toByteArray();
				result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}


	private void showSaveAvatarDialog() {
		saveDialog = new ConfirmDialog.Builder(this);
		saveDialog.setTitle(R.string.prompt);
		saveDialog.setMessage(R.string.isSaveSetting);
		saveDialog.setConfirmButton(R.string.confirm, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// 关闭对话框
				dialog.dismiss();

				// The network is checked before anything is encoded, so an offline confirm only
				// shows a toast.
				boolean networkAvailable = AppInstallChecker.isNetworkAvailable(MyInfoDetailActivity.this);
				// 网络异常
				if (!networkAvailable) {
					ToastUtil.showToast(MyInfoDetailActivity.this, "网络异常", Toast.LENGTH_LONG);
				} else {

					// pendingBitmap is null when no crop or pick result has been stored yet.
					if (pendingBitmap == null) {
						ToastUtil.showToast(MyInfoDetailActivity.this, "图片错误",
								Toast.LENGTH_LONG);
						return;
					}

					// uploadAvatar shows the progress dialog, and its callbacks close it.
					uploadAvatar("icon.png", bitmapToBase64(pendingBitmap));

				}
			}
		});

		saveDialog.setCancelButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// 关闭对话框
				dialog.dismiss();

			}
		});

		saveDialog.create().show();

	}

	private String buildPhotoFileName() {

		Date date = new Date(System.currentTimeMillis());
		// The quoted IMG is literal text, so names look like IMG_, date digits, an underscore and
		// time digits, then .jpg.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only RESULT_OK is handled. Every result, including cancelled ones, is still passed to
		// super.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1001:
				// The camera result's data is ignored. The saved photoUri points at the written
				// file.
				if (photoUri != null) {
					cropImage(photoUri);
				}
				break;
			case 1002:
				if (data != null) {
					Uri originalUri = data.getData();
					cropImage(originalUri);

				}
				break;
			case 1003:
				if (data != null) {
					handleCropResult(data);
				}
				break;
			case 1004:
				// 0 is the default when the extra is absent, and it means nothing was picked.
				int imgRes = data.getIntExtra("imgres", 0);
				if (imgRes != 0) {
					Bitmap b = BitmapFactory.decodeResource(getResources(),
							imgRes);
					pendingBitmap = b;
					showSaveAvatarDialog();
				}

				break;

			case 1005:
				if (data != null) {
					String nickName = data.getStringExtra("nickName");
					updateNickName(nickName);
				}

				break;

			case 1006:
				if (data != null) {
					String sex = data.getStringExtra("sex");
					updateGender(sex);
				}

				break;

			case 1007:
				if (data != null) {
					String address = data.getStringExtra("address");
					updateAddress(address);
				}
				break;

			default:
				break;
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void cropImage(Uri uri) {
		// Asks a crop activity for a 1:1 region scaled to 150x150 pixels. The bitmap is returned
		// inline in the result and read by handleCropResult under request 1003.
		Intent intent = new Intent("com.android.camera.action.CROP");
		// 有种编辑图片的意思
		intent.setDataAndType(uri, "image/*");
		// 在图片同时发生剪裁
		intent.putExtra("crop", "true");
		// aspectX aspectY是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY是裁剪后的图片大小
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 1003); // 获取裁剪结果
	}

	private void handleCropResult(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			// Because "return-data" was true, the cropped bitmap arrives as the "data" parcelable
			// rather than as a file.
			Bitmap bitmap = extras.getParcelable("data");
			if (bitmap != null) {
				pendingBitmap = bitmap;
				showSaveAvatarDialog();
			}
		}

	}

	private void uploadAvatar(final String avatarName, final String base64Str) {
		showProgressDialog();

		new AsyncTask() {

			@Override
			protected Object doInBackground(Object[] params) {

				// The task is executed with an empty String array, so params is a String[] at
				// runtime and this cast succeeds.
				return uploadInBackground((String[])params);
			}

			protected String uploadInBackground(String... params) {

				// postAvatar reports through the callback, and the task itself returns "" right
				// away. The progress dialog shown above is closed in onSuccess or onError.
				mHttpService.postAvatar(avatarName, base64Str, new ApiCallback() {

					@Override
					public void onSuccess(String tag, JSONObject response) {
						closeProgressDialog();
						if(!JsonResponses.isSuccess(response)){
							Toast.makeText(MyInfoDetailActivity.this, JsonResponses.getMessage(response), Toast.LENGTH_LONG).show();
							return;
						}
						// Success needs both isSuccess and error code 0. Either failure shows the
						// server message.
						if(JsonResponses.getErrorCode(response) == 0) {
							String url = JsonResponses.getData(response).optString("profileURL");
							user.setProfileURL(url);
							mApplication.setAccountUser(user);
							// The local pendingBitmap is shown rather than reloading the new
							// profileURL.
							avatarIv.setImageBitmap(pendingBitmap);
							Toast.makeText(getApplicationContext(), "头像更新成功", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(MyInfoDetailActivity.this, JsonResponses.getMessage(response), Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public String[] getErrorArgs(String tag, ApiErrorInfo resultStatus) {
						return null;
					}

					@Override
					public void onError(String tag, VolleyError error) {
						closeProgressDialog();
						Controller.showNetworkError(MyInfoDetailActivity.this, error);
					}
				});
				return "";
			}
		}.execute(new String[0]);
	}

	@Override
	public void onSuccess(String tag, JSONObject response) {
		closeProgressDialog();
		Log.i(TAG, "onRequestSuccess: " + response);
		// Success needs both isSuccess and error code 0. Otherwise the pending values stay and
		// only a failure toast appears.
		if (JsonResponses.isSuccess(response) && JsonResponses.getErrorCode(response) == 0) {
			// Every non-empty pending value is applied here. A single success therefore also
			// applies any other value still pending from an earlier request.
			if (!StringUtils.isEmpty(pendingNickName)) {
				nicknameTv.setText(pendingNickName);
				user.setNickName(pendingNickName);
				pendingNickName = "";
				nicknameTv.setTextColor(getResources().getColor(R.color.common_text_gray));
			}

			if (!StringUtils.isEmpty(pendingBirthDate)) {
				birthTv.setText(DateParseUtil.formatDate(DateParseUtil.parseDate(pendingBirthDate)));
				birthTv.setTextColor(getResources().getColor(R.color.common_text_gray));
				user.setBirthDate(pendingBirthDate);
				pendingBirthDate = "";
			}

			if (!StringUtils.isEmpty(pendingGender)) {
				// Gender values other than "1" or "2" are stored on the user but leave the label
				// unchanged.
				if(pendingGender.equals("2")){
					sexTv.setText("女");
					sexTv.setTextColor(getResources().getColor(R.color.common_text_gray));
				} else if(pendingGender.equals("1")) {
					sexTv.setText("男");
					sexTv.setTextColor(getResources().getColor(R.color.common_text_gray));
				}
				user.setGender(pendingGender);
				pendingGender = "";
			}

			if (!StringUtils.isEmpty(pendingAddress)) {
				addressTv.setText(pendingAddress);
				addressTv.setTextColor(getResources().getColor(R.color.common_text_gray));
				user.setAddress(pendingAddress);
				pendingAddress = "";
			}

			if (!StringUtils.isEmpty(pendingName)) {
				user.setName(pendingName);
				nameTv.setText(pendingName);
				setRightMargin(nameTv, 20);
				nameTv.setTextColor(getResources().getColor(R.color.common_text_gray));
				// Once set, the name row stops responding to taps and loses its arrow. The ID
				// block below does the same.
				nameRl.setClickable(false);
				nameArrowIv.setVisibility(View.GONE);
				pendingName = "";
			}

			if(!StringUtils.isEmpty(pendingIdNum)) {
				user.setIdNum(pendingIdNum);
				//身份证加密
				StringBuilder sb = new StringBuilder();
				// Uses the same 3 + 11 asterisks + tail masking as loadUserInfo, so pendingIdNum
				// needs at least 14 characters.
				sb.append(pendingIdNum.substring(0,3)).append("***********").append(pendingIdNum.substring(14));
				idCardTv.setText(sb.toString());
				idCardTv.setTextColor(getResources().getColor(R.color.common_text_gray));
				idCardRl.setClickable(false);
				setRightMargin(idCardTv, 20);
				idCardArrowIv.setVisibility(View.GONE);
				pendingIdNum = "";
			}

			// Writes the updated user back to the application. ChatMessageManager is then sent an
			// empty command with no listener.
			mApplication.setAccountUser(user);
			ChatMessageManager.getInstance().sendCommand("", (ResponseListener) null);

			Toast.makeText(this, "更新成功", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "更新失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public String[] getErrorArgs(String tag, ApiErrorInfo resultStatus) {
		return null;
	}

	@Override
	public void onError(String tag, VolleyError error) {
		closeProgressDialog();
		Controller.showNetworkError(this, error);
		// Clearing all pending values keeps a later success from applying values whose request
		// failed.
		pendingNickName = "";
		pendingBirthDate = "";
		pendingGender = "";
		pendingAddress = "";
		pendingName = "";
		pendingIdNum = "";
	}

	/**
	 * Checks a resident ID number: 15 digits, or 17 digits and a check character (digit or X)
	 * that matches the GB 11643 checksum, with a real birth date inside. Returns "" when it is
	 * valid, otherwise the message to show.
	 */
	public static String checkIdNo(String idNo) {
		if (idNo == null || !(idNo.matches("\\d{15}") || idNo.matches("\\d{17}[0-9Xx]"))) {
			return "身份证号码应为15位或18位";
		}
		// A 15-digit number gets "19" prefixed to digits 6 to 11. For example, 850312 there yields
		// 19850312. An 18-character number uses digits 6 to 13 as they are.
		String birth = idNo.length() == 15 ? "19" + idNo.substring(6, 12) : idNo.substring(6, 14);
		java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyyMMdd");
		// Strict parsing rejects impossible dates such as 19850230 instead of rolling them into
		// the next month.
		format.setLenient(false);
		try {
			Date birthDate = format.parse(birth);
			// Dates in the future or with a year before 1900 are refused.
			if (birthDate.after(new Date()) || Integer.parseInt(birth.substring(0, 4)) < 1900) {
				return "身份证号码中的出生日期无效";
			}
		} catch (java.text.ParseException e) {
			return "身份证号码中的出生日期无效";
		}
		if (idNo.length() == 18) {
			int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				// Each of the first 17 digits is multiplied by its weight and the products are
				// summed.
				sum += (idNo.charAt(i) - '0') * weights[i];
			}
			// sum % 11 indexes the 11-character check string. For example, a sum of 200 gives 200
			// % 11 = 2, so the expected check character is 'X'. Upper-casing lets a lowercase x
			// match.
			if ("10X98765432".charAt(sum % 11) != Character.toUpperCase(idNo.charAt(17))) {
				return "身份证号码校验位不正确";
			}
		}
		return "";
	}
}
