/*
 * Lists the infrared code files (models) for the chosen brand of an air conditioner or TV, and
 * downloads the file for a tapped model. The loadInfrared and infraredLearn callbacks never touch
 * views: they post messages to mHandler, and its handleMessage updates the list, popups and
 * toasts. A finished download is parsed into the static BaseTestCloudInfraredActivity.irMaps
 * before the air or TV test screen opens. The filter action asks the device for matching models
 * and switches to the brand of the first one found. A broadcast with flag 258 closes this screen
 * with result SAVE, and onDestroy cancels pending work and nulls mHandler so that late callbacks
 * post nothing.
 */
package com.zenlavex.irhost;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlavex.irhost.adapter.ModelAdapter;
import com.zenlavex.irhost.bo.Device;
import com.zenlavex.irhost.bo.InfraredProduct;
import com.zenlavex.irhost.control.InfraredLearn;
import com.zenlavex.irhost.control.LoadInfrared;
import com.zenlavex.irhost.data.SocketModelCahce;
import com.zenlavex.irhost.infrared.CompanyHelper;
import com.zenlavex.irhost.infrared.InfraredHelper;
import com.zenlavex.irhost.infrared.ParseCommand;
import com.zenlavex.irhost.ui.CommonPopup;
import com.zenlavex.irhost.ui.CompanyPopup;
import com.zenlavex.irhost.util.BroadcastUtil;
import com.zenlavex.irhost.util.NetUtil;
import com.zenlavex.irhost.util.ToastUtil;
import com.zenlavex.irhost.util.VibratorUtil;
import com.zenlavex.smartcontrol.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 品牌列表，选择品牌点击获取对应的红外ID列表
 */
public class ChoiceInfraredActivity extends Activity implements AdapterView.OnItemClickListener {
	public static final String TAG = "ChoiceInfraredActivity";

	/**
	 * Result code set by mReceiver just before finishing, so the caller learns that a code file
	 * was saved.
	 */
	public static final int SAVE = 200;

	private Context context;
	private int deviceType; // 设备类型
	private Device device;
	private String company; // 当前选中品牌
	/**
	 * Index into the brand list, passed to CompanyHelper.getModelsByCompanyPosition; initCompany
	 * resets it to 0.
	 */
	private int companyPos; // 当前选中品牌位置
	private TextView company_tv; // 品牌
	private ListView model_lv; // 型号列表
	private ModelAdapter modelAdapter;
	private CommonPopup commonPopup;
	private static final int DISMISS_DIALOG_WHAT = 1;
	private static final int REFRESH_MODEL_LIST_WHAT = 2;
	private static final int DISMISS_DOWN_POPUP_WHAT = 3; 
	private static final int DISMISS_FILTER_POPUP_WHAT = 4; 

	/**
	 * Turns each product URL into a file name and posts the names as REFRESH_MODEL_LIST_WHAT; a
	 * null or empty result posts arg1 = 1 with no list, which the handler shows as a filter
	 * failure.
	 */
	private InfraredLearn infraredLearn = new InfraredLearn() {

		/**
		 * 使用品牌筛选
		 */
		@Override
		public void onInfraredUrlResult(List<InfraredProduct> infraredProducts) {
			if (mHandler != null) {
				if (infraredProducts != null && infraredProducts.size() > 0) {
					List<String> models = new ArrayList<String>();
					if (infraredProducts != null) {
						for (InfraredProduct product : infraredProducts) {
							String url = product.getUrl();
							String fileName = InfraredHelper.parseFileName2(url);
							if (fileName != null) {
								models.add(fileName);
							}
						}
					}
					final Message msg = mHandler.obtainMessage();
					msg.obj = models;
					msg.what = REFRESH_MODEL_LIST_WHAT;
					mHandler.sendMessage(msg);
				} else {
					final Message msg = mHandler.obtainMessage();
					msg.arg1 = 1;
					msg.what = REFRESH_MODEL_LIST_WHAT;
					mHandler.sendMessage(msg);
				}
			}
		}
	};

