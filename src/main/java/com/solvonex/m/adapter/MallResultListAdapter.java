/*
 * Binds a list of products to rows, each inflated fresh from the product line layout. A row shows
 * the brand in brackets plus the subtitle, a price whose display depends on its text, and an image
 * loaded through the supplied ImageLoader at half the screen width. Tapping a row opens the
 * product detail screen with the row position and product id. The list is kept by reference, so
 * later changes to it appear after notifyDataSetChanged.
 */
package com.solvonex.m.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvonex.m.MallGoodDetailsActivity;
import com.solvonex.m.R;
import com.solvonex.m.app.JApplication;
import com.solvonex.m.entity.module.ProductInfo;
import com.solvonex.m.utils.DensityUtil;
import com.solvonex.m.utils.NetImageUtil;
import com.solvonex.m.utils.UtilTools;
import com.solvonex.m.volley.ImageLoader;

import java.util.List;

public class MallResultListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private List<ProductInfo> dataList;
	private ImageLoader mImageLoader;

	public MallResultListAdapter(Context context, List<ProductInfo> gList,
			ImageLoader imageLoader) {
		this.mContext = context;
		this.dataList = gList;
		mImageLoader = imageLoader;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A new row is inflated on every call and convertView is not used, so nothing from an earlier
	 * item can carry over into this row.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ProductInfo pi = dataList.get(position);
		View view = inflater.inflate(R.layout.module_product_line, null);
		ImageView img = (ImageView) view.findViewById(R.id.product_img_iv);
		TextView name = (TextView) view.findViewById(R.id.product_name_tv);
		TextView subTitleTv = (TextView) view.findViewById(R.id.product_sub_title_tv);
		subTitleTv.setVisibility(View.GONE);
		TextView price = (TextView) view.findViewById(R.id.product_price_tv);
		View imgRl = view.findViewById(R.id.product_img_rl);
		
		// Brand name and subtitle are joined with the brand in brackets: brand B and subtitle
		// Shirt give "[B]Shirt". Long text is cut to one line with a trailing ellipsis.
		name.setText("["+pi.brand_info.name+"]"+pi.sub_title);
		name.setSingleLine(true);
		name.setEllipsize(TextUtils.TruncateAt.END);
		int margin = DensityUtil.dip2px(mContext, 10);
		name.setPadding(0, 0, margin, 0);
		price.setText(pi.price);
		// A price of exactly "0" hides the whole price block. Any other non-numeric text keeps the
		// text but hides the currency label, and a numeric price shows both. The price must be
		// non-null, because equals is called on it.
		if (pi.price.equals("0")) {
			view.findViewById(R.id.product_price_ll).setVisibility(View.GONE);
		} else if (!UtilTools.isNumeric(pi.price)) {
			TextView yuan = (TextView) view.findViewById(R.id.product_price_yuan_tv);
			yuan.setVisibility(View.GONE);
		}
		mImageLoader.get(pi.big_url,ImageLoader.getImageListener(img, R.drawable.def_bg, R.drawable.def_bg, R.color.white));
		
		NetImageUtil.fitViewForDisplayPart1(imgRl, 0, 2);
		// The image is forced to half the display width, for example 540 px on a 1080 px screen.
		int w = JApplication.displayWidth/2;
		ViewGroup.LayoutParams lp = img.getLayoutParams();
		lp.width = w;
		img.setLayoutParams(lp);
		
		int pad = DensityUtil.dip2px(mContext, 1);
		view.setPadding(pad, 0, pad, 0);
		
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The detail screen receives both the list position and the product id as extras.
				Intent intent = new Intent(mContext, MallGoodDetailsActivity.class);
				intent.putExtra("mall_good_posi", position);
				intent.putExtra("product_id", pi.id);
				mContext.startActivity(intent);
			}
		});
		// setPadding replaces all four values, so this call leaves only the 1dp bottom padding and
		// drops the 1dp side padding set above.
		view.setPadding(0, 0, 0, DensityUtil.dip2px(mContext, 1));
		return view;
	}
}
