/*
 * Builds the views for home-page modules from HomeItemInfo records. inflaView reads the item's
 * type string and picks one inflate method, which fills a layout from that type's data field.
 * Click handlers usually log a local event through eventStat and then start an activity or hand
 * the item's ActionInfo to the static action router. Every method shares the context and inflater
 * set in the constructor. The tab_nav module also relies on setTabSelection, resetBtn and
 * hideFragments updating two button rows and one fragment array together, and this needs the
 * context to be an Activity.
 */
package com.solvonex.m.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;
import com.solvonex.m.BaseActivity;
import com.solvonex.m.BrandDetailActivity;
import com.solvonex.m.DiscountDetailsActivity;
import com.solvonex.m.DiscountSearchActivity;
import com.solvonex.m.DiscountShopListActivity;
import com.solvonex.m.ExperienceViewActivity;
import com.solvonex.m.MallBrandSearchResultActivity;
import com.solvonex.m.MallGoodDetailsActivity;
import com.solvonex.m.MallGoodsSearchResultActivity;
import com.solvonex.m.NewGalleryActivity;
import com.solvonex.m.R;
import com.solvonex.m.WebViewActivity;
import com.solvonex.m.adapter.ModuleExpQuicklyAdapter;
import com.solvonex.m.adapter.ModuleSwticherAdapter;
import com.solvonex.m.app.JApplication;
import com.solvonex.m.entity.Cate;
import com.solvonex.m.entity.CollectInfo;
import com.solvonex.m.entity.TagInfo;
import com.solvonex.m.entity.module.ActionInfo;
import com.solvonex.m.entity.module.BrandInfo;
import com.solvonex.m.entity.module.BrandShopInfo;
import com.solvonex.m.entity.module.BrandTagInfo;
import com.solvonex.m.entity.module.CateInfo;
import com.solvonex.m.entity.module.CouponInfo;
import com.solvonex.m.entity.module.EventStatLocalInfo;
import com.solvonex.m.entity.module.HomeItemInfo;
import com.solvonex.m.entity.module.ProductInfo;
import com.solvonex.m.entity.module.TabInfo;
import com.solvonex.m.fragment.ModuleFragment;
import com.solvonex.m.utils.DensityUtil;
import com.solvonex.m.utils.Logger;
import com.solvonex.m.utils.NetImageUtil;
import com.solvonex.m.utils.UtilTools;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Each inflate method inflates with a null parent and returns a new detached view, and the caller
 * adds it to a container. No view is cached between calls.
 */
public class ModuleUIIntance {
	/**
	 * Used to inflate layouts, read resources and start activities. setTabSelection casts it to
	 * Activity, so a tab_nav module can only be built from an Activity context.
	 */
	Context mContext;
	LayoutInflater mInflater;
	public ModuleUIIntance(Context c){
		mContext = c;
		mInflater =  LayoutInflater.from(mContext);
	}
	
	/**
	 * Picks the builder by exact, case-sensitive match on hii.type. An unknown or null type falls
	 * through to a new, empty Button, so the caller always gets a non-null view.
	 */
	public  View inflaView(final HomeItemInfo hii){
		View view = new Button(mContext);
		if("banner".equals(hii.type)){
			view =  inflateSwticherView(hii);
		}
		else if("tag_banner".equals(hii.type)){
			view = inflateExpQuickly(hii);
		}
		else if("folder".equals(hii.type)){
			 view = inflateFolder(hii);
		}
		else if("image".equals(hii.type)){
			 view = inflateImageView(hii);
		}
		else if("tab_nav".equals(hii.type)){
			 view = inflateTabNavWholeView(hii);
		}
		else if("text_banner".equals(hii.type)){
			 view = inflateTextView(hii);
		}
		else if("product_cate".equals(hii.type)){
			 view = inflateProductGridView(hii);
		}
		else if("search_bar".equals(hii.type)){
			 view = inflateSearchBarView(hii);
		}
		else if("text_headline".equals(hii.type)){
			 view = inflateTextHeadlineView(hii);
		}
		else if("single_product".equals(hii.type)){
			 view = inflateSingleProductView(hii);
		}
		else if("two_product".equals(hii.type)){
			 view = inflateTwoProductView(hii);
		}
		else if("two_brand".equals(hii.type)){
			 view = inflateTwoBrandView(hii);
		}
		else if("brand_cate".equals(hii.type)){
			 view = inflateBrandGridView(hii);
		}
		else if("brand_info".equals(hii.type)){
			 view = inflateBrandHeaderView(hii);
		}
		else if("coupon_banner".equals(hii.type)){
			 view = inflateCoupoBannerView(hii);
		}
		else if("brand_shop".equals(hii.type)){
			 view = inflateNearShopView(hii);
		}
		else if("product_line".equals(hii.type)){
			 view = inflateProductLineView(hii);
		}
		// A module that returns a view with zero bottom padding gets 10dp added here. search_bar
		// (20dp bottom) and brand_shop (15dp) keep their own values. two_brand is excluded by
		// name, so its zero bottom padding stays zero.
		int padBottom = DensityUtil.dip2px(mContext, 10.0f);
		if(view.getPaddingBottom() == 0&&!"two_brand".equals(hii.type)){
			// Left and right padding are kept; only the bottom is replaced by the 10dp value.
			view.setPadding(view.getPaddingLeft(), view.getTop(), view.getPaddingRight(), padBottom);
		}
		return view;
	}

	
		
