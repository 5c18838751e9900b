/*
 * Shows each custom infrared entry as a named button and, on a tap, checks that its command has a
 * learned infrared record for the device before acting on it. What happens next depends on
 * choiceType: the command is broadcast, or a scene binding is written, or a custom infrared action
 * is written. Each tap that finds a learned record ends with a "finish" broadcast. getView stores
 * the row position in the button id, and onClick reads it back to find the entry.
 */
package com.zenlavex.irhost.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.zenlavex.irhost.bo.CustomInfrared;
import com.zenlavex.irhost.bo.CustomInfraredAction;
import com.zenlavex.irhost.bo.Device;
import com.zenlavex.irhost.bo.Infrared;
import com.zenlavex.irhost.bo.SceneBind;
import com.zenlavex.irhost.dao.CustomInfraredActionDao;
import com.zenlavex.irhost.dao.InfraredDao;
import com.zenlavex.irhost.dao.SceneBindDao;
import com.zenlavex.irhost.util.BroadcastUtil;
import com.zenlavex.irhost.util.ToastUtil;
import com.zenlavex.irhost.util.Tools;
import com.zenlavex.smartcontrol.R;

import java.util.List;

public class ChooseIFAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Mode for onClick: 1 broadcasts the command, 0 stores a scene binding, 2 stores a custom
	 * infrared action; any other value only sends "finish".
	 */
	protected int choiceType = 0;
	private Context context;
	protected LayoutInflater mInflater;
	private List<CustomInfrared> customInfrareds;
	private Device device;
	private InfraredDao infraredDao;
	/**
	 * When null, the first learned tap in mode 2 creates and inserts a new action and keeps it
	 * here, so later taps update that same action.
	 */
	private CustomInfraredAction action;
	/**
	 * Read only in mode 2 when action is null; it supplies the cmd, index, device index and uid of
	 * the new action.
	 */
	private CustomInfrared custon;
	private String command;
	/**
	 * -1 means a new scene binding is inserted; any other value updates the binding with that
	 * index.
	 */
	protected int scenebindIndex;
	protected int sceneIndex;

	public ChooseIFAdapter(Context ctx,
			List<CustomInfrared> customInfrareds, Device device,
			int choiceType, int sceneIndex,int scenebindIndex
			,CustomInfrared custon,CustomInfraredAction action) {
		this.context = ctx;
		this.customInfrareds = customInfrareds;
		this.mInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.infraredDao = new InfraredDao(context);
		this.device = device;
		this.choiceType=choiceType;
		this.sceneIndex=sceneIndex;
	    this.scenebindIndex=scenebindIndex;
	    this.custon=custon;
	    this.action=action;
	}

	@Override
	public int getCount() {
		// The list must be non-null; its size is the number of buttons.
		return customInfrareds.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns null, and getItemId returns 0; onClick reads entries straight from the list
		// instead.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int index, View convertView, ViewGroup pa) {
		LableHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.if_item, null);
			holder = new LableHolder();
			holder.bt = (Button) convertView.findViewById(R.id.if_item_bt);
			convertView.setTag(holder);
		} else {
			holder = (LableHolder) convertView.getTag();
		}
		CustomInfrared custom = customInfrareds.get(index);
		holder.bt.setText(custom.getName());
		holder.bt.setOnClickListener(this);
		// the button id carries the item position for onClick
		holder.bt.setId(index);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// The id is the position that getView set, so it indexes the same list.
		int index = v.getId();
		CustomInfrared iten = customInfrareds.get(index);
		command = iten.getCmd();
		// An entry without a command ignores the tap without any message.
		if (command != null) {
			// The lookup uses the device uid, device index and command; null means the code was
			// never learned.
			Infrared register = infraredDao.queryInfrared(device.getUid(),
					device.getDeviceIndex(), command);
			if (register != null) {
				if (choiceType==1) {
					Intent intent=new Intent("chooseaction");
					intent.putExtra("command", command);
					intent.putExtra("tasktype", 1);
					BroadcastUtil.sendBroadcast(context, intent);
				}else if (choiceType==0) {
					SceneBind scenebind=new SceneBind();
					scenebind.setCommand(command);
					scenebind.setDelay(0);
					scenebind.setDeviceIndex(device.getDeviceIndex());
					scenebind.setDeviceName(device.getName());
					scenebind.setRfid(device.getRfid());
					scenebind.setSceneIndex(sceneIndex);
					scenebind.setUid(device.getUid());
					// Example: with scenebindIndex -1, a fresh row is inserted; with 4, the
					// binding with index 4 is overwritten with this command and a delay of 0.
					if (scenebindIndex==-1) {
						SceneBindDao sbdao=new SceneBindDao(context);
						sbdao.insSceneBind(scenebind);
					}else {
						scenebind.setScenebindIndex(scenebindIndex);
						new SceneBindDao(context).updSceneBind(scenebind);
					}
					Intent intent=new Intent("SceneChoiceDeviceListActivity");
					BroadcastUtil.sendBroadcast(context, intent);
				}else if (choiceType==2) {
					if (action==null) {
						action=new CustomInfraredAction();
						action.setCustomInfraredActionIndex(Tools.getIndex());
						action.setCmd(custon.getCmd());
						action.setCommand(command);
						action.setCustomInfraedIndex(custon.getCustomInfraredIndex());
						action.setDeviceIndex(custon.getDeviceIndex());
						action.setRelay(0);
						action.setUid(custon.getUid());
						CustomInfraredActionDao cda = new CustomInfraredActionDao(context);
						cda.insCustominfraredAction(action);	
					}else {
						action.setCommand(command);
						action.setRelay(0);
						CustomInfraredActionDao cda = new CustomInfraredActionDao(context);
						cda.updCustominfraredAction(action);	
					}
					Intent intent=new Intent("refush");
					BroadcastUtil.sendBroadcast(context, intent);
				}
				// Sent after every learned tap, including modes other than 0, 1 and 2.
				Intent intent=new Intent("finish");
				BroadcastUtil.sendBroadcast(context, intent);
			}else {
				// Only unlearned commands reach this toast; nothing is stored or broadcast.
				ToastUtil.show(context,
						R.string.ir_not_learned, 1);
				
			}
		}
	}

	static class LableHolder {
		Button bt;
	}

}
