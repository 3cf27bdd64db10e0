/*
 * Shows how much space the PNG images and AMR audio under the app's messageRes folder take, as a
 * two-slice pie chart, and lets the user delete that folder after confirming in a dialog.
 * childOnCreate sets the layout, initView binds the views and configures the shared renderer, and
 * initData then calls getDataInfo, which walks the folder and builds entries in MB rounded to two
 * decimals. initData sums the entries and shows the total. When there is no data or the total is
 * zero, it hides the chart and clear button; otherwise it adds each entry as a fraction of the
 * total and creates or repaints the chart. Tapping a slice highlights it and toasts its name, size
 * and percentage. A successful delete runs initData again.
 */
package com.lorretec.eweixin.portalUI.setting;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnotix.kkplus.R;
import com.lorretec.common.util.FileUtil;
import com.lorretec.easymi.Constants;
import com.lorretec.eweixin.portalUI.base.TitleManageActivity;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.apache.commons.io.FileUtils;

/**
 * 清理空间设置页面
 */
public class ClearSpaceActivity extends TitleManageActivity {
	
	/**
	 * Created only on the first non-empty initData; later calls repaint the existing view instead.
	 */
	private GraphicalView mChartView;
	private Context mContext;
	private LinearLayout mLinear;
	
    /**
     * Slices at index 0 and 1 take these colors; any later slice gets a random color.
     */
    private static int[] COLORS = new int[] {Color.parseColor("#7cc8ef"), Color.parseColor("#91e076")};
    /**
     * Index i here matches slice i in mSeries and renderer i in mRenderer, which the chart click
     * handler relies on to look up the name and size.
     */
    List<DataInfo> dataInfo = new ArrayList<DataInfo>();
    private CategorySeries mSeries = new CategorySeries("");
    private DefaultRenderer mRenderer = new DefaultRenderer();
    
    //界面相关控件
    private TextView back=null;
    private TextView title=null;
    private TextView mtvTips=null;
    private Button mbtnClear=null;
    
    //图片、音频存放的总大小（单位都为B）
    private long photosize=0,soundsize=0;
    //图片、音频存放的总大小（单位为MB）
    private double VALUE=0;
    
	@Override
	protected void childOnCreate() {
		super.childOnCreate();
		// The layout must be set before initView looks up views, and initView must run before
		// initData, which uses mLinear, mtvTips and mbtnClear.
		setContentView(R.layout.my_setting_clearspace);
		
		mContext = this;
		
		initView();
		initData();
	}
	
