/*
 * Edits one scene: its name, one of six icons and the device binds stored under its scene index. A
 * new scene gets its real index from SceneDao on first insert. On opening, the existing binds are
 * copied into oldSceneBinds on a worker thread. Leaving by the back key or back button calls
 * resotreSceneBind, which either deletes a scene created on this visit or restores that copy,
 * while save keeps what is in the database and finishes. Binds are added or edited through
 * SceneChoiceDeviceListActivity or a type-specific choice screen, and an RF broadcast while
 * resumed rebuilds the bind list.
 */
package com.zenlavex.irhost;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenlavex.irhost.bo.Device;
import com.zenlavex.irhost.bo.Gateway;
import com.zenlavex.irhost.bo.Scene;
import com.zenlavex.irhost.bo.SceneBind;
import com.zenlavex.irhost.dao.DeviceDao;
import com.zenlavex.irhost.dao.GatewayDao;
import com.zenlavex.irhost.dao.SceneBindDao;
import com.zenlavex.irhost.dao.SceneDao;
import com.zenlavex.irhost.ui.DeletePopup;
import com.zenlavex.irhost.util.AppTool;
import com.zenlavex.irhost.util.BroadcastUtil;
import com.zenlavex.irhost.util.DeviceTool;
import com.zenlavex.irhost.util.PhoneUtil;
import com.zenlavex.irhost.util.SceneUtil;
import com.zenlavex.irhost.util.StringUtil;
import com.zenlavex.irhost.util.ToastUtil;
import com.zenlavex.irhost.util.VibratorUtil;
import com.zenlavex.irhost.view.MyDialog;
import com.zenlavex.irhost.view.SceneBindLayout;
import com.zenlavex.smartcontrol.R;

import java.util.List;

/**
 * 场景设置页面
 * 
 */
