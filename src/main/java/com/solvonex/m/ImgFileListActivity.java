package com.solvonex.m;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.solvonex.m.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Picks images from the device: first the folders that hold images, then the images of one
 * folder. Returns the absolute paths in the extra "files" (ArrayList<String>). Optional int
 * extra "max" limits how many may be picked (0 = no limit).
 */
public class ImgFileListActivity extends BaseActivity {

	private static final int THUMB_SIZE = 200;

	private ListView listView1;
	private GridView gridView1;
	private TextView title_right_tv;
	private int max;
	/** folder path -> its images, newest first */
	private LinkedHashMap<String, List<String>> folders = new LinkedHashMap<String, List<String>>();
	private List<String> folderKeys = new ArrayList<String>();
	private List<String> folderImages = new ArrayList<String>();
	private ArrayList<String> selected = new ArrayList<String>();
	private ImgsAdapter imgsAdapter = new ImgsAdapter();

	@Override
	public int contentViewID() {
		return R.layout.imgfilelist;
	}

	@Override
	public void initView() {
		titleText = (TextView) findViewById(R.id.view_header_title_txt);
		listView1 = (ListView) findViewById(R.id.listView1);
		gridView1 = (GridView) findViewById(R.id.gridView1);
		title_right_tv = (TextView) findViewById(R.id.title_right_tv);
		max = getIntent().getIntExtra("max", 0);
	}

	@Override
	public void initListener() {
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showFolder(folderKeys.get(position));
			}
		});
		gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				toggle(folderImages.get(position));
			}
		});
		title_right_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selected.size() == 0) {
					ToastUtil.show(context, "请选择图片");
					return;
				}
				Intent data = new Intent();
				data.putStringArrayListExtra("files", selected);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	@Override
	public void onCreateBody() {
		loadFolders();
		listView1.setAdapter(new FolderAdapter());
		gridView1.setAdapter(imgsAdapter);
		showFolders();
		if (folders.isEmpty()) {
			ToastUtil.show(context, "没有找到图片");
		}
	}

	/** Groups the images MediaStore knows by their folder */
	private void loadFolders() {
		Cursor cursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				if (path == null || !new File(path).exists()) {
					continue;
				}
				String dir = new File(path).getParent();
				List<String> images = folders.get(dir);
				if (images == null) {
					images = new ArrayList<String>();
					folders.put(dir, images);
					folderKeys.add(dir);
				}
				images.add(path);
			}
		} finally {
			cursor.close();
		}
	}

	private void showFolders() {
		titleText.setText("选择相册");
		listView1.setVisibility(View.VISIBLE);
		gridView1.setVisibility(View.GONE);
		updateCount();
	}

	private void showFolder(String dir) {
		titleText.setText(new File(dir).getName());
		folderImages = folders.get(dir);
		imgsAdapter.notifyDataSetChanged();
		listView1.setVisibility(View.GONE);
		gridView1.setVisibility(View.VISIBLE);
	}

	private void toggle(String path) {
		if (selected.contains(path)) {
			selected.remove(path);
		} else if (max > 0 && selected.size() >= max) {
			ToastUtil.show(context, "最多选择" + max + "张");
		} else {
			selected.add(path);
		}
		imgsAdapter.notifyDataSetChanged();
		updateCount();
	}

	private void updateCount() {
		title_right_tv.setText(selected.size() == 0 ? "完成" : "完成(" + selected.size() + ")");
	}

	/** Back from a folder returns to the folder list */
	@Override
	public void onBack(View view) {
		if (gridView1.getVisibility() == View.VISIBLE) {
			showFolders();
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && gridView1.getVisibility() == View.VISIBLE) {
			showFolders();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** Shows a local image as a small thumbnail */
	private void showThumb(SimpleDraweeView view, String path) {
		ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(new File(path)))
				.setResizeOptions(new ResizeOptions(THUMB_SIZE, THUMB_SIZE))
				.build();
		view.setController(Fresco.newDraweeControllerBuilder()
				.setImageRequest(request)
				.setOldController(view.getController())
				.build());
	}

	class FolderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return folderKeys.size();
		}

		@Override
		public Object getItem(int position) {
			return folderKeys.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.imgfileadapter, parent, false);
			}
			String dir = folderKeys.get(position);
			List<String> images = folders.get(dir);
			((TextView) convertView.findViewById(R.id.filename_textview)).setText(new File(dir).getName());
			((TextView) convertView.findViewById(R.id.filecount_textview)).setText(images.size() + "张");
			showThumb((SimpleDraweeView) convertView.findViewById(R.id.filephoto_imgview), images.get(0));
			return convertView;
		}
	}

	class ImgsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return folderImages.size();
		}

		@Override
		public Object getItem(int position) {
			return folderImages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.imgsitem, parent, false);
			}
			String path = folderImages.get(position);
			showThumb((SimpleDraweeView) convertView.findViewById(R.id.imageView1), path);
			((CheckBox) convertView.findViewById(R.id.checkBox1)).setChecked(selected.contains(path));
			return convertView;
		}
	}
}