	/**
	 * onLoadResult lists the models of a brand; onLoadInfraredResult reports a single file
	 * download, and a nonzero irVersion means failure in both.
	 */
	private LoadInfrared loadInfrared = new LoadInfrared() {

		/**
		 * 通过品牌获取红外文件列表
		 */
		@Override
		public void onLoadResult(List<InfraredProduct> infraredProducts, int irVersion) {
			if (mHandler != null) {
				if (irVersion == 0) {
					List<String> models = new ArrayList<String>();
					if (infraredProducts != null) {
						for (InfraredProduct product : infraredProducts) {
							String url = product.getUrl();
							String fileName = InfraredHelper.parseFileName2(url);
							if (fileName != null) {
								// Integer.valueOf throws NumberFormatException for a non-numeric
								// name, which ends the callback before any message is posted.
								int model = Integer.valueOf(fileName);
								models.add(fileName);
							}
						}
					}
					final Message msg = mHandler.obtainMessage();
					msg.obj = models;
					msg.what = REFRESH_MODEL_LIST_WHAT;
					mHandler.sendMessage(msg);
				} else {
					final Message msg = mHandler.obtainMessage();
					msg.arg1 = irVersion;
					msg.what = REFRESH_MODEL_LIST_WHAT;
					mHandler.sendMessage(msg);
				}
			}
		}

		/**
		 * 点击下载对应的红外在回调中进入测试界面
		 */
		@Override
		public void onLoadInfraredResult(String url, String filename, int irVersion) {
			// On success with a file name, the device is marked as using a standard code file and
			// the parsed commands are stored in the static map that the test screens read.
			if (mHandler != null) {
				if (irVersion == 0) {
					if (filename != null && filename.length() != 0) {
						device.setStandardIRFlag(1);
						device.setFilename(filename);
						// 从红外文件加载到 irMaps
						final Map<String, byte[]> irMaps = new HashMap<String, byte[]>();
						ParseCommand.saveInfraredToMap(context, device.getDeviceType(), filename, irMaps);
						BaseTestCloudInfraredActivity.irMaps = irMaps;
					} else {
						// 下载成功，但未获取到filename
						irVersion = 1;
					}
					
				}
				// Posted in every case so the download popup is dismissed; arg1 0 means success.
				final Message msg = mHandler.obtainMessage();
				msg.what = DISMISS_DOWN_POPUP_WHAT;
				msg.arg1 = irVersion;
				mHandler.sendMessage(msg);
			}
		}
	};