public class SceneActivity extends Activity implements View.OnClickListener {
	private final static String TAG = SceneActivity.class.getSimpleName();
	private Context context;
	/**
	 * True until the scene has been inserted; choiceDevice and save clear it after insScene so
	 * later writes update instead of inserting again.
	 */
	private boolean isNew = false;
	/**
	 * Set once in onCreate and never cleared, so a scene created here is deleted on back even
	 * after it has been inserted.
	 */
	private boolean isAdd = false;
	/**
	 * Broadcast action that, while this screen is resumed, makes it reload the bind list.
	 */
	public static final String RF = "refush";
	private Scene scene;
	private EditText name_et;
	private ImageView pic_iv;
	private LinearLayout device_ll;
	private LinearLayout icon_ll;
	private HorizontalScrollView icon_hs;
	private Dialog progDialog;
	private Button delete_bt;
	private ListView sceneBind_lv;
	/**
	 * Binds the scene had on entry, filled by a worker thread in onCreate and handed to
	 * restoreSceneBind on back; null for a new scene.
	 */
	private List<SceneBind> oldSceneBinds;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scene);
		context = this;
		scene = (Scene) getIntent().getSerializableExtra(
				"scene");
		delete_bt=(Button)findViewById(R.id.delete_bt);
		device_ll=(LinearLayout)findViewById(R.id.device_ll);
		if (scene == null) {
			scene = new Scene();
			// Placeholder index from epoch seconds; choiceDevice and save replace it with
			// obtainSceneIndex before the first insert.
			scene.setSceneIndex((int) (System.currentTimeMillis() / 1000));
			isNew = true;
			isAdd =true;
			delete_bt.setVisibility(View.GONE);
		} else {
			delete_bt.setVisibility(View.VISIBLE);
			isNew = false;
			isAdd =false;
			// The query runs off the main thread, so oldSceneBinds stays null until it finishes; a
			// back press before then passes null to restoreSceneBind.
			new Thread(){
				public void run() {
					oldSceneBinds= new SceneBindDao(context).selSceneBinds(scene.getSceneIndex(), false);
				};
			}.start();
		}
		progDialog = MyDialog.getMyDialog(this);
		name_et = (EditText) findViewById(R.id.name_et);
		String sceneName = scene.getSceneName();
		if (sceneName == null) {
			sceneName = "";
		}
		name_et.setText(sceneName);
		if (sceneName.length() > 0) {
			name_et.setSelection(sceneName.length());
		}
		initIcon();
		// Icon 6 is the last one in the strip, so choosing it queues a scroll to the right end one
		// second later, after layout has given icon_ll its width.
		if (scene.getPicId() > 5) {
			mHandler.removeMessages(1);
			mHandler.sendEmptyMessageDelayed(1, 1000);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshSceneBindList();
		// Registered here and unregistered in onPause, so refresh broadcasts only act while the
		// screen is in front.
		BroadcastUtil.recBroadcast(rfReceiver, context, RF);
	}

	

	@Override
	public void onPause() {
		super.onPause();
		BroadcastUtil.unregisterBroadcast(rfReceiver, context);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Configuration changes restart the app instead of rebuilding this screen.
		AppTool.reStartApp(this);
	}

	@Override
	public void onClick(View v) {
		String tag = "" + v.getTag();
		if ("icon".equals(tag)) {
			// The content description holds the icon number 1 to 6 set by refreshScenePic.
			int picId = Integer.valueOf("" + v.getContentDescription());
			boolean handle = false;
			// Only a click on a different icon than the current one changes picId; refreshScenePic
			// then rebuilds all six views and points pic_iv at the new selected view.
			if (pic_iv == null) {
				pic_iv = (ImageView) v;
				handle = true;
			} else {
				if (v != pic_iv) {
					pic_iv = (ImageView) v;
					handle = true;
				}
			}
			if (handle) {
				scene.setPicId(picId);
				refreshScenePic();				
			}
		} else if ("add".equals(v.getContentDescription())) {
			choiceDevice(null);
		}else{
			// Any other clicked view is a bind row carrying its SceneBind; the lookup runs on a
			// worker thread because it queries the database.
			final SceneBind sceneBind = (SceneBind) v.getTag(R.id.tag_scenebind);
			if(sceneBind!=null){
				new Thread(){
					public void run() {
						int deviceIndex = sceneBind.getDeviceIndex();
						Device device = new DeviceDao(context).queryDeviceByDeviceIndex(deviceIndex);
						// A bind may target a gateway, so when no device has that index, the
						// gateway with the bind's uid is looked up and converted into a Device.
						if(device==null){
							Gateway gateway = new GatewayDao(context).queryGatewayByUid(sceneBind.getUid());
							device = DeviceTool.gateway2Device(gateway);
						}
						if(device!=null){
							Intent intent = SceneChoiceDeviceListActivity.choiceIntent(context, device);
							// choiceIntent returns null for a device type without a choice screen;
							// putExtra then throws and the catch ends the click without opening
							// anything.
							try {
								intent.putExtra("device", device);
								intent.putExtra("choosetype", 0);
								intent.putExtra("scenebindIndex", sceneBind.getScenebindIndex());
								intent.putExtra("command", sceneBind.getCommand());
								intent.putExtra("sceneIndex", scene.getSceneIndex());
								startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					};
				}.start();
			}
		}
	}

	public void choiceDevice(View v) {
		final String name = name_et.getText().toString();
		boolean nameBoolean = checkName(name);
		if (nameBoolean) {
			int picId = scene.getPicId();
			if (picId < 1) {
				ToastUtil.show(context, R.string.scene_icon_no_choice,
						Toast.LENGTH_LONG);
				return;
			}
			// Writes the scene first, inserting it with a fresh index from obtainSceneIndex when
			// new, so the device list opens with the index the scene is stored under.
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... arg0) {
					SceneDao sceneDao = new SceneDao(context);
					scene.setSceneName(name);					
					if (isNew) {
						int sceneIndex = sceneDao.obtainSceneIndex();
						scene.setSceneIndex(sceneIndex);
						sceneDao.insScene(scene);
						isNew = false;
					}else{
						sceneDao.updScene(scene.getSceneIndex(), name, scene.getPicId());
					}
					
					Intent intent = new Intent(context,
							SceneChoiceDeviceListActivity.class);
					intent.putExtra("sceneIndex", scene.getSceneIndex());
					startActivity(intent);
					return null;
				}
				@Override
				protected void onPostExecute(Void result) {
				}
			}.execute();
		}
	}
	
	/**
	 * 显示左边的图标
	 * 
	 * @param unused
	 */
	public void showLeftIcon(View unused) {
		icon_hs.smoothScrollTo(0, 0);
	}

	/**
	 * 显示右边的图标
	 * 
	 * @param unused
	 */
	public void showRightIcon(View unused) {
		// Scrolling to the strip's full width goes past the end, and HorizontalScrollView limits
		// it to the rightmost position.
		int width = icon_ll.getWidth();
		icon_hs.smoothScrollTo(width, 0);
	}
	
	/**
	 * Unlike back, save never calls resotreSceneBind, so bind changes made on this visit stay in
	 * the database and a new scene is kept.
	 */
	public void save(View v){
		final String name = name_et.getText().toString();
		boolean nameBoolean = checkName(name);
		if (nameBoolean) {
			int picId = scene.getPicId();
			if (picId <= 0) {
				ToastUtil.show(context, R.string.scene_icon_no_choice,
						Toast.LENGTH_LONG);
				return;
			}
			VibratorUtil.setVirbrator(context);
			MyDialog.show(context, progDialog);
			scene.setSceneName(name);
			new AsyncTask<Void, Void, List<SceneBind>>() {

				@Override
				protected List<SceneBind> doInBackground(Void... arg0) {
					SceneDao sceneDao = new SceneDao(context);
					// A new scene is inserted with an index from obtainSceneIndex; an existing one
					// has its name and icon updated, and onPostExecute finishes either way.
					if (isNew) {
						int sceneIndex = sceneDao.obtainSceneIndex();
						scene.setSceneIndex(sceneIndex);
						sceneDao.insScene(scene);
						isNew = false;
						return null;
					}else{
						sceneDao.updScene(scene.getSceneIndex(), name, scene.getPicId());						
						return new SceneBindDao(context).selSceneBinds(
								scene.getSceneIndex(), true);
					}
				}

				@Override
				protected void onPostExecute(List<SceneBind> result) {
					MyDialog.dismiss(progDialog);
					ToastUtil.show(context,R.string.save_success,Toast.LENGTH_SHORT);
					finish();
				}
			}.execute();
		}
	}

	public void delete(View v) {
		deleteScene();
	}

	public void deleteSceneBind(View v) {
		String s = "" + v.getContentDescription();
		// The row's content description carries the bind's scenebindIndex.
		final int scenebindIndex = Integer.valueOf(s);
		DeletePopup popup = new DeletePopup() {
						
			@Override
			public void confirm() {
				VibratorUtil.setVirbrator(context);
				MyDialog.show(context,progDialog);
				new AsyncTask<Void, Void, Void>(){
					@Override
					protected Void doInBackground(Void... params) {
						new SceneBindDao(SceneActivity.this).delSceneBindByScenebindIndex(scenebindIndex);
						// The deleted bind is also dropped from the entry snapshot, so a later
						// back does not hand it to restoreSceneBind.
						if(oldSceneBinds!=null){
							int size = oldSceneBinds.size();
							for (int i = 0; i < size; i++) {
								SceneBind sceneBind = oldSceneBinds.get(i);
								if(sceneBind.getScenebindIndex()==scenebindIndex){
									oldSceneBinds.remove(i);
									// Breaks after the first match, so only one entry per index is
									// removed and the loop never reads past the shortened list.
									break;
								}
							}
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						dismiss();
						MyDialog.dismiss(progDialog);
						refreshSceneBindList();
					}
				}.execute();
			}
		};
		
		popup.showPopup(this, R.string.delete_scene_device_about, R.string.confirm,R.string.cancle);
	}
	
	public void back(View v){
		// The restore touches the database, so it runs on a worker thread and finishes the
		// activity from there once done.
		new Thread(){
			public void run() {
				resotreSceneBind();
				finish();
			};
		}.start();
	}

	/**
	 * 初始化滑动图标
	 */
	private void initIcon() {
		icon_hs = (HorizontalScrollView) findViewById(R.id.pic_hs);
		icon_ll = (LinearLayout) findViewById(R.id.icon_ll);
		refreshScenePic();
	}

	/**
	 * 更新场景的图标
	 */
	private void refreshScenePic() {
		icon_ll.removeAllViews();
		// Each of the six icons is 50 dp wide, converted to pixels for this screen.
		int width = PhoneUtil.dip2px(context, 50);
		int picId = scene.getPicId();
		for (int i = 0; i < 6; i++) {
			ImageView iv = getImageView(width);
			// Icon numbers are 1-based: picId 3 marks the view at i = 2 as chosen, gives it the
			// chosen image and the selected background, and makes it pic_iv; picId 0 marks none.
			boolean isChoice = picId == i + 1;
			iv.setImageResource(SceneUtil.getScenePicId(i + 1, isChoice));
			if (isChoice) {
				pic_iv = iv;
				iv.setBackgroundResource(R.drawable.bg_icon_seleckted);
			}
			iv.setContentDescription(i + 1 + "");
			icon_ll.addView(iv);
		}
	}

	/**
	 * 创建可点击的场景图标
	 * 
	 * @param width 图标宽度
	 * @return 图标的ImageView
	 */
	private ImageView getImageView(int width) {
		ImageView iv = new ImageView(this);
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT);
		iv.setLayoutParams(lp);
		// The "icon" tag routes clicks on these views to the icon branch of onClick.
		iv.setTag("icon");
		iv.setOnClickListener(this);
		return iv;
	}
	private void refreshSceneBindList(){
		new AsyncTask<Void, Void, List<SceneBind>>(){
			@Override
			protected List<SceneBind> doInBackground(Void... params) {
				// The list is rebuilt from the database each time, so rows added on the choice
				// screens appear when this screen resumes or gets the RF broadcast.
				return new SceneBindDao(context).selSceneBinds(scene.getSceneIndex(), false);
			}

			@Override
			protected void onPostExecute(List<SceneBind> result) {
				device_ll.removeAllViews();
				for(SceneBind bind:result){
					SceneBindLayout sceneBindLayout = new SceneBindLayout(context,bind);
					device_ll.addView(sceneBindLayout);
				}
			}
		}.execute();
	}

	/** 校验名字是否为空或者有空格、长度是否为6-12、是否含非法字符，以及是否已选图标 @param name @return boolean */
	private boolean checkName(String name) {
		if (name != null && name.length() > 0) {
			if (StringUtil.isBlank(name)) {
				ToastUtil.show(context, R.string.name_contain_blank,
						Toast.LENGTH_LONG);
			} else {
				// Length is counted in GBK bytes, or in default-charset bytes if GBK is
				// unavailable: a Chinese character counts 2 and an ASCII letter 1. So "abcdef" or
				// three Chinese characters pass, while two Chinese characters (4 bytes) or 13
				// letters fail.
				int length = name.getBytes().length;
				try {
					length = name.getBytes("GBK").length;
				} catch (Exception e) {
					// ignore
				}
				if (length >= 6 && length <= 12) {
					// isConSpeCharacters must return true for the name to pass; a false result
					// shows the illegal-name toast.
					if (!StringUtil.isConSpeCharacters(name)) {
						ToastUtil.show(context,R.string.scene_name_illegal,Toast.LENGTH_LONG);
					} else {
						// An unchosen icon (picId 0) fails here too, so callers get false along
						// with the icon toast.
						if(scene.getPicId()<1){
							ToastUtil.show(context, R.string.scene_icon_no_choice,Toast.LENGTH_LONG);
						}else{
							return true;
						}
					}
				} else {
					ToastUtil.show(context, R.string.scene_name_length_error,
							Toast.LENGTH_LONG);
				}
			}
		} else {
			ToastUtil.show(context, R.string.scene_name_null, Toast.LENGTH_LONG);
		}
		return false;
	}

	/**
	 * 删除场景<br>
	 * 并关闭Activity
	 */
	private void deleteScene() {
		// Only a scene already stored in the database can be deleted; when the lookup finds
		// nothing, as for a new scene not yet inserted, the tap does nothing.
		final SceneDao sceneDao = new SceneDao(context);
		Scene scene = sceneDao.selSceneBySceneNo(this.scene.getSceneIndex());
		if (scene != null) {
			new DeletePopup() {
				@Override
				public void confirm() {
					VibratorUtil.setVirbrator(context);
					MyDialog.show(context,progDialog);
					new AsyncTask<Void, Void, Void>(){
						@Override
						protected Void doInBackground(Void... arg0) {
								sceneDao.delSceneBySceneNo(SceneActivity.this.scene.getSceneIndex());
								oldSceneBinds = null;
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							MyDialog.dismiss(progDialog);
							ToastUtil.show(context,R.string.scene_delete_success,Toast.LENGTH_LONG);
							// back() runs resotreSceneBind, which has no steps left to restore.
							back(null);
						}
					}.execute();
				}
			}.showPopup(this, R.string.delete_scene_about, R.string.confirm,R.string.cancle);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Restores on the main thread before the default back handling, whereas the back button
		// does the same restore on a worker thread.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			resotreSceneBind();
		}
		return super.onKeyDown(keyCode, event);
	}
	private void resotreSceneBind() {
		// A scene added on this visit is removed entirely, even if a trip to the device list
		// already inserted it; an existing scene gets its entry binds back through
		// restoreSceneBind.
		if(isAdd){
			new SceneDao(context).delSceneBySceneNo(scene.getSceneIndex());
		}else{
			// 恢复进入页面时的场景绑定
			SceneBindDao sceneBindDao = new SceneBindDao(context);
			sceneBindDao.restoreSceneBind(scene.getSceneIndex(), oldSceneBinds);
		}
	}

	private BroadcastReceiver rfReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			refreshSceneBindList();
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the dialog, queued handler messages, the snapshot and the view references;
		// clearing the handler also drops a pending delayed scroll.
		MyDialog.dismiss(progDialog);
		progDialog = null;
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		if(oldSceneBinds!=null){
			oldSceneBinds.clear();
			oldSceneBinds =null;
		}
		if(icon_hs!=null){
			try {
				icon_hs.removeAllViews();
			} catch (Exception e) {
				e.printStackTrace();
			}
			icon_hs.destroyDrawingCache();
			icon_hs = null;
		}
		if (icon_ll != null) {
			try {
				icon_ll.removeAllViews();
			} catch (Exception e) {
				e.printStackTrace();
			}
			icon_ll.destroyDrawingCache();
			icon_ll = null;
		}
		if (name_et != null) {
			name_et.destroyDrawingCache();
			name_et = null;
		}
		if (pic_iv != null) {
			pic_iv.destroyDrawingCache();
			pic_iv = null;
		}
		if(sceneBind_lv!=null){
			sceneBind_lv.destroyDrawingCache();
			sceneBind_lv=null;
		}
		scene = null;
	}
	
	/**
	 * Message 1 is the delayed scroll to the right end that onCreate queues for icon 6.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// 根据选中的左右显示对应的图标
				showRightIcon(null);
			}
		}
	};
}
