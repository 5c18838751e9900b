/*
 * Shows the saved scenes in a list and lets the user run or edit them. refreshList loads every
 * scene from SceneDao on a background task, then either binds a new SceneAdapter and click
 * listeners to the list or hands the rows to the existing adapter. It runs when the activity is
 * created, on each resume, when showMe is called and whenever an "refush" broadcast arrives. A tap
 * broadcasts a "control" intent carrying the scene index, and a long press opens SceneActivity
 * with the scene for editing.
 */
package com.zenlavex.irhost.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.zenlavex.irhost.SceneActivity;
import com.zenlavex.irhost.adapter.SceneAdapter;
import com.zenlavex.irhost.bo.Scene;
import com.zenlavex.irhost.dao.SceneDao;
import com.zenlavex.irhost.util.BroadcastUtil;
import com.zenlavex.irhost.util.NetUtil;
import com.zenlavex.irhost.util.ToastUtil;
import com.zenlavex.irhost.util.VibratorUtil;
import com.zenlavex.irhost.view.MyDialog;
import com.zenlavex.smartcontrol.R;

import java.util.List;

public class SceneFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private static final String TAG = "SceneFragment";
    /**
     * Action name that rfReceiver listens on, so any sender of this action makes the list reload.
     */
    public static final String RF = "refush";

    private Context context;

    private View view = null;

    private Dialog progDialog;

    private SceneAdapter sceneAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.scene_list, container, false);
        // Cleared on each new view so the next refreshList wires listeners and a fresh adapter to
        // the newly inflated ListView instead of updating an adapter bound to the old one.
        sceneAdapter = null;
        context = getActivity();
        progDialog = MyDialog.getMyDialog(context);
        ImageView add_iv = (ImageView) view.findViewById(R.id.add_iv);
        add_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add button opens SceneActivity with no scene extra, unlike the long press in
                // onItemLongClick.
                startActivity(new Intent(context, SceneActivity.class));
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshList();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshList();
        // Drops any earlier registration before registering again.
        BroadcastUtil.unregisterBroadcast(rfReceiver, context);
        BroadcastUtil.recBroadcast(rfReceiver, context, RF);
    }

    /**
     * 接收更新数据广播
     */
    private BroadcastReceiver rfReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshList();
        }
    };


    public void showMe() {
        refreshList();
    }

    /**
     * 点击场景，发送执行场景广播
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A result of -1 from checkNet is treated as no connection, and only a toast is shown.
        if (NetUtil.checkNet(context) == -1) {
            ToastUtil.show(context, R.string.net_not_connect, Toast.LENGTH_LONG);
        } else {
            VibratorUtil.setVirbrator(context);
            // The Scene comes from the row view's tag under R.id.tag_scene, not from the position
            // argument.
            Scene scene = (Scene) view.getTag(R.id.tag_scene);
            Intent intent = new Intent("control");
            intent.putExtra("sceneIndex", scene.getSceneIndex());
            // The "toast" flag is sent as true along with the scene index in the "control"
            // broadcast.
            intent.putExtra("toast", true);
            BroadcastUtil.sendBroadcast(getActivity(), intent);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Scene scene = (Scene) view.getTag(R.id.tag_scene);
        Intent intent = new Intent(getActivity(), SceneActivity.class);
        intent.putExtra("scene", scene);
        startActivity(intent);
        // Returning true consumes the long press so onItemClick does not also run the scene.
        return true;
    }


    /**
     * Reads every scene off the main thread and applies the result in onPostExecute; it does
     * nothing if the view was never inflated.
     */
    private void refreshList() {
        new AsyncTask<Void, Void, List<Scene>>() {
            @Override
            protected List<Scene> doInBackground(Void... params) {
                SceneDao sceneDao = new SceneDao(context);
                return sceneDao.selAllScene();
            }

            protected void onPostExecute(List<Scene> result) {
                if (view != null) {
                    if (sceneAdapter == null) {
                        ListView sceneList_lv = (ListView) view.findViewById(R.id.sceneList_lv);
                        sceneList_lv.setOnItemClickListener(SceneFragment.this);
                        sceneList_lv.setOnItemLongClickListener(SceneFragment.this);
                        Activity activity = getActivity();
                        if (activity != null) {
                            // If the activity is gone, sceneAdapter stays null, so the next
                            // refresh retries the full setup rather than calling setData.
                            sceneAdapter = new SceneAdapter(getActivity(), result);
                            sceneList_lv.setAdapter(sceneAdapter);
                        }
                    } else {
                        sceneAdapter.setData(result);
                    }
                }
            }
        }.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onResume; the progress dialog is also dismissed here.
        BroadcastUtil.unregisterBroadcast(rfReceiver, context);
        MyDialog.dismiss(progDialog);
    }
}
