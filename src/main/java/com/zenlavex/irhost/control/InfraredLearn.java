/*
 * Runs one infrared learning session for a device through a popup, then optionally looks the
 * learned code up in a cloud library. learn checks the database on a background task, shows the
 * popup and calls LsControl.learn. The lsControl callbacks start a 15-second countdown and, for
 * device type 5, pass the learned code to loadInfrared. Its results either close the popup, show a
 * matching-product list, or set the popup to the not-found state. Every popup and countdown change
 * goes through mHandler, and learn must run first because init creates the popup, dialog and DAO
 * the other methods use.
 */
package com.zenlavex.irhost.control;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlavex.irhost.BaseTestCloudInfraredActivity;
import com.zenlavex.irhost.TestAirActivity;
import com.zenlavex.irhost.TestTvActivity;
import com.zenlavex.irhost.adapter.InfraredProductAdapter;
import com.zenlavex.irhost.bo.Device;
import com.zenlavex.irhost.bo.Infrared;
import com.zenlavex.irhost.bo.InfraredProduct;
import com.zenlavex.irhost.dao.InfraredDao;
import com.zenlavex.irhost.infrared.InfraredHelper;
import com.zenlavex.irhost.infrared.ParseCommand;
import com.zenlavex.irhost.mina.MinaService;
import com.zenlavex.irhost.ui.IrLearnPopup;
import com.zenlavex.irhost.util.CmdUtil;
import com.zenlavex.irhost.util.DeviceTool;
import com.zenlavex.irhost.util.LogUtil;
import com.zenlavex.irhost.util.PopupWindowUtil;
import com.zenlavex.irhost.util.ToastUtil;
import com.zenlavex.irhost.view.MyDialog;
import com.zenlavex.smartcontrol.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设备学习类
 *
 */
public class InfraredLearn {

	private static final String TAG = InfraredLearn.class.getSimpleName();
	/** 首次学习命令*/
	public static final int FIRST_LEARN_TYPE = 0;
	/** 过滤学习命令*/
	public static final int FILTER_TYPE = 1;
	/**
	 * Message codes for mHandler; code 1, which dismisses progDialog, has no constant.
	 */
	private static final int DISMISS_LEARN_POPUP_TOAST_WHAT = 2;
	private static final int DISMISS_LEARN_POPUP_WHAT = 3;
	private static final int COUTDOWN_WHAT = 4;
	private static final int INIT_COUTDOWN_WHAT = 5;
	private static final int SEARCH_IR_WHAT = 6;
	private static final int SHOW_PRODUCES_WHAT = 7;
	private Dialog progDialog;

