/*
 * Runs a slider puzzle screen: it calls UxUtil.getSliderGenerate on first resume and takes the
 * puzzle images and a time limit from the MSG_REFER_SLIDE_SUCC message in doMsg. The user drags a
 * seek bar that moves the puzzle piece across the background, and each drag records the piece's x
 * positions with start and end times. On release, a drag longer than sliderTime seconds gets a
 * fresh puzzle, and any other drag sends its trail for verification. Verification results return
 * as MsgController messages handled in doMsg, which shows pass or fail and then finishes, requests
 * a new puzzle, or, for business type 3, checks a returned ticket.
 */
package com.gallerel.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gallerel.common.MsgController;
import com.gallerel.entity.ErrorInfo;
import com.gallerel.notifier.MsgInterface;
import com.gallerel.notifier.Notifier;
import com.gallerel.open.Extend;
import com.gallerel.util.LogUtil;
import com.gallerel.util.ResUtil;
import com.gallerel.util.ToastUtil;
import com.gallerel.util.UxUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 填充滑块ui
 */
public class SlideActivity extends UxBaseActivity implements View.OnClickListener, MsgInterface {
    /**
     * Id from the latest refresh response, passed back with the verification call.
     */
    public String sliderId = "";

    /**
     * Read from the launching Intent and passed to every puzzle request and to both server calls.
     */
    public String principal;
    /**
     * Defaults to 1 when absent; types 2 and 3 pick different report codes, and type 3 also reads
     * extra Intent values and adds the ticket step.
     */
    public int businessType;
    /**
     * Drag time limit in seconds, set from each refresh response; it is 0 until the first response
     * arrives, so until then any drag of 1 ms or more counts as too slow.
     */
    public int sliderTime = 0;

    public TextView midText;
    //滑块
    public ImageView sliderPiece;
    //背景图片
    public ImageView backgroundImage;
    //刷新
    public ImageView referButton;
    //滑动条
    public MySeekBar seekBar;
    //轨迹
    public ArrayList tracks;
    //加载ui
    public LinearLayout loadingView;
    //开始时间和结束时间
    public long startTime, endTime;


    //轨迹滑动验证 刷新字样控制
    public TextView referFailText;
    //轨迹滑动验证 结果提示字样
    public TextView resultTips;
    //轨迹滑动验证 通过
    public RelativeLayout resultOk;
    //轨迹滑动验证 失败
    public RelativeLayout resultFail;


    /**
     * Track drawable for the normal state; resetView restores it after a success has swapped in
     * successProgress.
     */
    public Drawable trackBackground;

    public Drawable successProgress;

    /**
     * Normal thumb, likewise restored by resetView after a success has swapped in successThumb.
     */
    public Drawable thumb;

    public Drawable successThumb;
    /**
     * Every recorded track point uses this as its y, since the piece is only ever moved with setX.
     */
    public static final int ZERO = 0;
    /**
     * Main-looper handler for the delayed finish and regenerate tasks; onDestroy removes them so
     * none run after the screen is gone.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Cleared on the first onResume, so the opening puzzle is requested once and not on every
     * return to the screen.
     */
    public boolean needGenerate = true;

    /**
     * The background width is captured once from the first layout and then reused; the height is
     * recomputed for each image to keep its aspect ratio.
     */
    public int backgroundWidth = 0, backgroundHeight = 0;
    /**
     * Filled only for business type 3 and used by verifyTicket; an empty apiName makes
     * verifyTicket return without sending a request.
     */
    public String apiName = "";
    public String deviceId = "";

