/*
 * Lets the user set the current location either by picking a named place from a spinner or by
 * typing longitude and latitude. The choice is written into the shared JApplication.aMapLocation
 * object, which other screens read. The spinner is filled from R.array.spinnername in onCreate,
 * and its listener overwrites the location on every selection. onClickSubmit can then override
 * that with the typed values. It finishes the activity, and 2000 ms later broadcasts
 * com.solvonex.m.home.onRefresh so listeners reload with the new location.
 */
package com.solvonex.m;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.solvonex.m.app.JApplication;

public class ZQSettingActivity extends Activity{
	private Spinner mSpinner; 
	private EditText lonEdit;
	private EditText lagEdit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
	setContentView(R.layout.zq_setting);
	 mSpinner=(Spinner) findViewById(R.id.spinner1);
	 
	 String [] mItems=getResources().getStringArray(R.array.spinnername);  
	 ////数组适配器，第一个参数是当前Activity的引用，第二个参数是新建立一个android系统的布局文件，  
	//第三个参数是mItems这个装载下拉列表数据的数组。  
	@SuppressWarnings({ "rawtypes", "unchecked" })
	ArrayAdapter _Adapter=new ArrayAdapter(this,android.R.layout.simple_spinner_item, mItems);  
	 //把适配器装入我们的下拉列表中  
	 mSpinner.setAdapter(_Adapter);  
	 
	 // A Spinner also reports its initial selection once it is laid out, so just opening this
	 // screen writes the first array entry into the shared location.
	 mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

		
		 @Override
		 public void onItemSelected(AdapterView<?> parent, View view, int position,
				 long id) {
			 String str=parent.getItemAtPosition(position).toString();
			if(str.equals("北京")){
				JApplication.aMapLocation.setLongitude(116.3);
				JApplication.aMapLocation.setLatitude(39.9);
				JApplication.aMapLocation.setCity(str);
				JApplication.aMapLocation.setCityCode("010");
			}else if(str.equals("天津")){
				JApplication.aMapLocation.setLongitude(117.2);
				JApplication.aMapLocation.setLatitude(39.13);
				JApplication.aMapLocation.setCity(str);
				JApplication.aMapLocation.setCityCode("022");
				
			}else{
				JApplication.aMapLocation.setLongitude(0);
				JApplication.aMapLocation.setLatitude(0);
				JApplication.aMapLocation.setCity(str);
				
			}
			 
			 
		 }
		
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}

		 });  
	}
	public void onClickSubmit( View view )
	{
		lonEdit = (EditText)findViewById( R.id.editLon );
		lagEdit = (EditText)findViewById( R.id.editLag );
		// Only the longitude field decides whether typed coordinates are used. If the latitude
		// field is empty, parseDouble("") throws, so the toast shows and the activity stays open.
		if(lonEdit.getText().toString().trim().length()>0){
			double lon;
			double lag;
			try{
				lon = Double.parseDouble(lonEdit.getText().toString());
				lag = Double.parseDouble(lagEdit.getText().toString());
			}catch(NumberFormatException e){
				Toast.makeText(this,"经纬度格式不正确",Toast.LENGTH_SHORT).show();
				return;
			}
			JApplication.aMapLocation.setLongitude(lon);
			JApplication.aMapLocation.setLatitude(lag);
			JApplication.aMapLocation.setCity("自定义");
		}
		// The broadcast waits 2000 ms on this thread's looper while finish() runs at once, so it
		// fires after the screen is gone; the toast still uses this activity as its context.
		new Handler().postDelayed(new Runnable(){ 
			public void run() { 
			//execute the task 
				Intent intent = new Intent("com.solvonex.m.home.onRefresh");
				sendBroadcast(intent);
				Toast.makeText(ZQSettingActivity.this,"定位成功，自动切换城市",Toast.LENGTH_SHORT).show();
			} 
			}, 2000);
		this.finish();
	}
}