	/**
	 * Builds an auto-scrolling banner carousel. The indicator is attached to the ViewFlow, and
	 * ModuleSwticherAdapter supplies the pages from the same item.
	 */
	public View inflateSwticherView(final HomeItemInfo hii){
		View v = mInflater.inflate(R.layout.module_switcher, null);
		ViewFlow viewFlow = (ViewFlow) v
				.findViewById(R.id.viewflow);
			CircleFlowIndicator indic = (CircleFlowIndicator) v
					.findViewById(R.id.viewflowindic);
			ModuleSwticherAdapter imageAdapter = new ModuleSwticherAdapter(mContext,hii);
			viewFlow.setAdapter(imageAdapter);
			// The banner count sets both the side buffer and the start index. With 3 banners the
			// buffer is 3 and the first selection is 3000. An empty banner list gives 0 for both.
			int count = hii.banner_data.size();
			viewFlow.setmSideBuffer(count);
			viewFlow.setFlowIndicator(indic);
			viewFlow.setTimeSpan(1000);
			viewFlow.setSelection(count * 1000); // 设置初始位置
			viewFlow.startAutoFlowTimer(); // 启动自动播放
			
		return v;
	}
	
//	TAG_BANNER
	public View inflateExpQuickly(final HomeItemInfo hii){
		ArrayList<View> views = new ArrayList<View>();
		final List<TagInfo> tag_list =  hii.tag_banner_data;
		View v = mInflater.inflate(R.layout.module_exp_quickly, null);
		final WrapContentHeightViewPager viewPager = (WrapContentHeightViewPager) v.findViewById(R.id.new_home_header_viewpager);
		final ImageView viewPagerLeftBtn = (ImageView) v.findViewById(R.id.new_home_header_viewpager_left_btn);
		// Page 0 is shown first, so only the right arrow starts visible; onPageSelected below
		// swaps the arrows once the page changes.
		viewPagerLeftBtn.setVisibility(View.GONE);
		final ImageView viewPagerRightBtn = (ImageView) v.findViewById(R.id.new_home_header_viewpager_right_btn);

		// Each arrow jumps straight to a fixed page instead of stepping, because there are exactly
		// two pages.
		viewPagerLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				viewPager.setCurrentItem(0);
			}
		});
		
		viewPagerRightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				viewPager.setCurrentItem(1);
			}
		});
		
		
		// Both pages share one layout; the start indices 0 and 4 choose which slice of tag_list
		// each page shows.
		View itemView1 = mInflater.inflate(R.layout.new_home_viewpager_item, null);
		setViewPagerItem(itemView1,tag_list,0,views);
		View itemView2 = mInflater.inflate(R.layout.new_home_viewpager_item, null); 
		setViewPagerItem(itemView2,tag_list,4,views);
		// setViewPagerItem appended the pages in call order, so page index 0 is the first slice
		// and 1 the second.
		viewPager.setAdapter(new ModuleExpQuicklyAdapter(views));
		viewPager.setCurrentItem(0);

		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int position) { }
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) { }
			@Override
			public void onPageSelected(int position) {
				// Any position other than 0 or 1 leaves the arrows unchanged, which is enough
				// because the adapter has just two views.
				switch (position) {
				case 0:
					viewPagerLeftBtn.setVisibility(View.GONE);
					viewPagerRightBtn.setVisibility(View.VISIBLE);
					break;
				case 1:
					viewPagerRightBtn.setVisibility(View.GONE);
					viewPagerLeftBtn.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}
		});
		return v;
	}
	
	/**
	 * Shows a collection's cover image and title. A tap logs the module event and opens
	 * ExperienceViewActivity with the whole CollectInfo object as the "collect_info" extra.
	 */
	public View inflateFolder(final HomeItemInfo hii) {
		
		View view = LayoutInflater.from(mContext).inflate(R.layout.module_folder_new, null);
		SimpleDraweeView bgImageView = (SimpleDraweeView) view.findViewById(R.id.new_home_item_image);
		TextView nameTextView = (TextView) view.findViewById(R.id.new_home_item_name);
		// The listener set a few lines below replaces this null one; only the last
		// setOnClickListener call takes effect.
		view.setOnClickListener(null);
		final CollectInfo collectInfo = hii.folder_data;
		final String imageUrl =  collectInfo.cover_url;
		nameTextView.setText(collectInfo.title);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				eventStat(hii.module_id);
				Intent intent = new Intent(mContext,ExperienceViewActivity.class);
				intent.putExtra("collect_info",collectInfo);
				mContext.startActivity(intent);
			}
		});
		NetImageUtil.fitViewFordip2px(bgImageView, mContext, -1, 208);
		bgImageView.setImageURI(Uri.parse(imageUrl));
		return view;
	}

	/**
	 * Shows one full-width network image. Its display size is fitted from the width and height in
	 * hii.style, and a tap runs the item's action.
	 */
	public View inflateImageView(final HomeItemInfo hii){
		SimpleDraweeView view = (SimpleDraweeView) mInflater.inflate(R.layout.module_iamge_view, null);
		// These are AbsListView layout params, set so the view can be placed directly as a list
		// row with match-parent width.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		view.setImageURI(Uri.parse(hii.image_data));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				eventStat(hii.module_id);
				action(mContext,hii.action);
				// After the action starts, a Umeng event "banner_image_click" is sent with
				// view_type and type converted to strings. hii.action must therefore be non-null,
				// as action() also requires.
				HashMap<String,String> map = new HashMap<String, String>();
				map.put("view_type", hii.action.view_type+"");
				map.put("type", hii.action.type+"");
				MobclickAgent.onEvent(mContext, "banner_image_click",map);
			}
		});
		view.setLayoutParams(params);
		NetImageUtil.fitViewForDisplay(view,hii.style.width,hii.style.height);
		return view;
	}