    /**
     * Reads the launch extras, binds views and drawables, and installs the drag listener, then
     * leaves the bar disabled until a puzzle arrives and updateView enables it.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Holds the integer x positions of the current drag: one per progress change, plus the
        // release position.
        tracks = new ArrayList();
        Intent intent = getIntent();
        principal = intent.getStringExtra("princpal");
        businessType = intent.getIntExtra("bussinessType", 1);
        if (businessType == 3) { //业务类型3时，带上apiName 与 deviceId参数
            apiName = intent.getStringExtra("ApiName");
            deviceId = intent.getStringExtra("DeviceId");
        }

        setContentView(ResUtil.getLayout("gallerel_slide_layout"));
        ImageView back = this.findViewById(ResUtil.getId("gallerel_back"));
        // isCanBack comes from the base activity; when it is false, the back arrow is hidden but
        // keeps its space in the layout.
        if (!isCanBack) {
            back.setVisibility(View.INVISIBLE);
        }
        trackBackground = getResources().getDrawable(ResUtil.getDrawable("gallerel_slider_bg"));
        successProgress = getResources().getDrawable(ResUtil.getDrawable("gallerel_slider_bg2"));
        thumb = getResources().getDrawable(ResUtil.getDrawable("gallerel_slide"));
        successThumb = getResources().getDrawable(ResUtil.getDrawable("gallerel_slide2"));

        // Type 3 hides the logo tip and every other type hides the logo, so exactly one of the two
        // remains.
        if (businessType == 3) {
            this.findViewById(ResUtil.getId("gallerel_logo_tip")).setVisibility(View.GONE);
        } else {
            this.findViewById(ResUtil.getId("gallerel_logo")).setVisibility(View.GONE);
        }


        // Report code for opening the screen: type 2 uses one code and every other type uses the
        // other.
        String codeContent = businessType == 2 ? "1342" : "1364";
        Extend.getInstance().callFunction("commom", "reportCollection4Succ", codeContent);
        //loading
        loadingView = findViewById(ResUtil.getId("gallerel_loading"));

        seekBar = findViewById(ResUtil.getId("gallerel_seekbar"));
        midText = findViewById(ResUtil.getId("gallerel_slide_mid_txt"));
        resultTips = findViewById(ResUtil.getId("gallerel_result_tips"));
        backgroundImage = findViewById(ResUtil.getId("gallerel_slide_bg"));
        referFailText = (TextView) findViewById(ResUtil.getId("gallerel_slide_v_refer_fail"));
        referFailText.setVisibility(View.GONE);
        sliderPiece = findViewById(ResUtil.getId("gallerel_slide_k"));

        resultOk = findViewById(ResUtil.getId("gallerel_result_ok"));
        resultFail = findViewById(ResUtil.getId("gallerel_result_fail"));
        referButton = findViewById(ResUtil.getId("gallerel_refer"));

        // Starts the piece at the left edge so that its x matches progress 0.
        sliderPiece.setX(0);

        seekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        // Each drag restarts the timer and the trail, so points from earlier drags
                        // or resets never reach the next submission.
                        startTime = System.currentTimeMillis();
                        tracks.clear();
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {
                        // The hint text shows only while the bar sits at 0.
                        if (progress > 0) {
                            midText.setVisibility(View.INVISIBLE);
                        } else {
                            midText.setVisibility(View.VISIBLE);
                        }
                        // Maps progress, treated as a percentage, onto the piece's free travel,
                        // with integer division before the result becomes a float. For example, a
                        // 600 px bar and a 100 px piece give 500, and progress 37 gives 18500 /
                        // 100 = 185.
                        int x = seekBar.getWidth() - sliderPiece.getWidth();
                        float newX = x * progress / 100;
                        sliderPiece.setX(newX);

                        // A point is appended whether or not the change came from the user, so
                        // programmatic setProgress calls also add points until the next touch
                        // clears them.
                        tracks.add((int) newX);
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // 松手之后的操作


                        endTime = System.currentTimeMillis();
                        // The release position is always appended as the final point, even when it
                        // equals the last progress point.
                        int position = (int) sliderPiece.getX();
                        tracks.add(position);

                        // 校验时长
                        if ((endTime - startTime) > (sliderTime * 1000)) {
                            // The drag ran longer than sliderTime seconds; for example, a limit of
                            // 5 allows 5000 ms, so a 5200 ms drag lands here. The screen warns,
                            // resets, hides the images and requests a fresh puzzle instead of
                            // verifying.
                            ToastUtil.showRes("gallerel_slide_time_limit", ToastUtil.TYPE_WARN);
                            resetView();
                            showLoading();
                            sliderPiece.setVisibility(View.GONE);
                            backgroundImage.setVisibility(View.GONE);
                            UxUtil.getSliderGenerate(SlideActivity.this, principal, businessType);
                            return;
                        }

                        // Locks the bar and the refresh button so that no drag or refresh overlaps
                        // the pending verification; the next puzzle's updateView unlocks them.
                        seekBar.setEnabled(false);
                        referButton.setClickable(false);
                        try {
                            JSONObject params = new JSONObject();
                            // These are the on-screen view sizes in pixels, not the bitmap sizes.
                            params.put("backgroundImageWidth", backgroundImage.getWidth());
                            params.put("backgroundImageHeight", backgroundImage.getHeight());
                            params.put("sliderImageWidth", sliderPiece.getWidth());
                            params.put("sliderImageHeight", sliderPiece.getHeight());
                            // Times are formatted in the device's default time zone at second
                            // precision, while the millisecond fields stay for the pass message.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String sDate = sdf.format(new Date(startTime));
                            String eDate = sdf.format(new Date(endTime));
                            params.put("startTime", sDate);
                            params.put("endTime", eDate);
                            JSONArray jsonArray = new JSONArray();
                            // Each point becomes an object holding the fixed y and the recorded x,
                            // kept in drag order.
                            for (int i = 0; i < tracks.size(); i++) {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("y", ZERO);
                                jsonObject.put("x", tracks.get(i));
                                jsonArray.put(jsonObject);
                            }
                            params.put("tracks", jsonArray);
                            try {
                                // The call is sent only when UxUtil.checkSendModelEnabled allows
                                // this call name; the stamp set here is cleared again in both
                                // callbacks.
                                if (UxUtil.checkSendModelEnabled("verifySliderGenerate")) {
                                    UxUtil.setSendModelTime("verifySliderGenerate");
                                    Extend.getInstance().callFunction("commom", "verifySliderGenerate", sliderId, principal, businessType, params, new Notifier() {
                                        @Override
                                        public void onFailed(ErrorInfo error) {
                                            // Both outcomes are forwarded as MsgController
                                            // messages and handled in doMsg.
                                            UIUtil.removeLoading();
                                            UxUtil.clearSendModelTime("verifySliderGenerate");
                                            MsgController.sendMsg(MsgController.MSG_VERIFY_SLIDE_FAIL, error);
                                        }

                                        @Override
                                        public void onSuccess(String jsonResult) {
                                            UIUtil.removeLoading();
                                            UxUtil.clearSendModelTime("verifySliderGenerate");
                                            MsgController.sendMsg(MsgController.MSG_VERIFY_SLIDE_SUCC, jsonResult);
                                        }
                                    });
                                }
                            } catch (Throwable t) {
                                // A failure thrown by the call itself is only logged.
                                LogUtil.errorDB(TAG, t);
                            }
                        } catch (Throwable t) {
                            // Failures while building the JSON are logged the same way.
                            LogUtil.errorDB(TAG, t);
                        }
                    }
                });

        // resetView enables the bar, so it is disabled again straight after; the first puzzle's
        // updateView enables it.
        resetView();
        seekBar.setEnabled(false);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Returns the bar, the piece and the result panels to the start state; it is called before
     * each puzzle is shown and after a too-slow drag.
     */
    public final void resetView() {
        seekBar.setThumb(thumb); // 滑块位置改两个地方
        seekBar.setProgressDrawable(trackBackground);
        referButton.setClickable(true);
        seekBar.setEnabled(true);
        seekBar.setProgress(0);
        midText.setVisibility(View.VISIBLE);
        resultOk.setVisibility(View.GONE);
        resultFail.setVisibility(View.GONE);
        sliderPiece.setX(0);

    }

