/*
 * Builds the list of payment component codes that the installed plugins can handle. It also runs
 * two payment requests: creating an order and fetching the available payment methods. Both
 * requests post to the same pay URL and are told apart by the UrlConsts key given to HttpNotifier.
 * Each request sends itself again through a VerficationNotifier once verification succeeds.
 * Results go back through the caller's PayNotifier; a new order is also recorded in UXActionMgr
 * and reported to DataCollection before the caller hears of it.
 */
package com.gallerel.pay;

import com.gallerel.common.ArgumentsUtil;
import com.gallerel.common.DataCollection;
import com.gallerel.common.UrlConsts;
import com.gallerel.core.UXActionMgr;
import com.gallerel.entity.ErrorInfo;
import com.gallerel.net.HttpHelper;
import com.gallerel.net.HttpNotifier;
import com.gallerel.net.VerficationNotifier;
import com.gallerel.notifier.PayNotifier;
import com.gallerel.plugin.PluginMgr;
import com.gallerel.util.LogUtil;

import java.math.BigDecimal;

import org.json.JSONObject;

/**
 * 计费相关接口
 */
public class UXPay {
    private static volatile UXPay instance = null;
    private static final String TAG = "UXPay";
    /**
     * Cached comma-joined result of getComponentTypeCodes; null until the first call builds it.
     */
    static String componentTypeCodes = null;

    public static UXPay getInstance() {
        if (instance == null) {
            synchronized (UXPay.class) {
                if (instance == null) {
                    instance = new UXPay();
                }
            }
        }
        return instance;
    }

    /**
     * 获取组件id
     */
    public static String getComponentTypeCodes() {
        // Once built, the cached string is returned as is, so plugins that become supported after
        // the first call are not reflected.
        if (componentTypeCodes != null) {
            return componentTypeCodes;
        }
        StringBuilder sb = new StringBuilder();
        // Each supported plugin appends its code and a trailing comma; the unionpay and qmfpay
        // plugin keys are reported under codes that differ from their keys.
        if (PluginMgr.getInstance().isSupport("alipay")) {
            sb.append("alipay");
            sb.append(",");
        }
        if (PluginMgr.getInstance().isSupport("wechat")) {
            // WeChat is listed only when its plugin also reports pay support through isSupportPay,
            // which is called reflectively.
            boolean status = (Boolean) PluginMgr.getInstance().callFunction("wechat", "isSupportPay");
            if (status) {
                sb.append("wechat");
                sb.append(",");
            }
        }

        if (PluginMgr.getInstance().isSupport("unionpay")) {
            sb.append("Yunshanfupay");
            sb.append(",");
        }

        if (PluginMgr.getInstance().isSupport("qmfpay")) {
            sb.append("Chinaumspay");
            sb.append(",");
        }

        if (PluginMgr.getInstance().isSupport("jdpay")) {
            sb.append("jdpay");
            sb.append(",");
        }

        // Drops the final trailing comma: with only alipay and jdpay present, "alipay,jdpay,"
        // becomes "alipay,jdpay". With none present the empty string is built and cached.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        componentTypeCodes = sb.toString();
        return componentTypeCodes;
    }

    //---------------------------------------------------------------------------------pay-----------------------------------------------------------------------------------------
    public static void doPay(final PayNotifier payNotifier) {
        final String url = UrlConsts.getPayUrl();
        final String args = ArgumentsUtil.getPayStr(payNotifier.uOrderInfo);
        // If the server asks for verification and it succeeds, the whole order request is sent
        // again with the same notifier.
        VerficationNotifier verficationNotifier = new VerficationNotifier() {
            @Override
            public void onSuccess() {
                doPay(payNotifier);
            }
        };
        HttpHelper.post(url, args, new HttpNotifier(UrlConsts.pay_order_create, verficationNotifier) {
            @Override
            public void doSuccessData(JSONObject msg) {
                JSONObject data = msg.optJSONObject("data");
                LogUtil.i(TAG, "下单成功");
                String uxorderNo = data.optString("orderNo");
                LogUtil.i(TAG, "addOrder");
                double paymentAmount = data.optDouble("paymentAmount");
                // The server order number is stored with the caller's order info, route and actual
                // payment amount before the caller is notified.
                UXActionMgr.getInstance().addOrder(uxorderNo, payNotifier.uOrderInfo, data.optInt("route"), paymentAmount);
                String goodId = payNotifier.uOrderInfo.goodsId;
                String goodsName = payNotifier.uOrderInfo.goodsName;
                String cpOrderNo = payNotifier.uOrderInfo.outOrderNo;
                BigDecimal amount = payNotifier.uOrderInfo.amount;
                // Reports status 0 with both the requested amount and the server's payment amount;
                // the route is sent as its decimal string.
                DataCollection.getInstance().reportCollection3(uxorderNo, cpOrderNo, data.optInt("route") + "", amount, BigDecimal.valueOf(paymentAmount), 0,
                        goodId, goodsName, "");
                payNotifier.onSuccess(data);
            }

            @Override
            public void onFailed(ErrorInfo code) {
                LogUtil.e(TAG, "下单失败");
                {
                    String goodId = payNotifier.uOrderInfo.goodsId;
                    String goodName = payNotifier.uOrderInfo.goodsName;
                    String cpOrderNo = payNotifier.uOrderInfo.outOrderNo;
                    BigDecimal amount = payNotifier.uOrderInfo.amount;
                    // The failure report uses status 3, no server order number, no route and a
                    // zero payment amount, with the error code, message and sub-code packed as
                    // JSON in the extended field. The catch keeps a reporting error from skipping
                    // the failure callback below.
                    try {
                        JSONObject object = new JSONObject();
                        object.put("code", code.getCode());
                        object.put("error", code.getErrMsg());
                        object.put("subCode", code.getSubCode());

                        String ExtendedField = object.toString();
                        LogUtil.e(TAG, "ExtendedField: " + ExtendedField);
                        DataCollection.getInstance().reportCollection3("", cpOrderNo, "", amount, BigDecimal.valueOf(0), 3,
                                goodId, goodName, ExtendedField);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                payNotifier.onFailed(code);
            }
        });
    }

    /**
     * 获取支付渠道
     */
    public static void getPayWay(final PayNotifier payNotifier) {
        // The data object from the response goes to the caller unchanged; unlike doPay, nothing is
        // recorded or reported here.
        final String url = UrlConsts.getPayUrl();
        final String args = ArgumentsUtil.getPayWayStr(payNotifier.uOrderInfo);
        VerficationNotifier verficationNotifier = new VerficationNotifier() {
            @Override
            public void onSuccess() {
                getPayWay(payNotifier);
            }
        };
        HttpHelper.post(url, args, new HttpNotifier(UrlConsts.pay_methods, verficationNotifier) {
            @Override
            public void doSuccessData(JSONObject msg) {
                JSONObject data = msg.optJSONObject("data");
                payNotifier.onSuccess(data);
            }

            @Override
            public void onFailed(ErrorInfo code) {
                LogUtil.e(TAG, "获取支付列表失败");
                payNotifier.onFailed(code);
            }
        });
    }
}