//	tab_nav
	public  View inflateTabNavWholeView(final HomeItemInfo hii){
		View view = mInflater.inflate(R.layout.module_tab_nav, null);
		final LinearLayout ll = (LinearLayout) view.findViewById(R.id.tab_nav_ll);
		int size = hii.tab_nav_data.tabs.size();
		// One fragment slot per tab, filled only when that tab is first selected. Both button rows
		// share this array, so either row shows the same fragment.
		final Fragment[]  tabs = new Fragment[size];
		// 前半部分存放原导航按钮，后半部分存放副本导航按钮
		final View[] btns = new View[size * 2];
		// The button tag holds its index; the click handler reads it back instead of capturing i,
		// which changes across iterations.
		for (int i = 0; i < size; i++) {
			final TabInfo ti = hii.tab_nav_data.tabs.get(i);
			final View btn = mInflater.inflate(R.layout.module_nav_tab, null);
			TextView tv = (TextView) btn.findViewById(R.id.nav_tab_text_tv);
			tv.setText(ti.tab_name);
			btn.setTag(i);
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					eventStat(hii.module_id);
					setTabSelection((Integer)v.getTag(), ll, tabs,btns,ti.tab_api);
				}
			});
			ll.addView(btn);
			btns[i] = btn;
		}
		
		ll.setPadding(0,0,0,DensityUtil.dip2px(mContext, 20f));
		final LinearLayout llcopy = new LinearLayout(mContext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,DensityUtil.dip2px(mContext, 50f));
		llcopy.setLayoutParams(params);
		llcopy.setGravity(Gravity.CENTER_HORIZONTAL);
		llcopy.setBackgroundColor(mContext.getResources().getColor(R.color.black));
		llcopy.setVisibility(View.GONE);
		// Copy buttons mirror the originals, with gray text at rest. Their clicks pass llcopy and
		// skip eventStat, but they update the same tabs and btns arrays.
		for (int i = 0; i < size; i++) {
			final TabInfo ti = hii.tab_nav_data.tabs.get(i);
			final View btn = mInflater.inflate(R.layout.module_nav_tab, null);
			TextView tv = (TextView) btn.findViewById(R.id.nav_tab_text_tv);
			tv.setText(ti.tab_name);
			tv.setTextColor(mContext.getResources().getColor(R.color.gray));
			btn.setTag(i);
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setTabSelection((Integer)v.getTag(), llcopy, tabs,btns,ti.tab_api);
				}
			});
			llcopy.addView(btn);
			// With 3 tabs, btns has length 6 and the copy of tab 1 is stored at index 4;
			// setTabSelection relies on this size offset.
			btns[i+size] = btn;
		}
		view.setTag(llcopy);
		// Runs only after both loops, because resetBtn walks every btns entry and a null one would
		// throw. It also needs at least one tab, or get(0) throws.
		setTabSelection(0, ll, tabs,btns,hii.tab_nav_data.tabs.get(0).tab_api);
		return view;
	}
	
	
	
	/**
	 * A centered green 18sp text line with 10dp side padding. A tap logs the module event and runs
	 * hii.action.
	 */
	public View inflateTextView(final HomeItemInfo hii){
		TextView textView = new TextView(mContext);
		textView.setTextColor(mContext.getResources().getColor(R.color.green));
		textView.setText(hii.text_banner_data.title);
		textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(18f);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				eventStat(hii.module_id);
				action(mContext,hii.action);
			}
		});
		int pading = DensityUtil.dip2px(mContext, 10f);
		textView.setPadding(pading, 0, pading, 0);
		return textView;
	}
//	product_cate
	public  View inflateProductGridView(final HomeItemInfo hii){
		LinearLayout ll = new LinearLayout(mContext);
		ll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		int pading = DensityUtil.dip2px(mContext, 10f);
		ll.setPadding(pading, 0, pading, 0);
		List<CateInfo> cates = hii.product_cate_data.cates;
		NoScrollGridView gridView = new NoScrollGridView(mContext);
		gridView.setVerticalScrollBarEnabled(true);
		gridView.setNumColumns(2);
		gridView.setGravity(Gravity.CENTER);
		ProductCateGridAdapter pcga = new ProductCateGridAdapter(cates,hii.module_id);
		gridView.setAdapter(pcga);
		// The 1dp gaps between cells let the grid's border background show through between the
		// items.
		gridView.setHorizontalSpacing(DensityUtil.dip2px(mContext, 1f));
		gridView.setVerticalSpacing(DensityUtil.dip2px(mContext, 1f));
		gridView.setBackgroundResource(R.drawable.product_cate_gridview_border);
		ll.addView(gridView);
		return ll;
	}
	
	
	/**
	 * Adapter for the product-category grid. It rounds the cell count up to an even number so the
	 * last row of the two-column grid is always full.
	 */
	class ProductCateGridAdapter extends BaseAdapter{
		List<CateInfo> mData;
		int mCount;
		int mModuleId;
		
		public ProductCateGridAdapter(List<CateInfo> cates,int module_id){
			mData = cates;
			// With 5 categories mCount becomes 6; position 5 gets an empty cell with no text,
			// image or click handler.
			mCount = mData.size();
			// 奇数个分类时补一个空白格
			if(mCount % 2 ==1)
				mCount++;
			mModuleId = module_id;
		}
		
		@Override
		public int getCount() {
			return mCount;
		}

		@Override
		public Object getItem(int item) {
			// Returns the position itself rather than a CateInfo; nothing in this file reads the
			// item back.
			return item;
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new cell is inflated on every call and convertView is ignored, so rows are never
			// recycled.
			View view = mInflater.inflate(R.layout.module_cate_grid_item, null);
			SimpleDraweeView iv = (SimpleDraweeView) view.findViewById(R.id.cate_grid_itme_img);
			TextView tv = (TextView) view.findViewById(R.id.cate_grid_itme_tv);
			// Positions past the real data are the padding cell added in the constructor.
			if(position < mData.size()){
				CateInfo ci = mData.get(position);
				tv.setText(ci.cate);
				iv.setImageURI(Uri.parse(ci.icon));
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						eventStat(mModuleId);
						CateInfo info = mData.get(position);
						// Builds a Sub_cates with the tapped category's id as parent and its name
						// as cate, and passes it to the goods search screen marked
						// "from_mall_good".
						Cate cate = new Cate();
						Cate.Sub_cates subCates = cate.new  Sub_cates() ; 
						subCates.parent = info.id;
						subCates.cate = info.cate;
						Intent iTemp = new Intent(mContext, MallGoodsSearchResultActivity.class);
						iTemp.putExtra("from", "from_mall_good");
						iTemp.putExtra("subcate",subCates);
						mContext.startActivity(iTemp);
					}
				});
			}
			return view;
		}
	}
	
