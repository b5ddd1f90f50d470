/*
 * Lets the user write or edit an "experience" post with a title, up to six photos, one space tag,
 * one function tag, custom labels and a reason text, then publishes it in two steps. onCreateBody
 * builds the adapters and the Volley queue, reads the experienceInfo and createFlag extras and
 * requests the tag dictionary, which setData loads into the grids and uses to prefill the form
 * when editing. Publishing runs imageUpload, which uploads each local photo and collects the
 * returned URLs. Once every upload has succeeded, dataUpload checks the tags and reason and hands
 * a field map to responseData for the save request. picUrlList and thumbUrlList always end with an
 * empty placeholder entry, and new photos are inserted just before it.
 */
package com.solvonex.m;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.umeng.analytics.MobclickAgent;
import com.solvonex.m.adapter.ExperienceImageAdapter;
import com.solvonex.m.adapter.ExperienceUploadAdapter;
import com.solvonex.m.app.JApplication;
import com.solvonex.m.entity.ExperienceContent;
import com.solvonex.m.entity.ExperienceInfo;
import com.solvonex.m.entity.ExperiencePhotoInfo;
import com.solvonex.m.entity.ExperienceUploadEntity;
import com.solvonex.m.entity.NTagDictionaryEntity;
import com.solvonex.m.entity.TidName;
import com.solvonex.m.entity.UploadImgEntity;
import com.solvonex.m.utils.Logger;
import com.solvonex.m.utils.PicUtil;
import com.solvonex.m.volley.FastJsonFileRequest;
import com.solvonex.m.volley.FastJsonRequest;
import com.solvonex.m.volley.ImageLoader;
import com.solvonex.m.volley.MultipartRequestParams;
import com.solvonex.m.widget.ElasticScrollView;
import com.solvonex.m.widget.NoScrollGridView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * 经验上传
 */
public class ExperienceUploadActivity extends BaseActivity {

	private TextView view_title;
	private EditText descriptionEditText;// 编辑框
	private EditText Labelext;// 自定义标签
	private NoScrollGridView pictureGridview;// 选择图片
	private NoScrollGridView spaceGridview;// 空间标签
	private NoScrollGridView functionGridview;// 功能标签
	private NoScrollGridView customGridview;// 自定义标签
	private ExperienceImageAdapter pictureAdapter;
	private ExperienceUploadAdapter spaceAdapter;
	private ExperienceUploadAdapter functionAdapter;
	private ExperienceUploadAdapter customAdapter;
	private TextView tv_commit;// 发布
	/**
	 * Attached only to customAdapter (see onCreateBody): the adapter's picture callback opens the
	 * photo chooser, and its label callback opens the custom-label dialog.
	 */
	ExperienceUploadAdapter.OnClickSelectPicListener selectPicListener = new ExperienceUploadAdapter.OnClickSelectPicListener() {
		@Override
		public void onClick() {
			createPicDialog();
		}

		@Override
		public void createLable() {
			createCustom();
		}

	};
	private EditText reasonEditText;
	private RequestQueue mQueue;
	private ProgressDialog progressDialog;
	/**
	 * Holds local file paths or server URLs, followed by the trailing empty placeholder. Inserting
	 * at size() - 1 keeps the placeholder last, so a size of 1 means no photo has been chosen yet.
	 */
	private LinkedList<String> picUrlList;
	/**
	 * Filled in step with picUrlList, using the same placeholder and insert position.
	 */
	private LinkedList<String> thumbUrlList;
	/**
	 * spaceList and functionList are filled from the tag dictionary. customList starts with one
	 * placeholder TidName, created in initView.
	 */
	private List<TidName> spaceList;
	private LinkedList<TidName> functionList;
	private LinkedList<TidName> customList;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 */
	public static final int CAMERA = 10000;// 调用相机
	public static final int PICTURE = 20000;// 选择图片
	public static final int BIG_PICTURE = 30000;// 查看大图
	/**
	 * In the camera flow this holds the absolute path of the photo file, and onActivityResult
	 * reads it back.
	 */
	protected String uri;
	private LayoutInflater layoutInflater;
	/**
	 * Defaults to true. False means editing experienceInfo: its tags are preselected, its fields
	 * are prefilled and its so_id is sent.
	 */
	private boolean createFlag = true;
	/**
	 * Reset on each publish and raised once per successful image response. When it equals the
	 * number of local files, the save request starts.
	 */
	private int uploadSucceedCount;
	private ExperienceInfo experienceInfo;
	private LinearLayout layout;
	private ElasticScrollView elasticScrollView;
	/**
	 * Main-thread handler used for the delayed scroll and the keyboard check in createCustom.
	 */
	private Handler mHandler = new Handler();
	@Override
	public int contentViewID() {
		return R.layout.experience_upload;
	}

