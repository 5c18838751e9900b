/*
 * Lists the custom infrared entries stored for the device passed in the intent as a grid. The list
 * is loaded off the main thread through CustomInfraredDao and handed to ChooseIFAdapter, together
 * with the choice mode, scene indexes and the custom entry and action objects received. The screen
 * closes on back or on a "finish" broadcast: the receiver is registered in onCreate and removed in
 * onDestroy.
 */
package com.zenlavex.irhost;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.zenlavex.irhost.adapter.ChooseIFAdapter;
import com.zenlavex.irhost.bo.CustomInfrared;
import com.zenlavex.irhost.bo.CustomInfraredAction;
import com.zenlavex.irhost.bo.Device;
import com.zenlavex.irhost.dao.CustomInfraredDao;
import com.zenlavex.irhost.util.BroadcastUtil;
import com.zenlavex.smartcontrol.R;

import java.util.List;

public class ChooseIFActivity extends Activity {
	
	private Context context;
	private GridView gridview;
	private ChooseIFAdapter adapter;
	private Device device;
	private TextView devicename;
	private CustomInfraredAction action;
	private CustomInfrared custon;
	private Button right;
	protected int sceneIndex;
	protected int scenebindIndex;
	protected int choiceType = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.if_layout);
		context = this;
		// The device extra is required, since init reads its name and refush reads its uid and
		// device index.
		device = (Device) getIntent().getSerializableExtra("device");
		action = (CustomInfraredAction) getIntent().getSerializableExtra("action");
		custon = (CustomInfrared) getIntent().getSerializableExtra("custon");
		choiceType = getIntent().getIntExtra("choosetype", 0);
		// A value of -1 means no scene or bind index was passed; the values go to the adapter
		// unchanged.
		sceneIndex = getIntent().getIntExtra("sceneIndex", -1);
		scenebindIndex = getIntent().getIntExtra("scenebindIndex", -1);
		init();
		// Any later broadcast carrying FN closes this screen until onDestroy unregisters it.
		BroadcastUtil.recBroadcast(fnReceiver, context, FN);
	}
	
	private void init() {
		right = (Button) findViewById(R.id.device_right);
		right.setBackgroundDrawable(null);
		
		gridview = (GridView) findViewById(R.id.if_gridview);
		devicename = (TextView) findViewById(R.id.device_name);
		// A null or empty name falls back to the generic new-outlet label.
		if(device.getName() != null && !device.getName().equals("")){
			devicename.setText(device.getName());
		}else{
			devicename.setText(context.getString(R.string.newOutlet));
		}
		refush();
	}
	
	private void refush(){
		new AsyncTask<Void, Void, List<CustomInfrared>>(){
			
			@Override
			protected List<CustomInfrared> doInBackground(Void... params) {
				// The list is also kept in the customInfrareds field, which is assigned here on
				// the background thread.
				customInfrareds = new CustomInfraredDao(context).selCustomSingleInfrareds(device.getUid(),device.getDeviceIndex());
				return customInfrareds;
			}
			
			@Override
			protected void onPostExecute(List<CustomInfrared> result) {
				// A null result leaves the grid without an adapter, while an empty list gives an
				// empty grid.
				if(result != null ){
					adapter = new ChooseIFAdapter(context, result, device, choiceType, sceneIndex, scenebindIndex,custon,action);
					gridview.setAdapter(adapter);
				}
			}
			
		}.execute();	
	}
	
	private BroadcastReceiver fnReceiver = new BroadcastReceiver(){
		
		@Override
		public void onReceive(Context context, Intent intent) {
			ChooseIFActivity.this.finish();
		}
	};
	
    public static final String FN = "finish";

    List<CustomInfrared> customInfrareds;
	
	public void back(View v){
		finish();
	}

	@Override
	protected void onDestroy() {
		// The receiver is unregistered before super.onDestroy so it is released together with the
		// activity.
		BroadcastUtil.unregisterBroadcast(fnReceiver, context);
		super.onDestroy();
	}
	
	public void openright(View v){
		
	}

}