//	search_bar
	public  View inflateSearchBarView(final HomeItemInfo hii){
		LinearLayout ll = new LinearLayout(mContext);
		ll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		int pading = DensityUtil.dip2px(mContext, 10f);
		ll.setPadding(pading, pading, pading, pading*2);
		TextView textView = new TextView(mContext);
		textView.setTextColor(mContext.getResources().getColor(R.color.b2b2b2));
		
		int padd = DensityUtil.dip2px(mContext, 10f);
		textView.setBackgroundResource(R.drawable.mall_white_border);
		Drawable drawableLeft =mContext.getResources().getDrawable(R.drawable.coupon_search_icon);
		textView.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
		textView.setText(" 搜索想要的品牌");
		textView.setPadding(padd, padd, padd, padd);
		textView.setLayoutParams(new LinearLayout.LayoutParams(-1,-2));
		textView.setTextSize(14f);
		ll.addView(textView);
		ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) { 
				eventStat(hii.module_id);
				String type = hii.search_bar_data.type;
				Logger.e(mContext, "type "+type);
				Intent intent = new Intent(mContext, DiscountSearchActivity.class);
				// "product" sends "mall_sh" and "brand" sends "brand_sh"; any other value starts
				// the search screen with no "from" extra. The type must be non-null because equals
				// is called on it.
				if(type.equals("product"))
					intent.putExtra("from", "mall_sh");
				else if(type.equals("brand"))
					intent.putExtra("from", "brand_sh");
				mContext.startActivity(intent);
			}
		});
		return ll;
	}
	
//	text_headline
	public  View inflateTextHeadlineView(final HomeItemInfo hii){
		View view = mInflater.inflate(R.layout.module_header_text, null);
		TextView textView = (TextView) view.findViewById(R.id.header_text_tv);
		textView.setText(hii.text_headline_data.title);
		return view;
	}
	
	
//	single_product
	public  View inflateSingleProductView(final HomeItemInfo hii){
		 int padding = DensityUtil.dip2px(mContext, 10f);
		final ProductInfo pi = hii.single_product_data.product;
		View view = mInflater.inflate(R.layout.module_single_product, null);
		LinearLayout lin_product = (LinearLayout) view.findViewById(R.id.lin_product);
		SimpleDraweeView img = (SimpleDraweeView) view.findViewById(R.id.product_img_iv);
		TextView name = (TextView) view.findViewById(R.id.product_name_tv);
		TextView price = (TextView) view.findViewById(R.id.product_price_tv);
		
		name.setEllipsize(TruncateAt.END);
		name.setText("["+pi.brand_info.name+"]"+pi.sub_title);
		price.setText(pi.price);
		// A price of exactly "0" hides the whole price row. A non-numeric price such as a text
		// label stays visible but hides the currency-unit view. A numeric price like "199" shows
		// both.
		if(pi.price.equals("0")){
			view.findViewById(R.id.product_price_ll).setVisibility(View.GONE);
		}else{
			if(!UtilTools.isNumeric(pi.price)){
				view.findViewById(R.id.product_price_yuan_tv).setVisibility(View.GONE);
			}
		}
		img.setImageURI(Uri.parse(pi.big_url));
		// The fit helper gets twice the 10dp side padding that this view receives at the end.
		NetImageUtil.fitViewForDisplayPart(img, padding*2, 1);
		
		lin_product.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				eventStat(hii.module_id);
				Intent intent = new Intent(mContext,MallGoodDetailsActivity.class);
				intent.putExtra("product_id", pi.id);
				mContext.startActivity(intent);
			}
		});
		
		
		view.setPadding(padding, 0, padding, 0);
		return view;
	}
	
