/*
 * Binds a list of coupon entries to recycled list rows. Each row shows the brand, the amount, the
 * download and remaining counts, and an image loaded from the entry's URL. The row switches
 * between an available look and a sold-out look based on the remaining count. Tapping a row opens
 * DiscountDetailsActivity with the row position and the entry id. The list is kept by reference,
 * and the two label colours are read once when the adapter is built.
 */
package com.solvonex.m.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.solvonex.m.DiscountDetailsActivity;
import com.solvonex.m.R;
import com.solvonex.m.entity.DiscountListEntity;
import com.solvonex.m.utils.MTextUtils;

import java.util.List;

/**
 * 优惠券list数据适配器
 */
public class DiscountCouponListAdapter extends BaseAdapter {
	private Context mContext;
	private List<DiscountListEntity.DiscountList.DiscountInfo> dataList;
	private LayoutInflater inflater;
	/**
	 * Label colour for the sold-out look, read once from resources so getView does not look it up
	 * for every row.
	 */
	private int finishcolor;
	/**
	 * Label colour for the available look, also read once in the constructor.
	 */
	private int normolcolor;
	
	public DiscountCouponListAdapter(Context context, List<DiscountListEntity.DiscountList.DiscountInfo> gList) {
		mContext = context;
		dataList = gList;
		inflater = LayoutInflater.from(mContext);
		finishcolor = mContext.getResources().getColor(R.color.gray);
		normolcolor = mContext.getResources().getColor(R.color.white);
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_discount_item, null);
			holder = new ViewHolder();
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_dic_price);
			holder.tv_down = (TextView) convertView.findViewById(R.id.tv_dic_down_load);
			holder.tv_count = (TextView) convertView.findViewById(R.id.tv_dic_coupon);
			holder.tv_dic_coupon_none = (TextView) convertView.findViewById(R.id.tv_dic_coupon_none);
			holder.tv_icon_name =  (TextView)convertView.findViewById(R.id.tv_icon_name);
			holder.iv_icon = (SimpleDraweeView) convertView.findViewById(R.id.iv_icon);
			holder.iv_finish = (ImageView) convertView.findViewById(R.id.iv_finish);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final DiscountListEntity.DiscountList.DiscountInfo info = dataList.get(position);
		holder.tv_icon_name.setText(info.brand_name);
		// Clearing first keeps a recycled row from carrying over the earlier price. The amount is
		// then appended and MTextUtils.addFontSpan is applied to the view with "元" and 12.
		holder.tv_price.setText("");
		holder.tv_price.append(info.amount + "");
		MTextUtils.addFontSpan(holder.tv_price, "元", 12);
		// Builds the count line, e.g. downloads 30 and useful 5 give 下载30个，剩余5个.
		holder.tv_count.setText("下载" + info.downloads + "个，剩余" + info.useful + "个");
		holder.iv_icon.setImageURI(Uri.parse(info.img));
		// Only a remaining count of exactly zero selects the sold-out look. Both visibilities, the
		// label text, the colour and the background are set in each branch so a reused row is
		// fully reset.
		if (info.useful != 0) {
			holder.tv_dic_coupon_none.setVisibility(View.GONE);
			holder.iv_finish.setVisibility(View.GONE);
			holder.tv_down.setText("会员下载");
			holder.tv_down.setTextColor(normolcolor);
			holder.tv_down.setBackgroundResource(R.drawable.dis_down_border);
		} else {
			holder.tv_dic_coupon_none.setVisibility(View.VISIBLE);
			holder.iv_finish.setVisibility(View.VISIBLE);
			holder.tv_down.setText("敬请期待");
			holder.tv_down.setTextColor(finishcolor);
			holder.tv_down.setBackgroundResource(R.drawable.dis_finish_border);
		}
		// A new listener is attached on every bind so it captures this call's position and entry,
		// not those from the row's earlier use.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, DiscountDetailsActivity.class);
				intent.putExtra("position", position);
				intent.putExtra("_id", info.id);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	private class ViewHolder {
		SimpleDraweeView iv_icon;
		TextView tv_icon_name;
		TextView tv_price;
		TextView tv_count;
		TextView tv_down;
		TextView tv_dic_coupon_none;
		ImageView iv_finish;
	}

}