	/** dp转换px */
	private int dp2px(int dp) {
		// Uses the display density, so 70 dp at density 2.0 gives 140 px. The cast drops any
		// fraction.
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, getResources().getDisplayMetrics());
		return px;
	}

	@Override
	public void initView() {
		ImageView uploadHeadView = (ImageView) this
				.findViewById(R.id.experience_upload_head_image_id);
		ViewGroup.LayoutParams lp = uploadHeadView
				.getLayoutParams();
		// Header image is 70 dp high and as wide as the stored screen width.
		lp.height = dp2px(70);
		lp.width = JApplication.displayWidth; // 最大化
		uploadHeadView.setLayoutParams(lp);
		elasticScrollView=(ElasticScrollView) this.findViewById(R.id.experience_upload_scrollview);
		layout=(LinearLayout) this.findViewById(R.id.experience_upload_layout);
		tv_commit = (TextView) this
				.findViewById(R.id.view_header_release_txt);
		tv_commit.setVisibility(View.VISIBLE);
		view_title = (TextView) this.findViewById(R.id.view_header_title_txt);
		descriptionEditText = (EditText) this
				.findViewById(R.id.experience_upload_specific_description_txt);
		pictureGridview = (NoScrollGridView) this
				.findViewById(R.id.experience_upload_picture_gridview);
		spaceGridview = (NoScrollGridView) this
				.findViewById(R.id.experience_upload_space_gridview);
		functionGridview = (NoScrollGridView) this
				.findViewById(R.id.experience_upload_function_gridview);
		customGridview = (NoScrollGridView) this
				.findViewById(R.id.experience_upload_custom_gridview);
		reasonEditText = (EditText) this
				.findViewById(R.id.experience_upload_recommended_reason_edit);
		// Lists are created here and shared by reference with the adapters. onCreateBody then adds
		// the picture placeholders.
		picUrlList = new LinkedList<String>();
		thumbUrlList = new LinkedList<String>();
		spaceList = new ArrayList<TidName>();
		functionList = new LinkedList<TidName>();
		customList = new LinkedList<TidName>();
		// Placeholder entry that stays at index 0. createCustom inserts new labels at index 1,
		// behind it.
		TidName tidName = new TidName();
		tidName.custom = true;
		tidName.customFlag = true;
		customList.add(tidName);
	}

	@Override
	public void initListener() {
		tv_commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Sends an analytics event before the publish flow starts.
				MobclickAgent.onEvent(context, "publish_click");
				releaseOnClick();
			}
		});
		reasonEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					elasticScrollViewBottom();
				}
			}
		});
		// The click handler also scrolls, because onFocusChange fires only when focus changes, not
		// on later taps in a field that already has focus.
		reasonEditText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				elasticScrollViewBottom();
			}
		});
	}
	public void elasticScrollViewBottom() {
		// The scroll to the bottom runs 200 ms later on the main thread, after the current focus
		// or click event has been handled.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				elasticScrollView.fullScroll(View.FOCUS_DOWN);
			}
		}, 200);
	}
	// 获取屏幕具体大小
	void initDisplayMetrics() {
		// Stores the screen size in static JApplication fields. The header width and the keyboard
		// threshold in createCustom read them.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		JApplication.displayWidth = dm.widthPixels;
		JApplication.displayHeight = dm.heightPixels;
	}

	@Override
	public void onCreateBody() {
		// The screen is measured only while the stored width is still 0.
		if (JApplication.displayWidth == 0) {
			initDisplayMetrics();
		}
		// This one queue carries the tag, image and save requests of this screen.
		mQueue = Volley.newRequestQueue(context);
		ImageLoader imageLoader = new ImageLoader(mQueue, new BaseActivity.BitmapCache());
		layoutInflater = LayoutInflater.from(context);
		// Adds the trailing placeholder that the picture adapter receives with the list.
		picUrlList.add("");
		thumbUrlList.add("");
		pictureAdapter = new ExperienceImageAdapter(context, picUrlList, imageLoader);
		pictureGridview.setAdapter(pictureAdapter);
		pictureAdapter
				.setOnCLickSlctPicListener(new ExperienceImageAdapter.OnClickSelectPicListener() {

					@Override
					public void onClick() {
						createPicDialog();
					}
				});
		spaceAdapter = new ExperienceUploadAdapter(context, spaceList, null, false);
		spaceGridview.setAdapter(spaceAdapter);
		functionAdapter = new ExperienceUploadAdapter(context, functionList, null, false);
		functionGridview.setAdapter(functionAdapter);
		customAdapter = new ExperienceUploadAdapter(context, customList, null, false);
		customAdapter.setOnCLickSlctPicListener(selectPicListener);
		customGridview.setAdapter(customAdapter);
		view_title.setVisibility(View.VISIBLE);
		view_title.setText("上传经验");
		Intent intent = getIntent();
		// Without the extras, experienceInfo stays null and createFlag stays true, which is the
		// create case.
		if (intent != null) {
			experienceInfo = (ExperienceInfo) intent
					.getSerializableExtra("experienceInfo");
			createFlag = intent.getBooleanExtra("createFlag", true);
		}
		// Called last, so the adapters and lists already exist when setData fills them.
		requestLableData();
	}
	public void requestLableData() {
		// POST request with an empty header map. The parsed NTagDictionaryEntity goes to setData.
		String url = "http://m.exp.example/tag/gettag";
		Class c = NTagDictionaryEntity.class;
		HashMap<String, String> headers = new HashMap<String, String>();
		FastJsonRequest<NTagDictionaryEntity> fastJson = new FastJsonRequest<NTagDictionaryEntity>(
						Request.Method.POST, url, c, headers,
						new Response.Listener<NTagDictionaryEntity>() {

							@Override
							public void onResponse(NTagDictionaryEntity response) {
								// Missing tag data shows a toast and closes the screen, because
								// publishing needs a space tag and a function tag.
								if (response.data != null) {
									setData(response.data);
								} else {
									Toast.makeText(getApplicationContext(),
											"获取系统标签出错", Toast.LENGTH_SHORT)
											.show();
									ExperienceUploadActivity.this.finish();
								}
							}

						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError arg0) {
								arg0.printStackTrace();
								if (loadingTv != null) {
									loadingTv.setVisibility(View.GONE);
								}
								if (layout != null
										&& layout.getVisibility() != View.VISIBLE) {
									layout.setVisibility(View.VISIBLE);
								}
							}
						});
		mQueue.add(fastJson);
	}
	/**
	 * The map holding the post fields is passed as the map argument of FastJsonRequest, and the
	 * reply is read as ExperienceUploadEntity.
	 */
	public void responseData(HashMap<String, String> headers) {
		String url = "http://m.exp.example/solu/save";
		FastJsonRequest<ExperienceUploadEntity> fastJson = new FastJsonRequest<ExperienceUploadEntity>(
						Request.Method.POST, url, ExperienceUploadEntity.class,
						headers,
						new Response.Listener<ExperienceUploadEntity>() {

							@Override
							public void onResponse(
									ExperienceUploadEntity response) {
								// errno 0 means success. The screen then broadcasts
								// RECEIVER_EXPERIENCE_DETAILS with the experienceInfo it was given
								// and refresh=true, and closes.
								progressDialog.dismiss();
								if (response.errno == 0) {
									showToast("发布成功！");
									Intent intent = new Intent(
											"RECEIVER_EXPERIENCE_DETAILS");
									intent.putExtra("experienceInfo",experienceInfo);
									intent.putExtra("refresh", true);
									sendBroadcast(intent);
									ExperienceUploadActivity.this.finish();
								}else {
									showToast("发布失败！！");
								}
							}

						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError arg0) {
								arg0.printStackTrace();
								if (loadingTv != null) {
									loadingTv.setVisibility(View.GONE);
								}
								if (layout != null
										&& layout.getVisibility() != View.VISIBLE) {
									layout.setVisibility(View.VISIBLE);
								}
							}
						});
		mQueue.add(fastJson);
	}
	private void setData(NTagDictionaryEntity.TagDictionary data) {
		if (data != null) {
			if (data.space != null) {
				// When creating, or when the post has no tag of this kind, all items are added as
				// delivered. Otherwise only items whose tid equals the post's tid are marked
				// selected; for example, tag_space.tid "3" selects every item with tid "3".
				if (createFlag || experienceInfo == null || experienceInfo.tag_space == null) {
					spaceList.addAll(data.space);
				}else {
					for (TidName tidName : data.space) {
						if (tidName.tid.equals(experienceInfo.tag_space.tid)) {
							tidName.selected = true;
						}
						spaceList.add(tidName);
					}
				}
				spaceAdapter.notifyDataSetChanged();
			}
			if (data.func != null) {
				if (createFlag || experienceInfo == null || experienceInfo.tag_func == null) {
					functionList.addAll(data.func);
				}else {
					for (TidName tidName : data.func) {
						if (tidName.tid.equals(experienceInfo.tag_func.tid)) {
							tidName.selected = true;
						}
						functionList.add(tidName);
					}
				}
				functionAdapter.notifyDataSetChanged();
			}
		}
		// Editing case: the title, custom labels, reason and photos come from experienceInfo.
		if (!createFlag && experienceInfo != null) {
			descriptionEditText.setText(experienceInfo.title);
			if (experienceInfo.tag_custom != null && experienceInfo.tag_custom.length() > 0) {
				// tag_custom is comma-separated, so "a,b" adds two selected labels after the
				// placeholder.
				for (String name : experienceInfo.tag_custom.split(",")) {
					TidName tidName  = new TidName();
					tidName.name = name;
					tidName.customFlag = true;
					tidName.selected = true;
					customList.add(tidName);
				}
				customAdapter.notifyDataSetChanged();
			}
			// Only the first content entry is shown as the reason text.
			List<ExperienceContent> list = experienceInfo.content;
			if(list != null && list.size()>0){
				ExperienceContent ec = list.get(0);
				if(ec != null){
					reasonEditText.setText(ec.data);
				}
			}
			List<ExperiencePhotoInfo> photo = experienceInfo.photo;
			if (photo != null) {
				for (ExperiencePhotoInfo epi: photo) {
		    		// Existing photos are inserted before the placeholder. Starting from [""], two
		    		// photos give [big1, big2, ""].
		    		picUrlList.add(picUrlList.size() - 1, epi.big_img);
		    		thumbUrlList.add(thumbUrlList.size() - 1, epi.thumb_img);
		    	}
				pictureAdapter.notifyDataSetChanged();
			}
		}
	}

	private void releaseOnClick() {
		imageUpload();
	}
	private void imageUpload() {
		String title = descriptionEditText.getText().toString();
		// Title must be non-empty and at most 30 chars. String.length counts UTF-16 units, so each
		// common Chinese character counts as one.
		if (TextUtils.isEmpty(title)){
			showToast("标题名称不可为空！");
			return;
		}
		if(title.length() > 30){
			showToast("标题名称长度不可超过30个汉字！");
			return;
		}
		// The dialog is created once and reused on later attempts. The last argument makes it
		// cancelable.
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(this, "提示", "发布中",
					true, true);
		} else {
			progressDialog.show();
		}
		uploadSucceedCount = 0;
		final StringBuilder images_url = new StringBuilder();
		// When experienceInfo is set, every list entry that is already a server URL is joined with ";" before any
		// upload starts. For example, two entries give "a;b".
		if (experienceInfo != null) {
    		for (String imgUrl : picUrlList) {
    			if (!TextUtils.isEmpty(imgUrl) && imgUrl.startsWith("http")) {
    				if (images_url.length() == 0) {
    					images_url.append(imgUrl);
    				}else {
    					images_url.append(";" + imgUrl);
    				}
    			}
    		}
		}
		// 只上传本地图片，已是网络地址的图片直接使用
		final ArrayList<String> uploadUrlList = new ArrayList<String>();
		// Entries that do not start with "http" are local files that need uploading. The empty
		// placeholder is skipped.
		for (String fileUrl : picUrlList) {
			if (!TextUtils.isEmpty(fileUrl) && !fileUrl.substring(0, 4).equals("http")) {
				uploadUrlList.add(fileUrl);
			}
		}
		// Size 1 means only the placeholder is left, so no photo was chosen. If every photo is
		// already a URL, the save request starts at once with the joined URLs.
		if (picUrlList.size() == 1){
			Toast.makeText(getApplicationContext(), R.string.add_picture_plz, Toast.LENGTH_SHORT)
			.show();
			progressDialog.dismiss();
		} else if(uploadUrlList.size() == 0){
			dataUpload(images_url.toString());
		}
		// Sends one multipart request per local file, with the file under the "file" field.
		for (String fileUrl : uploadUrlList) {
			if (!TextUtils.isEmpty(fileUrl)) {
				MultipartRequestParams mrp = new MultipartRequestParams();
				mrp.put("file", new File(fileUrl));
				FastJsonFileRequest<UploadImgEntity> request = new FastJsonFileRequest<UploadImgEntity>(
								Request.Method.POST,
								"http://e.example/api/image/upload",
								UploadImgEntity.class,
								mrp,
								new Response.Listener<UploadImgEntity>() {

	
									@Override
									public void onResponse(UploadImgEntity response) {
										// A reply counts as success only with status 1 and
										// non-null data. URLs are appended in the order the
										// replies arrive, so with three local files dataUpload
										// runs after the third success.
										if (response != null && response.status == 1 && response.data != null) {
											uploadSucceedCount++;
											if (images_url.length() == 0) {
												images_url.append(response.data.image_url);
											}else {
												images_url.append(";" + response.data.image_url);
											}
											Logger.d(getApplicationContext(),
						    						"uploadSucceedCount:" + uploadSucceedCount
						    						+ "__uploadUrlList.size:" + uploadUrlList.size());
											if (uploadSucceedCount == uploadUrlList.size()) {
												progressDialog.dismiss();
												dataUpload(images_url.toString());
											}
										}else {
											// On a failed reply the dialog closes and the counter
											// cannot reach the total, so this attempt never
											// reaches dataUpload.
											Toast.makeText(getApplicationContext(), "上传失败",
							    							Toast.LENGTH_SHORT).show();
											progressDialog.dismiss();
										}
									}

								}, new Response.ErrorListener() {

									@Override
									public void onErrorResponse(VolleyError arg0) {
										progressDialog.dismiss();
										arg0.printStackTrace();
									}
								});
				mQueue.add(request);
			}
		}
	}

	/**
	 * Checks the fields in this order: space tag, function tag, reason. The first missing field
	 * returns with a toast, and no request is sent.
	 */
	private void dataUpload(String imageUrl){
		String title = descriptionEditText.getText().toString();
		String tag_space = null;
		// Only the first selected space tag is used. The same rule applies to the function tag
		// below.
		for (TidName tidName : spaceList) {
			if (tidName.selected) {
				tag_space = tidName.tid;
				break;
			}
		}
		if (TextUtils.isEmpty(tag_space)) {
			showToast("请选择空间标签！");
			return;
		}
		String tag_func = null;
		for (TidName tidName : functionList) {
			if (tidName.selected) {
				tag_func = tidName.tid;
				break;
			}
		}
		boolean custom_tag = true;
		// Joins the names of the selected custom labels with ",". Selected "a" and "b" give "a,b",
		// and no selection gives "".
		StringBuffer custom = new StringBuffer();
		Logger.d("CESHI", "customList:" + customList.size());
		for (TidName tidName : customList) {
			if (tidName.selected) {
				if (custom_tag) {
					Logger.d("CESHI", "tidName.name:" + tidName.name);
					custom_tag = false;
					custom.append(tidName.name);
				}else {
					Logger.d("CESHI", "tidName.name:" + tidName.name);
					custom.append(",");
					custom.append(tidName.name);
				}
				
			}
		}
		if (TextUtils.isEmpty(tag_func)) {
			showToast("请选择功能标签！");
			return;
		}
		String content = reasonEditText.getText().toString();
		if (TextUtils.isEmpty(content)) {
			showToast("请输入推荐理由！");
			return;
		}
		HashMap<String, String> headers = new HashMap<String, String>();
		// so_id is sent only when editing.
		if (!createFlag && experienceInfo != null) {
			headers.put("so_id", experienceInfo.so_id);
		}
		headers.put("title", title);
		// uid comes from the user data stored in JApplication.
		headers.put("uid", JApplication.userDataInfo.user_info.uid);
		headers.put("tag_space", tag_space);
		headers.put("tag_func", tag_func);
		headers.put("custom_tag", custom.toString());
		headers.put("content", content);
		// photo is the ";"-joined URL string built in imageUpload.
		headers.put("photo", imageUrl);
		responseData(headers);
	}
	/** 选择拍照/相册 */
	private void createPicDialog() {
		// 7 entries means six photos plus the placeholder, so no more can be added.
		if (picUrlList.size() >= 7) {
			Toast.makeText(getApplicationContext(), "最多选择6张",
					Toast.LENGTH_SHORT).show();
		} else {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setItems(getResources().getStringArray(
					R.array.active_choice_pic_type),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0: // 相机
								// The timestamp file name is turned into a full path under the
								// app's external files directory. EXTRA_OUTPUT asks the camera to
								// write the photo there.
								uri = System.currentTimeMillis() + ".jpg";
								Intent camera = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								File file = context
										.getExternalFilesDir(null);
								Uri imageUri = Uri.fromFile(new File(
										file.getPath(), uri));
								uri = imageUri.getPath();
								camera.putExtra(MediaStore.EXTRA_OUTPUT,
										imageUri);
								startActivityForResult(camera, CAMERA);
								builder.create().dismiss();
								break;
							case 1: { // 相册
								Intent intent = new Intent();
								intent.setClass(getApplicationContext(),
										ImgFileListActivity.class);
								// The picker returns the chosen paths in the "files" string list
								// extra.
								startActivityForResult(intent, PICTURE);
								break;
							}
							default:
								break;
							}
						}
					});
			builder.create().show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == CAMERA && resultCode == RESULT_OK) {
			String filename = uri;
			// With no result data, the photo is at the path in uri. It is rotated by PicUtil and
			// rewritten in place as JPEG at quality 80.
			if(data == null){
				Logger.d(this, filename);
				Bitmap btmp = PicUtil.rotateBitmap(filename);
				try {
					FileOutputStream fout = new FileOutputStream(filename);
					btmp.compress(Bitmap.CompressFormat.JPEG, 80, fout);
					btmp.recycle();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}else{
				FileOutputStream fout = null;
				Bitmap btmp = null;
				// With result data, the bitmap is read from the "data" extra and saved under a
				// yyyyMMdd_hhmmss name (12-hour clock). Nothing happens if external storage is not
				// mounted.
				String sdState = Environment.getExternalStorageState();
				if (!sdState.equals(Environment.MEDIA_MOUNTED)) {
					return;
				}
				String name = DateFormat.format("yyyyMMdd_hhmmss",
						Calendar.getInstance(Locale.CHINA)) + ".jpg";
				Bundle bundle = data.getExtras();
				btmp = (Bitmap) bundle.get("data");
				File file = context
						.getExternalFilesDir(null);
				filename = new File(file.getPath(), name).getPath();
				try {
					fout = new FileOutputStream(filename);
					btmp.compress(Bitmap.CompressFormat.JPEG, 80, fout);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					try {
						btmp.recycle();
						fout.flush();
						fout.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// Puts the new path before the placeholder and refreshes the grid.
			picUrlList.add(picUrlList.size() - 1, filename);
    		thumbUrlList.add(thumbUrlList.size() - 1, filename);
			pictureAdapter.notifyDataSetChanged();
		} else if (requestCode == PICTURE) {
			if (data == null) {
				return;
			}
			Bundle bundle = data.getExtras();
			if(bundle == null){
				return;
			}
			if( bundle.getStringArrayList("files") == null){
				return ;
			}
			ArrayList<String> listfile = bundle.getStringArrayList("files");
			for (String fileUrl : listfile) {
				// Each pick is shrunk by PicUtil and written as JPEG to a new file named by the
				// current millis. The original extension is kept, so "/x/a.png" becomes
				// "<millis>.png".
				Bitmap btmp = PicUtil.getSmallBitmap(fileUrl);// 压缩
				try {
					String[] exts = fileUrl.split("\\.");
					Uri imageUri = Uri.fromFile(new File(getExternalFilesDir(null)
							.getPath(), System.currentTimeMillis() + "."
							+ exts[exts.length - 1]));
					String smallPic = imageUri.getPath();
					FileOutputStream fout = new FileOutputStream(smallPic);
					btmp.compress(Bitmap.CompressFormat.JPEG, 80, fout);
					btmp.recycle();
					picUrlList.add(picUrlList.size() - 1, smallPic);
					thumbUrlList.add(thumbUrlList.size() - 1, smallPic);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			pictureAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onRestart() {
		// Refreshes the photo grid when the activity comes back to the foreground.
		pictureAdapter.notifyDataSetChanged();
		super.onRestart();
	}
	@SuppressLint("NewApi")
	private void createCustom() {
		final View view = layoutInflater
				.inflate(R.layout.experience_dialog, null, false);
		view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.MATCH_PARENT));
		Labelext = (EditText) view
				.findViewById(R.id.experience_dialog_edit);
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setView(view)
				.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (Labelext.getText().length() > 0) {
									if (Labelext.getText().length() > 4) {
										Toast.makeText(context, "已超过四个字了！",
												Toast.LENGTH_SHORT).show();
									} else {
										TidName tidName = new TidName();
										tidName.name = Labelext.getText().toString();
										tidName.selected = true;
										tidName.customFlag = true;
										customList.add(1,tidName);
										customAdapter.notifyDataSetChanged();
									}
								}else {
									showToast("请输入标签名称！");
								}
							}
						})
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		builder.show();
		// 对话框位置偏下时切换软键盘
		mHandler.postDelayed(new Runnable() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// After 300 ms, the soft keyboard is toggled if the dialog view's top lies below
				// half the screen height minus 200 px; for a 1920 px screen that is 760.
				int showAt = JApplication.displayHeight / 2 - 200;
				int[] i = new int[2];
				view.getLocationOnScreen(i);
				if (i[1] > showAt) {
					inputManager.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}, 300);

	}
}