//	two_product
	@SuppressLint("NewApi")
	public  View inflateTwoProductView(final HomeItemInfo hii){
		int padding = DensityUtil.dip2px(mContext, 10f);
		int midPadding = DensityUtil.dip2px(mContext, 6f);
		final List<ProductInfo> products = hii.two_product_data.products;
		View view = mInflater.inflate(R.layout.module_two_product, null);
		
		final ProductInfo pi1 = products.get(0);
		final ProductInfo pi2 = products.get(1);
		LinearLayout lin_product1 = (LinearLayout) view.findViewById(R.id.lin_product1);
		SimpleDraweeView img1 = (SimpleDraweeView) view.findViewById(R.id.product_img_iv1);
		TextView name1 = (TextView) view.findViewById(R.id.product_name_tv1);
		
		TextView subTitle1 = (TextView) view.findViewById(R.id.product_sub_title_tv1);
		TextView price1 = (TextView) view.findViewById(R.id.product_price_tv1);
		name1.setText("["+pi1.brand_info.name+"]"+pi1.sub_title);
		name1.setEllipsize(TruncateAt.END);
		subTitle1.setText(pi1.sub_title);
		price1.setText(pi1.price);
		if(pi1.price.equals("0")){
			view.findViewById(R.id.product_price_ll1).setVisibility(View.GONE);
		}else{
			if(!UtilTools.isNumeric(pi1.price)){
				view.findViewById(R.id.product_price_yuan_tv1).setVisibility(View.GONE);
			}
		}

		img1.setImageURI(Uri.parse(pi1.thumb_url));
		// The reserved width is the two 10dp outer paddings plus the 6dp gap between cards, with 2
		// cards per row.
		NetImageUtil.fitViewForDisplayPart(img1, padding*2+midPadding, 2);
		
		lin_product1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				eventStat(hii.module_id);
				Intent intent = new Intent(mContext,MallGoodDetailsActivity.class);
				intent.putExtra("product_id", pi1.id);
				mContext.startActivity(intent);
			}
		});
		
		
		LinearLayout lin_product2 = (LinearLayout) view.findViewById(R.id.lin_product2);
		SimpleDraweeView img2 = (SimpleDraweeView) view.findViewById(R.id.product_img_iv2);
		TextView name2 = (TextView) view.findViewById(R.id.product_name_tv2);
		TextView subTitle2 = (TextView) view.findViewById(R.id.product_sub_title_tv2);
		TextView price2 = (TextView) view.findViewById(R.id.product_price_tv2);
		name2.setText("["+pi2.brand_info.name+"]"+pi2.sub_title);
		name2.setEllipsize(TruncateAt.END);
		subTitle2.setText(pi2.sub_title);
		price2.setText(pi2.price);
		if(pi2.price.equals("0")){
			view.findViewById(R.id.product_price_ll2).setVisibility(View.GONE);
		}else{
			if(!UtilTools.isNumeric(pi2.price)){
				view.findViewById(R.id.product_price_yuan_tv2).setVisibility(View.GONE);
			}
		}

		img2.setImageURI(Uri.parse(pi2.thumb_url));
		NetImageUtil.fitViewForDisplayPart(img2, padding*2+midPadding, 2);
		lin_product2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				eventStat(hii.module_id);
				Intent intent = new Intent(mContext,MallGoodDetailsActivity.class);
				intent.putExtra("product_id", pi2.id);
				mContext.startActivity(intent);
			}
		});
		
		view.setPadding(padding, 0, padding, 0);
		return view;
	}
//	two_brand
	public  View inflateTwoBrandView(final HomeItemInfo hii){
		
		final List<BrandInfo> brands = hii.two_brand_data.brands;
		View view = mInflater.inflate(R.layout.module_two_brand, null);
		final BrandInfo pi1 = brands.get(0);
		SimpleDraweeView img1 = (SimpleDraweeView) view.findViewById(R.id.brand_img_iv1);
		TextView tv1 = (TextView) view.findViewById(R.id.brand_img_tv1);
		img1.setImageURI(Uri.parse(pi1.thumb_url));
		NetImageUtil.fitViewForDisplayPart1(img1, 1, 2);
		tv1.setText(pi1.name);
		img1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				eventStat(hii.module_id);
				Intent intent = new Intent(mContext,BrandDetailActivity.class);
				intent.putExtra("brand_id", pi1.id);
				mContext.startActivity(intent);
			}
		});
		if(brands.size() ==2){
			final BrandInfo pi2 = brands.get(1);
			SimpleDraweeView img2 = (SimpleDraweeView) view.findViewById(R.id.brand_img_iv2);
			TextView tv2 = (TextView) view.findViewById(R.id.brand_img_tv2);
			img2.setImageURI(Uri.parse(pi2.thumb_url));
			NetImageUtil.fitViewForDisplayPart1(img2, 1, 2);
			tv2.setText(pi2.name);
			img2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					eventStat(hii.module_id);
					Intent intent = new Intent(mContext,BrandDetailActivity.class);
					intent.putExtra("brand_id", pi2.id);
					mContext.startActivity(intent);
				}
			});
		}else{
			// INVISIBLE rather than GONE keeps the empty second slot's space, so a lone first
			// brand keeps its half-row width.
			view.findViewById(R.id.brand_two_rl).setVisibility(View.INVISIBLE);
		}
		int padding = DensityUtil.dip2px(mContext, 10f);
		 
		view.setPadding(padding, 0, padding, 0);
		return view;
	}
//	brand_cate
	public  View inflateBrandGridView(final HomeItemInfo hii){
		List<CateInfo> cates = hii.brand_cate_data.cates;
		NoScrollGridView gridView = new NoScrollGridView(mContext);
		gridView.setNumColumns(2);
		gridView.setGravity(Gravity.CENTER);
		gridView.setHorizontalSpacing(DensityUtil.dip2px(mContext, 4f));
		gridView.setVerticalSpacing(DensityUtil.dip2px(mContext, 4f));
		BrandCateGridAdapter pcga = new BrandCateGridAdapter(cates,hii.module_id);
		gridView.setAdapter(pcga);
		gridView.setPadding(DensityUtil.dip2px(mContext, 10f), 0, DensityUtil.dip2px(mContext, 10f), 0);
		return gridView;
	}
	
	
	
	/**
	 * Adapter for brand categories. Each cell is colored from its category and opens the brand
	 * search results for that category id and name.
	 */
	class BrandCateGridAdapter extends BaseAdapter{
		List<CateInfo> mData;
		private int mModuleId;
		
		public BrandCateGridAdapter(List<CateInfo> cates,int module_id){
			mData = cates;
			mModuleId = module_id;
		}
		
		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int item) {
			return item;
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// As in the product grid, every call inflates a new cell and convertView is not
			// reused.
			View view = mInflater.inflate(R.layout.module_brand_grid_item, null);
			SimpleDraweeView iv = (SimpleDraweeView) view.findViewById(R.id.cate_grid_itme_img);
			TextView tv = (TextView) view.findViewById(R.id.cate_grid_itme_tv);
			CateInfo ci = mData.get(position);
			tv.setText(ci.name);
			iv.setImageURI(Uri.parse(ci.icon));
			NetImageUtil.fitViewForDisplayPart1(iv, 1, 4);
			view.getLayoutParams();
			// ci.color must be a format Color.parseColor accepts, such as "#RRGGBB"; an unparsable
			// or null string throws instead of falling back to a default.
			view.setBackgroundColor(Color.parseColor(ci.color));
			
			
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					eventStat(mModuleId);
					CateInfo info = mData.get(position);
					Intent intent2 = new Intent(mContext, MallBrandSearchResultActivity.class);
					intent2.putExtra("category", info.id);
					intent2.putExtra("name", info.name);
					mContext.startActivity(intent2);
				}
				
			});
			return view;
		}
		
		
	}
	
	
	
	
		
		
