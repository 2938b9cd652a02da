/*
 * Static message bus that delivers integer-coded events on the main thread. sendMsg posts to a
 * Handler bound to the main looper. handleMessage passes each message first to every persistent
 * listener registered by key, then to the one-shot listeners registered for that code. That
 * one-shot list is removed before its listeners are called, so each of them runs for one message
 * only. Both registries are static maps shared across the process.
 */
package com.gallerel.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.gallerel.notifier.MsgInterface;
import com.gallerel.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MsgController {
	public static final int MSG_CLOSE_FAQ = 4;
	public static final int MSG_REFER_SLIDE_FAIL = 5;
	public static final int MSG_REFER_SLIDE_SUCC = 6;
	public static final int MSG_VERIFY_SLIDE_FAIL = 7;
	public static final int MSG_VERIFY_SLIDE_SUCC = 8;
	public static final int MSG_CLOSE_FPWD = 9;// 忘記密碼
	public static final int MSG_CLOSE_BIND_MOBILE = 10;// 绑定手机
	public static final int MSG_CLOSE_REALNAME = 11;// 实名认证

	public static final int MSG_UPDATE_BIND_MOBILE = 12;// 更新绑定手机
	public static final int MSG_UPDATE_BIND_MOBILE_CLOSED = 13;
	public static final int MSG_UPDATE_WORK_ORDER_STATUS = 14;// 更新“我的工单”状态
	public static final int MSG_SUBMIT_WORK_ORDER = 15;// 提交工单信息
	public static final int MSG_UPDATE_WEBVIEW = 16;// 刷新WEBVIEW

	public static final int MSG_VERIFYCATION_RESULT = 20;// 二次验证结果


	private static Map<Object, MsgInterface> msgs = new HashMap<Object, MsgInterface>();
	private static Map<Integer, List<MsgInterface>> msgOnces = new HashMap<Integer,  List<MsgInterface>>();

	/**
	 * The first listener registered under a key is kept; adding again with the same key does not
	 * replace it.
	 */
	public static void addHandle(Object key, MsgInterface CallBackInterface) {
		if (!msgs.containsKey(key)) {
			msgs.put(key, CallBackInterface);
		}
	}

	/**
	 * Duplicates are detected by identity, so the same listener object is queued at most once per
	 * code.
	 */
	public static void addOnceHandle(Integer what, MsgInterface msg) {
		if (msgOnces.containsKey(what)) {
			List<MsgInterface> msgList = msgOnces.get(what);
			boolean isExit = false;
			for (int i = 0; i < msgList.size(); i ++){
				if (msgList.get(i) == msg){
					isExit = true;
					break;
				}
			}
			if (!isExit){
				msgList.add(msg);
				msgOnces.put(what, msgList);
			}
		} else {
			List<MsgInterface> msgList = new ArrayList<>();
			msgList.add(msg);
			msgOnces.put(what, msgList);
		}
	}

	public static void removeHandle(Object key) {
		if (msgs.containsKey(key)) {
			msgs.remove(key);
		}
	}

	/**
	 * Removes every identical entry; a list left empty stays in the map and delivers nothing.
	 */
	public static void removeOnceHandle(Integer key ,MsgInterface msg) {
		if (msgOnces.containsKey(key)) {
			List<MsgInterface> list = msgOnces.get(key);
			Iterator iterator = list.iterator();
			while (iterator.hasNext()) {
				if (msg == iterator.next()){
					iterator.remove();
				}
			}
		}
	}
	public static void removeOnceHandles(Integer key) {
		if (msgOnces.containsKey(key)) {
			msgOnces.remove(key);
		}
	}

	private static Handler mUiHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			Object obj = msg.obj;
			int what = msg.what;
			LogUtil.d("MsgController","hanedler: "+what);
			for (MsgInterface msgs : msgs.values()) {
				try {
					// Each persistent listener is wrapped separately, so one that throws does not
					// stop the rest.
					msgs.doMsg(what, obj);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}

			if (msgOnces.containsKey(what)) {
				// Because the list is taken out before the calls, a listener that re-registers
				// inside doMsg waits for the next message with that code.
				List<MsgInterface> msgList = msgOnces.remove(what);
				for (int i = 0; i < msgList.size(); i++){
					msgList.get(i).doMsg(what, obj);
				}
			}
		}
	};

	public static void sendMsg(int what, Object obj) {
		// Delivery is queued, so even on the main thread sendMsg returns before any listener runs.
		Message msg = mUiHandler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		mUiHandler.sendMessage(msg);
	}

	public static void sendMsg(int what) {
		sendMsg(what, null);
	}

}
