/*
 * Shows a swipeable help guide of 21 full-screen images split into seven steps, with one radio tab
 * per step kept in sync in both directions. onCreate builds a page view for every drawable up
 * front and hands the list to the inner adapter. Each tab click jumps the pager to its step's
 * first page, and the page-change listener checks the tab whose index range holds the selected
 * page. The tab handlers read m_viewPager, which is assigned later in onCreate, so they depend on
 * clicks arriving only after onCreate returns.
 */
package com.pelbebex.orange.timbre;

import android.app.Activity;
import android.content.Context;
import android.ear.ble.bleandroidframework.BtLog;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pelbebex.ble.blue.R;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends Activity {
	private Button m_backButton=null;
	
	/**
	 * first tab, started checked because the pager opens on page 0, which belongs to step 1
	 */
	private RadioButton m_button1=null;
	private RadioGroup m_radioGroup=null;
	
	private ViewPager m_viewPager=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);   
		setContentView(R.layout.help_activity);
		m_backButton=(Button) findViewById(R.id.back_button);
		m_backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		m_button1=(RadioButton) findViewById(R.id.button1);
		m_button1.setChecked(true);
		
		// this listener only logs, so tab state is driven by the click handlers and onPageSelected
		m_button1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				BtLog.LogOut("*************************************12");
			}
		});
		
		
		
		
		m_radioGroup=(RadioGroup) findViewById(R.id.main_tab_RadioGroup);
		// each tab jumps to the first page of its step
		findViewById(R.id.button1).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				m_viewPager.setCurrentItem(0);
			}
		});
		findViewById(R.id.button2).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// each target is the running total of images in the earlier steps: step 1 has 3,
				// so step2_01 sits at 3, then 3+4=7, 7+3=10, 10+5=15, 15+2=17, 17+2=19
				m_viewPager.setCurrentItem(3);
			}
		});
		findViewById(R.id.button3).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				m_viewPager.setCurrentItem(7);
			}
		});
		findViewById(R.id.button4).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_viewPager.setCurrentItem(10);
			}
		});
		findViewById(R.id.button5).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_viewPager.setCurrentItem(15);
			}
		});
		findViewById(R.id.button6).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_viewPager.setCurrentItem(17);
			}
		});
		findViewById(R.id.button7).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_viewPager.setCurrentItem(19);
			}
		});
		
		// the order of this list fixes the page indices, so adding or removing an image shifts
		// every later step, and the tab targets above and the ranges in onPageSelected must change
		// with it
		List<Integer> imageList=new ArrayList<Integer>();
		
		imageList.add(R.drawable.step1_01);
		imageList.add(R.drawable.step1_02);
		imageList.add(R.drawable.step1_03);
		
		imageList.add(R.drawable.step2_01);
		imageList.add(R.drawable.step2_02);
		imageList.add(R.drawable.step2_03);
		imageList.add(R.drawable.step2_04);
		
		imageList.add(R.drawable.step3_01);
		imageList.add(R.drawable.step3_02);
		imageList.add(R.drawable.step3_03);
		
		imageList.add(R.drawable.step4_01);
		imageList.add(R.drawable.step4_02);
		imageList.add(R.drawable.step4_03);
		imageList.add(R.drawable.step4_04);
		imageList.add(R.drawable.step4_05);
	
		imageList.add(R.drawable.step5_01);
		imageList.add(R.drawable.step5_02);
		
		imageList.add(R.drawable.step6_01);
		imageList.add(R.drawable.step6_02);
		
		imageList.add(R.drawable.step7_01);
		imageList.add(R.drawable.step7_02);
		List<View> pagerList=new ArrayList<View>();
		
		for(int i=0;i<imageList.size();i++){
			// a null parent leaves the view unattached so the adapter can add it to the pager;
			// every page view is created once here and kept for the activity's life
			View view=LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_page_item, null);
			ImageView image=(ImageView) view.findViewById(R.id.image_view);
			image.setImageResource(imageList.get(i));
			pagerList.add(view);
		}
		m_viewPager=(ViewPager) findViewById(R.id.view_pager);
		ViewPageAdapter adapter=new ViewPageAdapter(getApplicationContext(),pagerList);
		m_viewPager.setAdapter(adapter);
		
		m_viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				BtLog.LogOut("position = "+arg0);
				// maps a page index back to its step, e.g. page 12 falls in [10,15) and checks tab
				// 4; checking through the group also unchecks the tab that was on before
				if(arg0<3){
					m_radioGroup.check(R.id.button1);
				}else if(arg0>=3&&arg0<7){
					m_radioGroup.check(R.id.button2);
				}else if(arg0>=7&&arg0<10){
					m_radioGroup.check(R.id.button3);
				}else if(arg0>=10&&arg0<15){
					m_radioGroup.check(R.id.button4);
				}else if(arg0>=15&&arg0<17){
					m_radioGroup.check(R.id.button5);
				}else if(arg0>=17&&arg0<19){
					m_radioGroup.check(R.id.button6);
				}else if(arg0>=19&&arg0<22){
					m_radioGroup.check(R.id.button7);
				}else if(arg0>=23){
					m_radioGroup.check(R.id.button7);
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	
	/**
	 * serves the prebuilt views: instantiateItem adds the stored view for a position and returns
	 * that same view as the page key, isViewFromObject matches keys by identity, and destroyItem
	 * removes the view so it can be added again later
	 */
	class ViewPageAdapter extends PagerAdapter{
		private Context m_context=null;
		private List<View> m_list=null;
		public ViewPageAdapter(Context context,List<View> list){
			m_context=context;
			m_list=list;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(m_list.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView((m_list.get(position)),0);
			return m_list.get(position);
		}

		@Override
		public int getCount() {
			return m_list.size();
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0==arg1;
		}
	}
}