//	brand_info
	public  View inflateBrandHeaderView(final HomeItemInfo hii){
		final BrandInfo brand = hii.brand_info_data.brand;
		View view = mInflater.inflate(R.layout.module_brand_header, null);
		SimpleDraweeView icon = (SimpleDraweeView) view.findViewById(R.id.brand_header_icon_iv);
		final LinearLayout tags = (LinearLayout) view.findViewById(R.id.brand_header_tags_ll);
		tags.setGravity(Gravity.CENTER_HORIZONTAL);
		icon.setImageURI(Uri.parse(brand.big_url));
		int tagCount = brand.brand_tags.size();
		int greaterThan3Padding = DensityUtil.dip2px(mContext, 10f);
		for (int i = 0; i < tagCount; i++) {
			final View tag = mInflater.inflate(R.layout.module_brand_header_item, null);
			// With more than three tags each item gets 10dp side padding; with three or fewer the
			// items keep their layout's own padding.
			if(tagCount>3)
				tag.setPadding(greaterThan3Padding, 0, greaterThan3Padding, 0);
			BrandTagInfo bti = brand.brand_tags.get(i);
			SimpleDraweeView iv = (SimpleDraweeView) tag.findViewById(R.id.brand_header_item_icon);
			iv.setImageURI(Uri.parse(bti.icon));
			TextView tv = (TextView) tag.findViewById(R.id.brand_header_item_desc);
			tv.setText(bti.title);
			tags.addView(tag);
		}
		return view;
	}
//	coupon_banner
	public  View inflateCoupoBannerView(final HomeItemInfo hii){
		final	CouponInfo couponInfo = hii.coupon_banner_data.coupon;
		View view = mInflater.inflate(R.layout.module_coupon_brand, null);
		TextView title = (TextView) view.findViewById(R.id.coupon_brand_title_tv);
		TextView rules = (TextView) view.findViewById(R.id.coupon_brand_rules_tv);
		title.setText(couponInfo.title);
		rules.setText(couponInfo.rules);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				eventStat(hii.module_id);
				Intent intent = new Intent(mContext, DiscountDetailsActivity.class);
				intent.putExtra("_id", couponInfo.id);
				mContext.startActivity(intent);
			}
		});
		return view;
	}
	