	/**
	 * Created as a field, so it is bound to the thread that constructs the activity; all view
	 * changes happen here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			if (what == REFRESH_MODEL_LIST_WHAT) {
				if (commonPopup != null && commonPopup.isShowing()) {
					commonPopup.dismiss();
				}
				// Covers the cast, the brand parsing and the list refresh; any exception there
				// shows the filter failure toast.
				try {
					List<String> models = (List<String>) msg.obj;
					if (models != null && models.size() > 0) {
						int count = models.size();
						for (int i = 0; i < count; i++) {
							// Each brand entry has the form "name|position"; for example
							// "BrandA|3" gives company "BrandA" and companyPos 3. Only the first
							// model with a non-empty brand entry sets the brand.
							List<String> companys = CompanyHelper.getCompanyByModel(context, deviceType, models
									.get(i));
							if (companys != null && companys.size() > 0) {
								String company_ = companys.get(0);
								if (company_ != null && company_.length() > 0) {
									int index = company_.indexOf("|");
									// An entry without '|' makes indexOf return -1, so substring
									// throws and the catch block shows the failure toast.
									company = company_.substring(0,index);
									companyPos = Integer.valueOf(company_.substring(index + 1));
									setCompany();
									break;
								}
							}
						}
						refreshModelList(models);
						ToastUtil.show(context, String.format(getString(R.string.ir_filter_success),company), 1);
					} else {
						ToastUtil.show(context,String.format(getString(R.string.ir_filter_fail),company), 1);
					}

				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.show(context,String.format(getString(R.string.ir_filter_fail),company), 1);
				}
			} else if (what == DISMISS_DOWN_POPUP_WHAT) {
				if (commonPopup != null && commonPopup.isShowing()) {
					commonPopup.dismiss();
					// The result is acted on only while the popup is still showing; if the user
					// has already closed it, there is no toast and no navigation.
					final int result = msg.arg1;
					if (result == 0) {
						ToastUtil.show(context, R.string.ir_down_success,
								1);
						Intent intent = new Intent();
						
						// Type 5 is air conditioning and opens the air test screen. Type 6 is TV.
						// Both get LoadIr = 1, so saving closes this screen with its result.
						intent.putExtra("LoadIr", 1);
						if(deviceType==5){
							intent.setClass(context, TestAirActivity.class);
						}else if(deviceType==6){
							intent.setClass(context, TestTvActivity.class);
						}
						
						intent.putExtra("device", device);
						startActivity(intent);
						
					} else {
						ToastUtil.show(context, R.string.ir_down_fail,
								1);
					}
				}
			}else if (what == DISMISS_FILTER_POPUP_WHAT) {//过滤命令失败
				if (commonPopup != null && commonPopup.isShowing()) {
					commonPopup.dismiss();
					// arg1 0 only dismisses the popup; any other value also shows the filter
					// failure toast.
					if(msg.arg1!=0){
						
						ToastUtil.show(context,String.format(getString(R.string.ir_filter_fail),company), 1);
					}
				}
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choice_infrared);
		context = this;

		// The starting intent must carry a Device under "device", because its type is read on the
		// next line.
		device = (Device) getIntent().getSerializableExtra("device");
		// deviceType must be set before initType, initCompany and the first list refresh, which
		// all branch on it. initCompany also sets companyPos to 0, so the first list shows the
		// first brand's models.
		deviceType = device.getDeviceType();
		
		TextView about_tv = (TextView) findViewById(R.id.inp_tv);
		if(deviceType==6){
			// INVISIBLE hides the filter button for TVs but keeps its space in the layout.
			findViewById(R.id.filtrate_tv).setVisibility(View.INVISIBLE);
			about_tv.setText(R.string.ir_cloud_about);
		}else{
			about_tv.setText(R.string.ir_cloud_about_smart);
		}
		
		// 初始化设备类型(型号)
		initType();
		// 初始化品牌列表
		initCompany();
		// 刷新红外型号列表
		refreshModelList(CompanyHelper.getModelsByCompanyPosition(deviceType, companyPos));

		BroadcastUtil.recBroadcast(mReceiver, context, TAG);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Each row carries its model file name as its content description; an empty name starts no
		// download.
		String model = view.getContentDescription() + "";
		if (!model.equals("")) {
			showCommonPopup(R.drawable.icon_logo, R.string.ir_downing);
			// 根据文件名获取url
			String url = InfraredHelper.getLoadIrURLByFileName(model + ".db", deviceType);
			// The result arrives in loadInfrared.onLoadInfraredResult, which posts
			// DISMISS_DOWN_POPUP_WHAT.
			loadInfrared.loadIR(context, url, true);
		}
	}

	/**
	 * 选择品牌
	 * 
	 * @param v
	 */
	public void choiceCompany(View v) {
		// The brand popup opens below the brand row and lists every brand for this device type.
		companyPopup.showPopup(findViewById(R.id.company_ll), CompanyHelper.getAllCompanys(this, device.getDeviceType()));
	}

	/**
	 * 品牌选择弹出框
	 */
	private CompanyPopup companyPopup = new CompanyPopup(this) {
		@Override
		public void onChoiceCompany(String company, int companyPos) {
			ChoiceInfraredActivity.this.company = company;
			if (ChoiceInfraredActivity.this.companyPos != companyPos) {
				ChoiceInfraredActivity.this.companyPos = companyPos;
				setCompany();
				refreshModelList(CompanyHelper.getModelsByCompanyPosition(deviceType, companyPos));
			}
		};
	};