	private LearnPopup learnPopup;
	private String command;
	private Device device;
	private Context context;
	/**
	 * Seconds left in the learning countdown; onClosePopup treats a value of 1 or more as learning
	 * still in progress.
	 */
	private int second = 15;
	private int learnType = FIRST_LEARN_TYPE;
	/**
	 * Copied from the device in learn; only type 5 goes on to the cloud lookup.
	 */
	private int devicetype = -1;
    private PopupWindow popupWindow;
    private InfraredDao infraredDao;

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			if (what == 1) {
				MyDialog.dismiss(progDialog);
			} else if (what == DISMISS_LEARN_POPUP_TOAST_WHAT) {// popup自动消失，并toast学习失败提醒
				if (learnPopup != null && learnPopup.isShowing()) {
					learnPopup.dismiss();
					ToastUtil.show(context, R.string.ir_learn_fail,
							Toast.LENGTH_LONG);
				}
			} else if (what == DISMISS_LEARN_POPUP_WHAT) {// popup自动消失
				if (learnPopup != null) {
					learnPopup.dismiss();
				}
			} else if (what == COUTDOWN_WHAT) {// 倒计时
				if (learnPopup != null) {
					// The value is shown before it is decremented: starting at 15 the popup shows
					// 15 down to 0, about 15 seconds, then fails with a toast.
					learnPopup.setTime(context, second);
					// Removing first keeps exactly one tick chain alive even if a tick was queued
					// elsewhere.
					removeMessages(COUTDOWN_WHAT);
					if (second > 0) {
						second--;
						sendEmptyMessageDelayed(COUTDOWN_WHAT, 1000);
					} else {
						sendEmptyMessage(DISMISS_LEARN_POPUP_TOAST_WHAT);
					}
				}
			} else if (what == INIT_COUTDOWN_WHAT) {// 初始化学习倒计时
				if (learnPopup != null) {
					second = 15;
					learnPopup.setTime(context, second);
				}
			} else if (what == SEARCH_IR_WHAT) {// 设置popup状态
				// arg1 is the popup state; the senders use 2 while searching and 4 for not found.
				if (learnPopup != null && learnPopup.isShowing()) {
					int i = msg.arg1;
					learnPopup.setType(i);
				}
			} else if (what == SHOW_PRODUCES_WHAT) {// 显示产品
				if (learnPopup != null && learnPopup.isShowing()) {
					int result = msg.arg1;
					if(result == 0){
						// An unexpected obj type is caught and shown as not found rather than
						// crashing the handler.
						try {
							@SuppressWarnings("unchecked")
							List<InfraredProduct> infraredProducts = (List<InfraredProduct>) msg.obj;
							if (infraredProducts != null && infraredProducts.size() > 0) {
								learnPopup.dismiss();
								showInfraredProductsListView(infraredProducts);
							}else{//置为未搜索到
								learnPopup.setType(4);
							}
						} catch (Exception e) {
							learnPopup.setType(4);
						}
					}else{//置为未搜索到
						learnPopup.setType(4);
					}
				}
			}
		}
	};

	/**
	 * 调用命令学习
	 * @param context
	 * @param device 
	 * @param command 学习的命令
	 * @param learnType 是否为过滤命令
	 */
	public void learn(final Context context, final Device device, final String command, final int learnType) {
		// device must be non-null and context must be an Activity, since init casts it for the
		// popup.
		this.context = context;
		this.device = device;
		this.command = command;
		this.learnType = learnType;
		devicetype = device.getDeviceType();
		init();
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				// Runs off the main thread; init has just created infraredDao for it.
				return infraredDao
						.isLearned(device.getUid(),device.getDeviceIndex(), command);
			}

			protected void onPostExecute(Boolean isLearned) {
				// 红外是否已学习 true：已学习
				// 未学习或重新学习，要调用本次学习命令
                learnPopup.showPopup((isLearned && learnType != FILTER_TYPE) ?
                        0 : 6);
				if (!isLearned || learnType == FILTER_TYPE) {
					lsControl.learn(context, device.getUid(), device.getRfid(), device.getDeviceIndex(),
							command, 0);
				}
			};
		}.execute();
	}

	/**
	 * 判断Popup是否在使用状态中
	 * */
	public boolean isShowing(){
		return learnPopup == null ? false : learnPopup.isShowing();
	}

	/**
	 * Both callbacks ignore results whose uid is not this device's.
	 */
	private LsControl lsControl = new LsControl() {

		@Override
		public void onLearnResult(final String lsUid, final int result, final Infrared infrared2) {
			LogUtil.d(TAG, "onLearnResult()-lsUid:"+lsUid+",result:"+result+",infrared:"+infrared2);
			if ( lsUid != null && device != null && lsUid.equals(device.getUid())) {
				if (result == 0) {
					if (DeviceTool.hasCloudInfraredLib(device.getDeviceType())) {
						List<Infrared> infrareds=new InfraredDao(context).queryInfrareds(lsUid, device.getDeviceIndex());
						// Type 5 searches the cloud in filter mode, or when at most one code is
						// already stored.
						if (devicetype == 5
								&& (learnType == FILTER_TYPE || infrareds == null || infrareds.size() == 0 || infrareds.size() == 1)) {
							if(infrareds != null && infrareds.size() == 1 && learnType != FILTER_TYPE){
								String command=infrared2.getCommand();
								Infrared infrared=infrareds.get(0);
								// Example: one stored code for another command, and a first learn
								// of a new command, means the device already has a code set, so
								// success is reported without a search.
								if(infrared2.getDeviceIndex() != infrared.getDeviceIndex() || (command != null && command.length() > 0 && !command.equals(infrared.getCommand()))){
									/* 已有一条不同的学习记录，不查询网络库，直接返回学习成功*/
									mHandler.sendEmptyMessage(DISMISS_LEARN_POPUP_WHAT);
									ToastUtil.show(context, mHandler, R.string.ir_learn_success,Toast.LENGTH_LONG);
									learnsuccess();
									return;
								}
							}
							// The countdown is stopped so it cannot fail the popup while the
							// search runs.
							mHandler.removeMessages(COUTDOWN_WHAT);
							mHandler.removeMessages(INIT_COUTDOWN_WHAT);
							// 显示搜索状态
							Message msg = mHandler.obtainMessage();
							msg.what = SEARCH_IR_WHAT;
							msg.arg1 = 2;
							mHandler.sendMessage(msg);
							// The first argument is the device type mapped to an infrared type;
							// the last flag is true only for a first learn.
							loadInfrared.loadUrl(context,new StringBuilder().append(DeviceTool.deviceType2IrType(device.getDeviceType())).toString(), "",
									infrared2.getCommand(), infrared2.getIr(), learnType == FIRST_LEARN_TYPE);
						} else {
							mHandler.sendEmptyMessage(DISMISS_LEARN_POPUP_WHAT);
							ToastUtil.show(context, mHandler, R.string.ir_learn_success,Toast.LENGTH_LONG);
						}
					} else {
						mHandler.sendEmptyMessage(DISMISS_LEARN_POPUP_WHAT);
						ToastUtil.show(context, mHandler, R.string.ir_learn_success,Toast.LENGTH_LONG);
					}
				} else {
					mHandler.sendEmptyMessage(DISMISS_LEARN_POPUP_TOAST_WHAT);
				}
			}

		}

        @Override
        public void onLearnStatus(String lsUid, final int result) {
            if (lsUid != null && device != null && lsUid.equals(device.getUid())) {
                // Status 0 or 2 means the host entered learning mode; anything else fails the
                // popup with a toast.
                if (result == 0 || result == 2) {
                    // 学习状态成功，开始倒计时
                    mHandler.sendEmptyMessage(INIT_COUTDOWN_WHAT);
                    startCountdown();
                    // Posted so the state change runs after the INIT_COUTDOWN_WHAT message queued
                    // just before it.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            learnPopup.setType(1);
                        }
                    });
                } else {
                    mHandler.sendEmptyMessage(DISMISS_LEARN_POPUP_TOAST_WHAT);
                }
            }
        }

    };

	/**
	 * 学习弹窗
	 * 
	 */
	private class LearnPopup extends IrLearnPopup {

		public LearnPopup(Activity context) {
			super(context);
		}

		@Override
		public void confirm(int type) {
			switch (type) {
			// Type 0 is the confirm-relearn state shown by learn, so confirming starts learning
			// and resets the countdown.
			case 0:
				/* 首次学习，或者要重新学习，直接调学习接口*/
				lsControl.learn(context, device.getUid(), device.getRfid(), device.getDeviceIndex(),
						command, 0);
				learnPopup.setType(1);
				mHandler.sendEmptyMessage(INIT_COUTDOWN_WHAT);
				break;

			default:
				break;
			}

		}

		@Override
		public void onClosePopup(int type) {
			// 关闭popup时如果仍在倒计时，取消学习
			if ((type == 6 || type == 1) && second>=1) {
				cancleLearn();
			}
		}

	}
	
	/**
	 * 取消学习
	 * */
	public void cancleLearn() {
		new Thread() {
			@Override
			public void run() {
				// Guards calls made before learn has set device and context.
				if(device == null || context == null) {
					return;
				}
				String uid = device.getUid();
				byte[] learnCmd = CmdUtil.getIrLearnCmd(context, uid, 1);
				MinaService.mSend(context, learnCmd, uid);
			}
		}.start();
	}
	
	/**
	 * 关闭所有弹窗
	 * */
	public void dismissPopup() {
		MyDialog.dismiss(progDialog);
		if(learnPopup != null) {
			learnPopup.dismiss();
		}
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}
	
	private void init() {
		progDialog = MyDialog.getMyDialog(context);
		infraredDao = new InfraredDao(context);
		learnPopup = new LearnPopup((Activity) context);
		// Clears ticks and messages left from a previous session so they cannot act on the new
		// popup.
		mHandler.removeCallbacksAndMessages(null);
		second = 15;
	}

	/**
	 * 过滤学习接口成功，开始倒计时收集数据
	 * */
	private void startCountdown() {
		if (mHandler != null) {
			// 开始倒计时
			second = 15;
			mHandler.removeMessages(COUTDOWN_WHAT);
			mHandler.sendEmptyMessage(COUTDOWN_WHAT);
		}
	}
	
	/**
     * 显示匹配到的产品列表
     */
    private void showInfraredProductsListView(List<InfraredProduct> infraredProducts) {
        //设置view
        View view = LayoutInflater.from(context).inflate(R.layout.irlearn_choice_product, null);
        TextView content_tv = (TextView) view.findViewById(R.id.content_tv);
        // The header reports how many products matched.
        content_tv.setText(String.format(context.getString(R.string.ir_check_success), infraredProducts.size()));
        ListView product_lv = (ListView) view.findViewById(R.id.product_lv);
        InfraredProductAdapter productAdapter = new InfraredProductAdapter(
                (Activity) context, infraredProducts, device.getDeviceType());
        product_lv.setAdapter(productAdapter);
        product_lv.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, final View arg1,
                                    final int arg2, long arg3) {
            	MyDialog.show(context, progDialog);
                new AsyncTask<Void, Void, InfraredProduct>(){

                    @Override
                    protected InfraredProduct doInBackground(Void... arg0) {
                        // The product comes from the clicked row's view tag rather than the list
                        // position.
                        InfraredProduct infraredProduct = (InfraredProduct) arg1.getTag(R.id.tag_infraredproduct);
                        int deviceIndex = device.getDeviceIndex();
                        infraredProduct.setDeviceIndex(deviceIndex);
                        String fileName = InfraredHelper.parseFileName(infraredProduct.getUrl());
                        // Marking the device with the product file and standardIRFlag 1 is what
                        // makes IcControl send caller-supplied codes directly for it.
                        device.setFilename(fileName);
                        device.setStandardIRFlag(1);
                        //保存解析出的红外码
                        Map<String, byte[]> irMaps = new HashMap<String, byte[]>();
                        ParseCommand.saveInfraredToMap(context, device.getDeviceType(), fileName, irMaps);
                        // Parsed codes are handed to the test activities through this static map
                        // before the activity is started.
                        BaseTestCloudInfraredActivity.irMaps = irMaps;
                        
                        return infraredProduct;
                    }
                    
                    @Override
                    protected void onPostExecute(InfraredProduct infraredProduct) {
                    	MyDialog.dismiss(progDialog);
                        Intent in = new Intent();
                        int deviceType = device.getDeviceType();
                        // Type 5 opens the air-conditioner test screen and 6 the TV screen.
                        if (deviceType == 5) {
                            in.setClass(context, TestAirActivity.class);
                        } else if (deviceType == 6) {
                            in.setClass(context, TestTvActivity.class);
                        }
						if (popupWindow != null) {
							popupWindow.dismiss();
						}
                        in.putExtra("device", device);
                        context.startActivity(in);
                    }
                }.execute();
            }

        });
        // Full-screen popup; both buttons below only dismiss it.
        popupWindow = new PopupWindow(view,
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        PopupWindowUtil.initPopup(popupWindow, context.getResources().getDrawable(R.color.gray),
                1);
        
        view.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
			}
		});
        view.findViewById(R.id.continue_tv).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
			}
		});
        //显示在父控件中间
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }
    
    /**
     * Empty hook left for subclasses to override.
     */
    public void onInfraredProduces(List<InfraredProduct> infraredProducts) {
    	
    }
    
	/**
	 * 学习成功
	 * */
	public void learnsuccess(){}
	
    private LoadInfrared loadInfrared = new LoadInfrared(){

		@Override
		public void onLoadUrlResult(List<InfraredProduct> infraredProducts) {
			LogUtil.d(TAG, "onLoadUrlResult()-infraredProducts:"+infraredProducts);
			// In filter mode the learn popup closes and the raw product list goes to
			// onInfraredUrlResult instead of the product popup.
			if(learnType == FILTER_TYPE && mHandler != null){
				/* 关闭学习popup*/
				mHandler.sendEmptyMessage(DISMISS_LEARN_POPUP_WHAT);
				onInfraredUrlResult(infraredProducts);
			}
		}

        @Override
        public void onLoadResult(List<InfraredProduct> infraredProducts,
                int result) {
            LogUtil.d(TAG, "onLoadResult()-infraredProducts:"+infraredProducts+",result:"+result);
            // Only a successful first-learn search shows products; a failure, or a search in
            // filter mode, sets the popup to not found.
            if(result == 0 && learnType == FIRST_LEARN_TYPE){
                Message msg = mHandler.obtainMessage();
                msg.obj = infraredProducts;
                msg.arg1 = result;
                msg.what = SHOW_PRODUCES_WHAT;
                mHandler.sendMessage(msg);
            }else{
                // 置为未搜索到
                Message msg = mHandler.obtainMessage();
                msg.arg1 = 4;
                msg.what = SEARCH_IR_WHAT;
                mHandler.sendMessage(msg);
            }
        }
	};
	
	/**
	 * 过滤学习时返回查询到的产品
	 * */
	public void onInfraredUrlResult(List<InfraredProduct> infraredProducts) {}

}