    /**
     * Shows the stored puzzle: it resets the bar, sizes the background from its image, then sizes
     * the piece from the new background height, so the two blocks must run in this order.
     */
    public final void updateView() {
        LogUtil.i(TAG, "updateView");
        resetView();
        //背景图
        try {
            // The first measured width is kept for all later puzzles, and the layout width below
            // is set to this same value.
            if (backgroundWidth == 0) {
                backgroundWidth = backgroundImage.getWidth();
                backgroundHeight = backgroundImage.getHeight();
            }
            backgroundImage.setVisibility(View.VISIBLE);

            // Reads back the Base64 text that doMsg stored through setSlideBG.
            String base64Str = (String) Extend.getInstance().callFunction("data", "getSlideBG");

            byte[] sliderData = Base64.decode(base64Str, Base64.DEFAULT);
            Bitmap sliderBitmap = BitmapFactory.decodeByteArray(sliderData, 0, sliderData.length);
            LogUtil.i(TAG, "slide bg w:" + sliderBitmap.getWidth());
            LogUtil.i(TAG, "slide bg h:" + sliderBitmap.getHeight());
            backgroundImage.setImageBitmap(sliderBitmap);
            ViewGroup.LayoutParams layoutParams = backgroundImage.getLayoutParams();
            layoutParams.width = backgroundWidth;
            // The height follows the image's aspect ratio; for example, width 600 and a 310 x 155
            // image give 600 * 155 / 310 = 300.
            layoutParams.height = layoutParams.width * sliderBitmap.getHeight() / sliderBitmap.getWidth();
            LogUtil.i(TAG, "slide bg layoutParams w:" + layoutParams.width);
            // Saved so that the piece block below can match this height.
            backgroundHeight = layoutParams.height;
            LogUtil.i(TAG, "slide bg layoutParams h:" + layoutParams.height);
            backgroundImage.setLayoutParams(layoutParams);
        } catch (Throwable t) {
            LogUtil.errorDB(TAG, t);
        }
        //滑块图
        try {
            // A separate try, so a bad background image still lets the piece load, using the
            // previous backgroundHeight.
            sliderPiece.setVisibility(View.VISIBLE);
            String base64Str = (String) Extend.getInstance().callFunction("data", "getSlideHK");

            byte[] sliderData = Base64.decode(base64Str, Base64.DEFAULT);
            Bitmap sliderBitmap = BitmapFactory.decodeByteArray(sliderData, 0, sliderData.length);
            LogUtil.i(TAG, "slide k w:" + sliderBitmap.getWidth());
            LogUtil.i(TAG, "slide k h:" + sliderBitmap.getHeight());
            sliderPiece.setImageBitmap(sliderBitmap);
            ViewGroup.LayoutParams layoutParams = sliderPiece.getLayoutParams();
            layoutParams.height = backgroundHeight;
            // The width follows the piece image's aspect ratio with integer truncation; for
            // example, height 300 and a 50 x 155 image give 15000 / 155 = 96.
            layoutParams.width = (layoutParams.height * sliderBitmap.getWidth()) / sliderBitmap.getHeight();
            LogUtil.i(TAG, "slide k layoutParams w:" + layoutParams.width);
            LogUtil.i(TAG, "slide k layoutParams h:" + layoutParams.height);
            // These sizes are read before the setLayoutParams call below takes effect.
            LogUtil.i(TAG, "slide k  getWidth:" + sliderPiece.getWidth());
            LogUtil.i(TAG, "slide k getHeight h:" + sliderPiece.getHeight());
            sliderPiece.setLayoutParams(layoutParams);
        } catch (Throwable t) {
            LogUtil.errorDB(TAG, t);
        }

    }

