// Stand-in for the GravityEngine attribution SDK's initialize callback.
package cn.gravity.android;

import org.json.JSONObject;

public interface InitializeCallback {
    void onFailed(String error, JSONObject extend);

    void onSuccess(JSONObject autoTrackParams, JSONObject extend);
}