	/**
	 * 筛选产品型号-调用品牌筛选型号
	 * 
	 * @param v
	 */
	public void filtrateModel(View v) {
		// Nothing happens off Wi-Fi. On Wi-Fi, a socket model other than 1 for this device's uid
		// shows a connection error instead of filtering.
		if (NetUtil.isWifi(this)) {
			int model_code = SocketModelCahce.getModel(this, device.getUid());
			if (model_code != 1) {
				ToastUtil.show(context, R.string.tcp_error, 1);
			} else {
				// 品牌筛选型号
				infraredLearn.learn(context, device, company,
						1);
			}
		}

	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void back(View v) {
		finish();
	}

	/**
	 * The first call, from onCreate, creates the adapter and binds the list and click listener;
	 * later calls only replace the data. The list scrolls back to the top only when rows are
	 * already laid out.
	 */
	private void refreshModelList(List<String> models) {
		if (modelAdapter == null) {
			modelAdapter = new ModelAdapter(context, models, company);
			model_lv = (ListView) findViewById(R.id.model_lv);
			model_lv.setAdapter(modelAdapter);
			model_lv.setOnItemClickListener(this);
		} else {
			modelAdapter.setData(models, company);
		}
		if (model_lv != null) {
			if (model_lv.getChildCount() > 0) {
				model_lv.smoothScrollToPosition(0);
			}
		}
	}

	/**
	 * 初始化设备型号：空调，TV
	 */
	private void initType() {
		TextView textView = (TextView) findViewById(R.id.type_tv);
		switch (deviceType) {
		case 5:
			textView.setText(R.string.air);
			break;
		case 6:
			textView.setText(R.string.tv);
			break;
		}
	}

	/**
	 * 初始化品牌列表
	 */
	private void initCompany() {
		// Any type other than 6 uses the air conditioner brand array. The first entry is selected,
		// so an empty array would throw.
		int arrayId = R.array.companys;
		if (deviceType == 5) {
			arrayId = R.array.companys;
		} else if (deviceType == 6) {
			arrayId = R.array.tv_companys;
		}
		String[] companys = getResources().getStringArray(arrayId);
		companyPos = 0;
		company = companys[companyPos];
		company_tv = (TextView) findViewById(R.id.company_tv);
		setCompany();
	}

	/**
	 * 设置品牌名称
	 */
	private void setCompany() {
		if (company_tv != null) {
			company_tv.setText(company);
		}
	}

	/**
	 * 显示下载提示框，无网络时提示网络未连接
	 */
	private void showCommonPopup(int iconId, int messageId) {
		// checkNet returning -1 means no network, so only a toast is shown. Otherwise the device
		// vibrates and a single reused popup shows the downloading message with a cancel button.
		if (NetUtil.checkNet(context) == -1) {
			ToastUtil.show(context, R.string.net_not_connect, 1);
		} else {
			VibratorUtil.setVirbrator(context);
			if (commonPopup == null) {
				commonPopup = new CommonPopup(this);
			}
			commonPopup.setBtnName(R.string.cancel);
			commonPopup.showPopup(R.drawable.icon_logo, R.string.ir_downing);
		}
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// An intent without "flag" reads as -1 and is ignored.
			int flag = intent.getIntExtra("flag", -1);
			if (flag == 258) {
				ChoiceInfraredActivity.this.setResult(SAVE);
				back(null);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is unregistered first; mHandler is cleared later so that callbacks arriving
		// after cancellation see null and post nothing.
		BroadcastUtil.unregisterBroadcast(mReceiver, context);
		mReceiver = null;

		if (company_tv != null) {
			company_tv.destroyDrawingCache();
			company_tv = null;
		}
		if (model_lv != null) {
			model_lv.destroyDrawingCache();
			model_lv = null;
		}
		if (commonPopup != null) {
			if (commonPopup.isShowing()) {
				commonPopup.dismiss();
			}
			commonPopup = null;
		}
		if (infraredLearn != null) {
			infraredLearn.cancleLearn();
			if (infraredLearn.isShowing()) {
				infraredLearn.dismissPopup();
			}
			infraredLearn = null;
		}
		if (loadInfrared != null) {
			if (context != null) {
				loadInfrared.cancleLoad(context);
			}
			loadInfrared = null;
		}
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		if (companyPopup != null) {
			if (companyPopup.isShowing()) {
				companyPopup.dismiss();
			}
			companyPopup = null;
		}
		modelAdapter = null;
		company = null;
		device = null;
		context = null;
	}
}