    /**
     * These two methods toggle only the inline loading panel; the loading dialog is handled
     * through UIUtil.
     */
    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending tasks so that none of them finishes, regenerates or resets this destroyed
        // activity.
        handler.removeCallbacks(resetRunnable);
        handler.removeCallbacks(finishRunnable);
        handler.removeCallbacks(generateRunnable);
    }


    @Override
    public final void onResume() {
        super.onResume();
        if (needGenerate) {
            needGenerate = false;
            UxUtil.getSliderGenerate(this, principal, businessType);
        }
    }

    /**
     * Handles the refresh and verification results sent through MsgController.
     */
    @Override
    public void doMsg(int msgType, Object msgContent) {
        //成功获取滑动验证图片
        if (msgType == MsgController.MSG_REFER_SLIDE_SUCC) {
            hideLoading();
            referFailText.setVisibility(View.GONE);
            try {
                LogUtil.i(TAG, "MSG_REFER_SLIDE_SUCC");
                String result = (String) msgContent;
                JSONObject mJsonObject = new JSONObject(result);
                // Missing keys yield an empty id, empty image strings and a sliderTime of 0.
                sliderId = mJsonObject.optString("id");
                // The local String backgroundImage shadows the ImageView field until the end of
                // this try block.
                String backgroundImage = mJsonObject.optString("backgroundImage");
                String sliderImage = mJsonObject.optString("sliderImage");
                sliderTime = mJsonObject.optInt("sliderTime");
                // Keeps the second comma-separated part, so "x,y" gives "y"; a string with no
                // comma fails on the index, and the catch below logs it.
                String centerStr = sliderImage.split(",")[1];
                String bgStr = backgroundImage.split(",")[1];

                // Both images are stored first because updateView reads them back through
                // getSlideBG and getSlideHK.
                Extend.getInstance().callFunction("data", "setSlideBG", bgStr);

                Extend.getInstance().callFunction("data", "setSlideHK", centerStr);

                updateView();
            } catch (Throwable t) {
                LogUtil.errorDB(TAG, t);
            }
        }

        //滑动验证图片失败，刷新
        if (msgType == MsgController.MSG_REFER_SLIDE_FAIL) {
            // The refresh failed, so the failure text is shown and both images are hidden.
            hideLoading();
            referFailText.setVisibility(View.VISIBLE);
            seekBar.setEnabled(false);
            sliderPiece.setVisibility(View.GONE);
            backgroundImage.setVisibility(View.GONE);
            resetView();
        }

        //验证成功
        if (msgType == MsgController.MSG_VERIFY_SLIDE_SUCC) {
            // Converted to seconds for the format string; for example, 2350 ms gives 2.35.
            long costTime = endTime - startTime;
            double value = costTime / 1000.0;
            String tips = String.format(ResUtil.getString("gallerel_slide_v_ok"), value);
            seekBar.setThumb(successThumb);//滑块位置改两个地方
            seekBar.setProgressDrawable(successProgress);

            resultTips.setText(tips);
            resultOk.setVisibility(View.VISIBLE);
            seekBar.setEnabled(false);
            referButton.setClickable(false);
            // RESULT_OK is set for the caller even before the type 3 ticket step has run.
            setResult(RESULT_OK);
            // Type 3 must still pass the ticket check before the screen closes, while other types
            // close after 1.5 s.
            if (businessType == 3) {
                String ticketJson = (String) msgContent;
                try {
                    JSONObject jsonObject = new JSONObject(ticketJson);
                    // A missing ticket becomes an empty string and is passed on as it is.
                    String ticket = jsonObject.optString("ticket", "");
                    verifyTicket(ticket);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            } else {
                handler.postDelayed(finishRunnable, 1500);
            }

            // Report code for a pass, chosen by type as on opening.
            String codeContent = businessType == 2 ? "1344" : "1366";
            Extend.getInstance().callFunction("commom", "reportCollection4Succ", codeContent);

        }

        //验证失败
        if (msgType == MsgController.MSG_VERIFY_SLIDE_FAIL) {
            ErrorInfo error = (ErrorInfo) msgContent;
            // The bar and the refresh button stay locked while the failure shows; the new puzzle
            // requested 1 s later unlocks them through updateView.
            seekBar.setEnabled(false);
            referButton.setClickable(false);
            resultFail.setVisibility(View.VISIBLE);

            String codeContent = businessType == 2 ? "1343" : "1365";
            Extend.getInstance().callFunction("commom", "reportCollection4Succ", codeContent);
            handler.postDelayed(generateRunnable, 1000);
        }
    }

    public final Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            resetView();
        }
    };
    /**
     * Requests a new puzzle; it is posted after a failed verification or a rejected ticket.
     */
    public final Runnable generateRunnable = new Runnable() {
        @Override
        public void run() {
            UxUtil.getSliderGenerate(SlideActivity.this, principal, businessType);
        }
    };
    /**
     * Posted 1.5 s after a pass for types other than 3.
     */
    public final Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    /**
     * For type 3, closing here counts as a failed verification and is reported as a false
     * MSG_VERIFYCATION_RESULT.
     */
    @Override
    public final void handleBack() {
        finish();
        if (businessType == 3) {
            MsgController.sendMsg(MsgController.MSG_VERIFYCATION_RESULT, false);
        }
    }


    @Override
    public void onClick(View v) {
        // The ids are looked up through ResUtil at run time, so they are compared with if-else.
        if (v.getId() == ResUtil.getId("gallerel_back")) {
            handleBack();
        } else if (v.getId() == ResUtil.getId("gallerel_refer")) {
            // Follows the same steps as the too-slow path: show the panel, hide the images and
            // request a puzzle.
            showLoading();
            sliderPiece.setVisibility(View.GONE);
            backgroundImage.setVisibility(View.GONE);
            UxUtil.getSliderGenerate(SlideActivity.this, principal, businessType);
        }

    }

    /**
     * 滑块验证后，根据apiName 与 deviceId向后台验证票据
     */
    public final void verifyTicket(String ticket) {
        // Returns silently for other types or an empty apiName, with the pass already shown.
        if (businessType != 3) return;
        if (TextUtils.isEmpty(apiName)) return;
        UIUtil.showLoading();
        LogUtil.i(TAG, "滑块票据：" + ticket);
        Extend.getInstance().callFunction("commom", "requestSecureVerifyChallenge", principal, apiName, ticket, deviceId, new Notifier() {
            @Override
            public void onFailed(ErrorInfo error) {
                // The ticket was rejected, so a new puzzle is requested 1 s later and
                // ShowTokenInvalid receives the error.
                UIUtil.removeLoading();
                SlideActivity.this.handler.postDelayed(generateRunnable, 1000);
                Extend.getInstance().callFunction("commom", "ShowTokenInvalid", SlideActivity.this, error, true);
            }

            @Override
            public void onSuccess(String jsonResult) {
                UIUtil.removeLoading();
                LogUtil.i(TAG, "验证成功");
                // The ticket was accepted, so the screen closes and reports true.
                finish();
                MsgController.sendMsg(MsgController.MSG_VERIFYCATION_RESULT, true);
            }
        });
    }

}
