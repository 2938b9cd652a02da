/*
 * Base pay callback that holds the order and its role info; subclasses get a JSON result or an
 * ErrorInfo.
 */
package com.gallerel.notifier;

import com.gallerel.entity.ErrorInfo;
import com.gallerel.entity.UGameRoleInfo;
import com.gallerel.entity.UOrderInfo;

import org.json.JSONObject;

/**
 * 支付回调
 */

public abstract class PayNotifier {


    public final UOrderInfo uOrderInfo;

    public final UGameRoleInfo uGameRoleInfo;
    public PayNotifier(UOrderInfo uOrderInfo){
        this.uOrderInfo = uOrderInfo;
        // Read from the order once, so a null order throws here.
        this.uGameRoleInfo = this.uOrderInfo.gameRoleInfo;
    }

    public abstract void onSuccess(JSONObject object);

    public abstract void onFailed(ErrorInfo errorInfo);
}