//	brand_shop
	public  View inflateNearShopView(final HomeItemInfo hii){
		final BrandShopInfo bsi = hii.brand_shop_data.brand_shop;
		View view = mInflater.inflate(R.layout.module_near_shop, null);
		TextView tv_shop_name = (TextView) view.findViewById(R.id.tv_shop_name);
		TextView tv_shop_addre = (TextView) view.findViewById(R.id.tv_shop_addre);
		TextView tv_nearest_shop_distance = (TextView) view.findViewById(R.id.tv_nearest_shop_distance);
		TextView tv_call = (TextView) view.findViewById(R.id.tv_call);
		LinearLayout lin_call = (LinearLayout) view.findViewById(R.id.lin_call);
		TextView tv_more_shop = (TextView) view.findViewById(R.id.tv_more_shop);
		tv_shop_name.setText(bsi.shop_data.name);
		tv_shop_addre.setText(bsi.shop_data.address);
		// 有定位信息时显示与店铺的距离
		if(JApplication.aMapLocation != null){
			LatLng myposi = new LatLng(JApplication.aMapLocation.getLatitude(), JApplication.aMapLocation.getLongitude());
			// The shop's latitude and longitude arrive as strings. Double.valueOf throws
			// NumberFormatException on non-numeric text and NullPointerException on null.
			LatLng latLngj = new LatLng(Double.valueOf(bsi.shop_data.latitude), Double.valueOf(bsi.shop_data.longitude));
			float disj = AMapUtils.calculateLineDistance(myposi, latLngj);
			DecimalFormat f = new DecimalFormat("#,##0.0");
			f.setRoundingMode(RoundingMode.HALF_UP);
			String distance;
			// Over 1000 m the distance becomes kilometres with one decimal, rounded half-up:
			// 1234.5 m gives "1.2km". Otherwise the raw float is printed, so 850.37 m gives
			// "850.37m" and exactly 1000 m gives "1000.0m".
			if(disj > 1000f){
				distance = f.format(disj / 1000f) + "km";
			}else{
				distance = String.valueOf(disj) + "m";
			}
			tv_nearest_shop_distance.setText(distance);
		}
		tv_shop_name.setText(bsi.shop_data.name);
		tv_call.setText(bsi.shop_data.tel);
		// shop_count fills the %s slot through its string form.
		tv_more_shop.setText(String.format("查看全部%s家店铺", bsi.shop_count));
		// The row and its text both get the same listener, each opening the shop list for the
		// shop's distr_id and brand name.
		view.findViewById(R.id.lin_more_shop).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				eventStat(hii.module_id);
				Intent intent = new Intent(mContext, DiscountShopListActivity.class);
				intent.putExtra("brand_id", bsi.shop_data.distr_id);
				intent.putExtra("name", bsi.shop_data.brand_name);
				mContext.startActivity(intent);
			}
		});
		tv_more_shop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				eventStat(hii.module_id);
				Intent intent = new Intent(mContext, DiscountShopListActivity.class);
				intent.putExtra("brand_id", bsi.shop_data.distr_id);
				intent.putExtra("name", bsi.shop_data.brand_name);
				mContext.startActivity(intent);
			}
		});
		lin_call.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				eventStat(hii.module_id);
				// ACTION_DIAL only opens the dialer with the number filled in; the user still
				// places the call.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + bsi.shop_data.tel));
				mContext.startActivity(intent);
			}
		});
		// The non-zero 15dp bottom padding stops inflaView from applying its default 10dp.
		view.setPadding(0, 0, 0, DensityUtil.dip2px(mContext, 15f));
		return view;
	}
	
	/**
	 * Routes an ActionInfo. view_type 2 opens the web page; view_type 1 with type 1 switches the
	 * main tab by broadcast, and with type 2 opens a brand, product or experience detail page.
	 * Other combinations do nothing, and action must be non-null.
	 */
	public  static void action(Context c,ActionInfo action){
		if(action.view_type == 2){
			Logger.e(c, "action.view_type == 2");
			Intent intent = new Intent(c, WebViewActivity.class);
			// NEW_TASK is required when c is not an Activity; EXCLUDE_FROM_RECENTS keeps the web
			// page out of the recent-tasks list.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK  
			          | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			intent.putExtra("page_url", action.url);
			c.startActivity(intent);
		}
		else if(action.view_type == 1){
			Logger.e(c, "action.view_type == 1");
			if(action.type == 1){
				// The index picks a row of tab_indexs, and the row's two values go out as
				// BaseActivity.changeTab sends them; c may be a push receiver's context, not a
				// BaseActivity. "exp" gives 3, and row 3 is {3,1}.
				int tabIndex = pageTabIndex(action.page);
				Intent tab = new Intent("com.solvonex.m.TabHostChangeRecevied");
				tab.putExtra("Current_Tab", tab_indexs[tabIndex][0]);
				if (tab_indexs[tabIndex][1] != -1) {
					tab.putExtra("labelTabIndex", tab_indexs[tabIndex][1]);
				}
				c.sendBroadcast(tab);
			}
			else if(action.type == 2){
				// action.page must be non-null here because equals is called on it; an unmatched
				// page value starts nothing.
				if(action.page.equals("brand_detail")){
					Intent it = new Intent(c, BrandDetailActivity.class);
					it.putExtra("brand_id", action.id);
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					c.startActivity(it);
				}
				else if(action.page.equals("product_detail")){
					Intent it = new Intent(c, MallGoodDetailsActivity.class);
					it.putExtra("product_id", action.id);
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					c.startActivity(it);
				} 
				else if(action.page.equals("exp")){
					Intent it = new Intent(c, ExperienceViewActivity.class);
					it.putExtra("folder_id", action.id);
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					c.startActivity(it);
				}
			}
		}
		
	}
	
	/**
	 * Maps a page name to a row of tab_indexs. Null or unknown names give 0, and "coupon" and
	 * "shop" share row 5, so the result is always a valid row index from 0 to 6.
	 */
	public static int pageTabIndex(String page){
		int tabIndex  =0;
		if("home".equals(page))
			tabIndex = 0;
		else if("brand".equals(page))
			tabIndex = 1;
		else if("photo".equals(page))
			tabIndex = 2;
		else if("exp".equals(page))
			tabIndex = 3;
		else if("case".equals(page))
			tabIndex = 4;
		else if("coupon".equals(page))
			tabIndex = 5;
		else if("shop".equals(page))
			tabIndex = 5;
		else if("usepage".equals(page))
			tabIndex = 6;
		return tabIndex;
	}
	
	/**
	 * Each row is {Current_Tab, labelTabIndex}, and -1 means no labelTabIndex extra is sent. For
	 * example, "case" maps to row 4, {3,2}, and "usepage" maps to row 6, {4,-1}.
	 */
	private static final Integer[][] tab_indexs = new Integer[][]{{0,-1},{1,-1},{3,0},{3,1},{3,2},{2,-1},{4,-1}}; 
	/**
     * 根据传入的index参数来设置选中的tab页。
     * 
     * @param index
     *            每个tab页对应的下标。
     */
    private void setTabSelection(int index,LinearLayout ll,Fragment[]  tabs ,View[] btns ,String tab_api) {
        // 开启一个Fragment事务
    	FragmentManager fragmentManager = ((Activity)mContext).getFragmentManager();
        // Clears the marker and color on every button in both rows before highlighting, so exactly
        // one tab per row ends up marked.
        resetBtn(btns);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
        hideFragments(transaction,tabs);
        
        // btns holds the original row first and the copy second, so half its length is the tab
        // count. With 3 tabs, selecting 2 also marks index 5.
        int copyOffset = btns.length / 2;
        
        btns[index].findViewById(R.id.nav_tab_selected_iv).setVisibility(View.VISIBLE);
        btns[index+copyOffset].findViewById(R.id.nav_tab_selected_iv).setVisibility(View.VISIBLE);
        TextView textView = (TextView) btns[index].findViewById(R.id.nav_tab_text_tv);
		// The selected original turns green and its copy turns white, which stands out against the
		// copy row's black background.
		textView.setTextColor(mContext.getResources().getColor(R.color.green));
		
		
		TextView textView2 = (TextView) btns[index+copyOffset].findViewById(R.id.nav_tab_text_tv);
		textView2.setTextColor(mContext.getResources().getColor(R.color.white));
        
        
        
        
        // A fragment is created only on first selection, with that tab's tab_api. Later selections
        // show the existing instance, so tab_api is read just once per tab.
        if (tabs[index] == null) {
            // 如果该Fragment为空，则创建一个并添加到界面上
            tabs[index] = new ModuleFragment(tab_api);
            transaction.add(R.id.id_content, tabs[index]);
        } else {
            // 如果该Fragment不为空，则直接将它显示出来
            transaction.show(tabs[index]);
        }
        // commit schedules the transaction rather than running it at once, and the id_content
        // container must be in the Activity's view hierarchy when it runs.
        transaction.commit();
    }
    
    /**
     * Resets every button in both rows to hidden marker and gray text; every btns entry must
     * already be set.
     */
    private void resetBtn(View[] btns){
    	for (View btn : btns) {
    		btn.findViewById(R.id.nav_tab_selected_iv).setVisibility(View.INVISIBLE);
    		TextView textView = (TextView) btn.findViewById(R.id.nav_tab_text_tv);
    		textView.setTextColor(mContext.getResources().getColor(R.color.gray));
		}
    }
    
    
    /**
     * 将所有的Fragment都置为隐藏状态。
     * 
     * @param transaction
     *            用于对Fragment执行操作的事务
     */
    @SuppressLint("NewApi")
	private void hideFragments(FragmentTransaction transaction,Fragment[]  tabs) {
    	// Slots for tabs never selected are still null and are skipped.
    	for (Fragment fragment : tabs) {
			if(fragment != null)
				transaction.hide(fragment);
		}
    }
    
    /**
     * Records a module interaction in the application's local event list. The timestamp is Unix
     * time in whole seconds, and the application context must be a JApplication for the cast to
     * work.
     */
    private void eventStat(int module_id){
    	EventStatLocalInfo esli  = new EventStatLocalInfo();
		esli.module_id = module_id;
		esli.time_interval = System.currentTimeMillis()/1000;
		JApplication app = (JApplication) mContext.getApplicationContext();
		app.addEventStat(esli);
    }
	
	
	
	
	/**
	 * Fills one pager page with the four tags from index to index+3 and appends the page to views.
	 * Each image's tag holds its own TagInfo, so one shared listener can open the gallery for
	 * whichever image was tapped.
	 */
	private void setViewPagerItem(View itemView, final List<TagInfo> tag_list,int index, List<View> views) {
		View.OnClickListener vpiocl = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) { 
				TagInfo tagInfo = (TagInfo) arg0.getTag();
				Intent intent =new Intent(mContext,NewGalleryActivity.class);
				intent.putExtra("tagInfo",tagInfo);
				intent.putExtra("type","galleryTab");
				mContext.startActivity(intent);
			}
		};
		
		TextView tv1 = (TextView) itemView.findViewById(R.id.new_home_viewpager_item1);
		// With index 4 this page uses tags 4, 5, 6 and 7, read in turn through index1 to index3.
		tv1.setText(tag_list.get(index).tagname);
		
		ImageView iv1 = (ImageView) itemView.findViewById(R.id.new_home_viewpager_image1);
		int index1 = index + 1;
		iv1.setTag(tag_list.get(index));
		iv1.setOnClickListener(vpiocl);
		
		TextView tv2 = (TextView) itemView.findViewById(R.id.new_home_viewpager_item2);
		tv2.setText(tag_list.get(index1).tagname);
		ImageView iv2 = (ImageView) itemView.findViewById(R.id.new_home_viewpager_image2);
		int index2 = index1 + 1;
		iv2.setTag(tag_list.get(index1));
		iv2.setOnClickListener(vpiocl);
		
		TextView tv3 = (TextView) itemView.findViewById(R.id.new_home_viewpager_item3);
		tv3.setText(tag_list.get(index2).tagname);
		ImageView iv3 = (ImageView) itemView.findViewById(R.id.new_home_viewpager_image3);
		int index3  = index2 + 1;
		iv3.setTag(tag_list.get(index2));
		iv3.setOnClickListener(vpiocl);
		
		TextView tv4 = (TextView) itemView.findViewById(R.id.new_home_viewpager_item4);
		tv4.setText(tag_list.get(index3).tagname);
		ImageView iv4 = (ImageView) itemView.findViewById(R.id.new_home_viewpager_image4);
		iv4.setTag(tag_list.get(index3));
		iv4.setOnClickListener(vpiocl);
		
		views.add(itemView);
	}
	
	