	//初始化数据
	private void initData() {
		// A null result means the folder is not a directory or scanning threw, which leads to the
		// branch that hides the chart.
		dataInfo=getDataInfo();
		VALUE=0;
		if(dataInfo!=null){
			for(int i=0;i<dataInfo.size();i++){
				VALUE+=dataInfo.get(i).showValue;
			}
			// Locale.US keeps '.' as the decimal separator so Double.valueOf can parse the text;
			// for example, a sum printed as 1.6800000000000002 becomes 1.68.
			VALUE=Double.valueOf(String.format(Locale.US, "%.2f", VALUE));
			// A zero total, such as two entries that each rounded to 0.0, hides the chart and
			// clear button and shows "0.0 MB".
			if(VALUE==0){
				mLinear.setVisibility(View.GONE);
				mtvTips.setText(getResources().getString(R.string.m05_str_clearspace_space)+VALUE+" MB");
				mbtnClear.setVisibility(View.GONE);
				return;
			}else{
				mtvTips.setText(getResources().getString(R.string.m05_str_clearspace_space)+VALUE+" MB");
			}
			int length = dataInfo.size();
			for (int i = 0; i < length; i++) {
				//饼图各部分按占总大小的比例（0到1）显示
				mSeries.add(dataInfo.get(i).showName,dataInfo.get(i).showValue/VALUE);
				SimpleSeriesRenderer renderer = new SimpleSeriesRenderer();
				if(i<COLORS.length){
					renderer.setColor(COLORS[i]);
				}else{
					renderer.setColor(getRandomColor());
				}
				// Slice values are fractions, so 0.25 is shown as 25%.
				renderer.setChartValuesFormat(NumberFormat.getPercentInstance());
				mRenderer.addSeriesRenderer(renderer);
			}
			if(mChartView==null){
				//创建图表
				mChartView = ChartFactory.getPieChartView(getApplicationContext(), mSeries, this.mRenderer);
				// Clicks must be enabled for getCurrentSeriesAndPoint to report the touched slice.
				mRenderer.setClickEnabled(true);
				mChartView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Null when the tap hit no slice, in which case nothing happens.
						SeriesSelection seriesSelection = mChartView.getCurrentSeriesAndPoint();
						if (seriesSelection != null) {
							for (int i = 0; i < mSeries.getItemCount(); i++) {
								// Only the tapped index is highlighted; every other slice is
								// un-highlighted.
								mRenderer.getSeriesRendererAt(i).setHighlighted(i == seriesSelection.getPointIndex());
							}
							mChartView.repaint();
							//显示某一图例的相关信息
							Toast.makeText(getApplicationContext(), String.format(mContext.getResources().getString(R.string.m05_str_clearspace_clicktips),dataInfo.get(seriesSelection.getPointIndex()).showName,dataInfo.get(seriesSelection.getPointIndex()).showValue,NumberFormat.getPercentInstance().format(seriesSelection.getValue())), Toast.LENGTH_SHORT).show();
						}
					}
				});
				//展示图表
				mLinear.addView(mChartView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			}else{
				//刷新数据
				 mChartView.repaint();
			}
		}else{
			mLinear.setVisibility(View.GONE);
			mtvTips.setText(getResources().getString(R.string.m05_str_clearspace_space)+VALUE+" MB");
			mbtnClear.setVisibility(View.GONE);
		}
	}
	
	//获取数据相关的记录
	private List<DataInfo> getDataInfo(){
		// The same folder that the clear button deletes.
		File file = new File(Constants.ROOTDIR+"messageRes");
		String[] strPNGFiles = {"png"};//用于过滤图片装换为集合
		String[] strAMRFiles = {"amr"};//用于过滤声音转换为集合
		Collection<File> listPNGFiles=null;
		Collection<File> listAMRFiles=null;
		try {
			if (file.isDirectory()) {
				// Extensions are given without a dot and matched in all subfolders.
				listPNGFiles = FileUtils.listFiles(file, strPNGFiles, true);
				listAMRFiles = FileUtils.listFiles(file, strAMRFiles, true);
				DataInfo photoinfo=new DataInfo();
				photoinfo.showName=getResources().getString(R.string.m05_str_clearspace_pic);
				for(File f:listPNGFiles){
					photosize+=f.length();
				}
				//double型转换为两位小数 （单位：MB）
				Double dbvalue=Double.valueOf(photosize)/1024/1024*100;
				// Bytes to MB with two decimals: 1,000,000 bytes is 0.9537 MB, times 100 is 95.37,
				// rounded to 95, divided by 100 is 0.95.
				photoinfo.showValue=(double) Math.round(dbvalue)/100;
				dataInfo.add(photoinfo);
				
				DataInfo soundinfo=new DataInfo();
				soundinfo.showName=getResources().getString(R.string.m05_str_clearspace_sound);
				for(File f:listAMRFiles){
					soundsize+=f.length();
				}
				dbvalue=Double.valueOf(soundsize)/1024/1024*100;
				soundinfo.showValue=(double) Math.round(dbvalue)/100;
				dataInfo.add(soundinfo);
				// The returned list is the dataInfo field itself.
				return dataInfo;
			}else{
				dataInfo=null;
				return null;
			}
		} catch (Exception e) {
			// Any failure while scanning is reported as no data.
			e.printStackTrace();
			dataInfo=null;
			return null;
		}
	}
	
	//初始化控件和界面
	private void initView() {
		// Container that receives the chart view.
		mLinear = (LinearLayout) findViewById(com.jrmf360.rplib.R.id.emoticon_wall);
		mLinear.setBackgroundColor(Color.WHITE);
		//初始化相关控件
		back=((TextView) findViewById(com.jrmf360.rplib.R.id.symbol_row_one_7));
		title=((TextView) findViewById(android.support.v4.R.id.title));
		mtvTips=((TextView) findViewById(R.id.tv_cleartip));
		mbtnClear=((Button) findViewById(com.jrmf360.rplib.R.id.xlistview_header_arrow));
		title.setText(getResources().getString(R.string.m05_str_clearspace_cleartitle));
		//点击事件
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mbtnClear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CenterWindowTips dialog=new CenterWindowTips(ClearSpaceActivity.this);
				dialog.setContentStr(getResources().getString(R.string.m05_str_clearspace_tips));
				dialog.setsureButtonStr(getResources().getString(R.string.m05_str_clearspace_sure));
				dialog.setType(2);
				dialog.setClickListener(new CenterWindowTips.OnClickListener() {
					
					@Override
					public void onSureClick() {
						// Only a successful delete reloads the sizes through initData; a failure
						// just shows a toast.
						if(FileUtil.deleteDir(Constants.ROOTDIR+"messageRes")){
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.m05_str_clearspace_clearsucc), Toast.LENGTH_SHORT).show();
							//刷新界面
							initData();
						}else{
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.m05_str_clearspace_clearfail), Toast.LENGTH_SHORT).show();
						}
					}
					
					@Override
					public void onCancelClick() {
						
					}
				});
				dialog.show();
			}
		});
		
        // Start angle is in degrees, so the first slice begins half a turn round.
        mRenderer.setStartAngle(180);
        // Each slice's value is drawn using the percent format set on its renderer.
        mRenderer.setDisplayValues(true);
		// 标签文字大小
		mRenderer.setLabelsTextSize(30);
		// 图例自适应
		mRenderer.setFitLegend(true);
		// 图例文字大小
		mRenderer.setLegendTextSize(30);
		// 图例的高度
		 mRenderer.setLegendHeight(30);

		// 禁止缩放
		mRenderer.setZoomEnabled(false);
		// 禁止平移
		mRenderer.setPanEnabled(false);
		// The legend lists the slice names from mSeries.
		mRenderer.setShowLegend(true);
		
	}
	
	//填充数据
	class DataInfo{
		//属性名
		String showName;
		//属性名对应的值
		Double showValue;
	}
	
	//随机获取颜色
    private int getRandomColor() {
		Random random = new Random();
		// nextInt(255) gives 0 to 254 for each channel.
		int rcolor=Color.rgb(random.nextInt(255), random.nextInt(255),
				random.nextInt(255));
		return rcolor;
	}
}
