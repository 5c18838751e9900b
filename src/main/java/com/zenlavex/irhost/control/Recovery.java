/*
 * Restores gateways from a backup JSON string. The gateway list is parsed, and each gateway's
 * communication model is checked through CheckCommunicationModel. The stored gateways are replaced
 * only when every check reports a local (LAN) model. Three volatile counters, shared by the worker
 * thread and the listener callbacks, track the total, the checked and the local gateways. A remote
 * gateway is reported through onRemoteError and stops the restore, while errors and a missing
 * network go to onFailure; results that arrive before a listener is set are dropped.
 */
package com.zenlavex.irhost.control;

import android.content.Context;

import com.zenlavex.irhost.bo.Gateway;
import com.zenlavex.irhost.dao.GatewayDao;
import com.zenlavex.irhost.json.JsonTool;
import com.zenlavex.irhost.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Recovery {

    private final CheckCommunicationModel mCheckModel;
    private final CheckModelListener mCheckModelListener;

    private final Context mContext;
    private OnRecoveryListener mRecoveryListener;

    /**
     * Gateways parsed from the last backup, replaced as a whole by parseJson and read by
     * initGateway once all checks are done.
     */
    private List<Gateway> mGateways;

    /**
     * mCheckedModelCount counts each check that came back either local or remote, and
     * mLocalModelCount counts only the local ones; the restore starts when both equal
     * mCheckModelTotalCount.
     */
    private volatile int mLocalModelCount = 0;
    private volatile int mCheckModelTotalCount = 0;
    private volatile int mCheckedModelCount = 0;

    public Recovery(Context context) {
        mContext = context;
        mCheckModel = new CheckCommunicationModel(context);
        mCheckModelListener = new CheckModelListener();
    }

    /**
     * 恢复备份数据，在子线程中先清除之前的状态，然后解析恢复数据。
     *
     * @param json 待还原的信息
     */
    public void recovery(final String json) {
        // Runs on its own thread, so the method returns at once and every result comes only
        // through the listener.
        new Thread() {
            public void run() {
                //清除之前的计数与网关数据
                mLocalModelCount = 0;
                mCheckedModelCount = 0;
                if (mGateways != null) {
                    mGateways.clear();
                }
                parseJson(json);
            }
        }.start();
    }

    private void parseJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (!jsonObject.isNull("gatewayList")) {
                JSONArray gatewayArray = jsonObject.getJSONArray("gatewayList");
                List<Gateway> gateways = JsonTool.parseGatewayJson(mContext, gatewayArray);
                // A gateway list that is present but empty or unreadable falls through to the -2
                // failure, the same as a missing gatewayList key or a JSONException.
                if (gateways != null && gateways.size() > 0) {
                    mGateways = gateways;
                    int count = gateways.size();
                    // The total is set before the first check is started, so a callback that
                    // returns quickly compares against this run's count.
                    mCheckModelTotalCount = count;
                    for (int i = 0; i < count; i++) {
                        String uid = gateways.get(i).getUid();
                        startCheckModel(uid);
                    }
                    // Returning here skips the failure callback; from now on the result comes from
                    // CheckModelListener.
                    return;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // No gateway could be read: -2, as JsonTool.parseJson gives for data it can't parse.
        callback(null, false, -2);
    }

    /**
     * The same listener object is registered for each uid, so every gateway reports into the
     * shared counters.
     */
    private void startCheckModel(String uid) {
        mCheckModel.setOnCheckCommunicationModelListener(uid,
                mCheckModelListener);
        mCheckModel.checkModel(uid);
    }

    /**
     * Runs on the thread started in onLocalModel once every gateway has checked local, and ends
     * with callback(null, true, 0), which maps to onSuccess.
     */
    private void initGateway() {
        GatewayDao gatewayDao = new GatewayDao(mContext);
        int count = mGateways.size();
        ArrayList<String> uids = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            uids.add(mGateways.get(i).getUid());
        }
        //先将原有网关删除
        gatewayDao.delGateways(uids);
        //再将还原网关保存
        gatewayDao.insGateways(mGateways);
        modifyGateway();
        callback(null, true, 0);
    }

    private void modifyGateway() {
        int count = mGateways.size();
        for (int i = 0; i < count; i++) {
        }
    }

    private boolean isCheckModelFinish() {
        return mCheckedModelCount == mCheckModelTotalCount;
    }

    private boolean isAllLANModel() {
        return isCheckModelFinish() && mCheckModelTotalCount == mLocalModelCount;
    }

    /**
     * A non-empty remoteUid always leads to onRemoteError. Otherwise isLan true means onSuccess,
     * and false means onFailure(status), so status is ignored on success. Example: callback(null,
     * false, -3) gives onFailure(-3).
     */
    private void callback(String remoteUid, boolean isLan, int status) {
        if (mRecoveryListener != null) {
            if (StringUtil.isEmpty(remoteUid)) {
                if (isLan) {
                    mRecoveryListener.onSuccess();
                } else {
                    mRecoveryListener.onFailure(status);
                }
            } else {
                mRecoveryListener.onRemoteError(remoteUid);
            }
        }
    }

    public void setOnRecoveryListener(OnRecoveryListener recoveryListener) {
        this.mRecoveryListener = recoveryListener;
    }


    private class CheckModelListener implements CheckCommunicationModel.OnCheckCommunicationModelListener {

        @Override
        public void onNetworkNotConnect() {
            // -3 marks a network that is not connected, which keeps it apart from the -2 parse
            // failure.
            callback(null, false, -3);
        }

        @Override
        public void onLocalModel(String uid) {
            // Example: with 3 gateways all local, the third call brings both counts to 3 and the
            // restore starts. If one of them had been remote, the local count stays at 2 and the
            // restore never starts.
            mLocalModelCount++;
            mCheckedModelCount++;
            if (isCheckModelFinish() && isAllLANModel()) {
                // 所有网关均在局域网内，且轮询结束，可以开始恢复工作
                new Thread() {
                    public void run() {
                        initGateway();
                    }

                    ;
                }.start();
            }
        }

        @Override
        public void onRemoteModel(String uid) {
            // Counts the check as done but not local, so isAllLANModel stays false for this run,
            // and the remote uid is reported at once.
            mCheckedModelCount++;
            callback(uid, false, 0);
        }

        @Override
        public void onError(int status) {
            // Check errors pass their status straight through to onFailure, and the counters are
            // left unchanged.
            callback(null, false, status);
        }
    }

    public interface OnRecoveryListener {

        void onSuccess();

        void onRemoteError(String uid);

        void onFailure(int errorCode);
    }

}