//	product_line
	public  View inflateProductLineView(final HomeItemInfo hii){
		final ProductInfo pi = hii.product_line_data.product;
		View view = mInflater.inflate(R.layout.module_product_line, null);
		SimpleDraweeView img = (SimpleDraweeView) view.findViewById(R.id.product_img_iv);
		TextView name = (TextView) view.findViewById(R.id.product_name_tv);
		TextView subTitle = (TextView) view.findViewById(R.id.product_sub_title_tv);
		TextView price = (TextView) view.findViewById(R.id.product_price_tv);
		View imgRl = view.findViewById(R.id.product_img_rl);
		name.setText("["+pi.brand_info.name+"]"+pi.sub_title);
		name.setEllipsize(TruncateAt.END);
		subTitle.setText(pi.sub_title);
		subTitle.setVisibility(View.GONE);
		price.setText(pi.price);
		if(pi.price.equals("0")){
			view.findViewById(R.id.product_price_ll).setVisibility(View.GONE);
		}else{
			if(!UtilTools.isNumeric(pi.price)){
				view.findViewById(R.id.product_price_yuan_tv).setVisibility(View.GONE);
			}
		}
		img.setImageURI(Uri.parse(pi.big_url));
		// The image container and the image are sized with the same arguments so the container
		// matches the image.
		NetImageUtil.fitViewForDisplayPart1(imgRl, 0, 2);
		NetImageUtil.fitViewForDisplayPart1(img, 0, 2);
		int padding = DensityUtil.dip2px(mContext, 1f);
		view.setPadding(padding, 0, padding, 0);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				eventStat(hii.module_id);
				Intent intent = new Intent(mContext,MallGoodDetailsActivity.class);
				intent.putExtra("product_id", pi.id);
				mContext.startActivity(intent);
			}
		});
		
		// setPadding replaces all four sides, so the 1dp left and right padding set above is
		// overwritten, leaving only a 1dp bottom. Being non-zero, it also stops inflaView from
		// adding 10dp.
		view.setPadding(0, 0, 0, DensityUtil.dip2px(mContext, 1f));
		return view;
	}
	
}
