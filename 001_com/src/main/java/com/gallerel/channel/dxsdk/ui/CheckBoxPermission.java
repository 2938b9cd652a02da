/*
 * Shows an agreement checkbox next to a text link and keeps the checkbox in step with the
 * GALLEREL_AGREE_XIEYI boolean held in SPUtil storage. Inflation restores the stored value, every
 * toggle writes it back, and each change to checked also reports collection event 1310 through
 * Extend. Tapping the link opens the protocol screen for the activity that setActivity last
 * supplied, so setActivity should run before the link can be tapped.
 */
package com.gallerel.channel.dxsdk.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallerel.core.UXImpl;
import com.gallerel.open.Extend;
import com.gallerel.util.ResUtil;
import com.gallerel.util.SPUtil;

/**
 * Inflates gallerel_quanxian_item into itself. The checkbox and the GALLEREL_AGREE_XIEYI preference
 * mirror each other in both directions.
 */
public class CheckBoxPermission extends LinearLayout {

    CheckBox gallerel_checkread;
    /**
     * Null until setActivity is called; it is read only when the text link is clicked.
     */
    Activity activity;

    public CheckBoxPermission(Context context) {
        this(context,null);
    }

    public CheckBoxPermission(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CheckBoxPermission(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View.inflate(context, ResUtil.getLayout("gallerel_quanxian_item"),this);

        gallerel_checkread = findViewById(ResUtil.getId("gallerel_checkread"));

        SPUtil instance = SPUtil.getInstance(UXImpl.getInstance().getApplication());
        boolean aBoolean = instance.getBoolean("GALLEREL_AGREE_XIEYI",false);
        // The stored value is applied before the listener below is attached, so restoring it
        // neither rewrites the preference nor sends the report.
        gallerel_checkread.setChecked(aBoolean);

        //checkbox，接口存储一下
        gallerel_checkread.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPUtil instance = SPUtil.getInstance(UXImpl.getInstance().getApplication());
                instance.put("GALLEREL_AGREE_XIEYI",isChecked);
                // Unchecking only stores false; nothing is reported for it.
                if(isChecked) {
                    // 代表同意，上报
                    Extend.getInstance().callFunction("commom","reportCollection4Succ","1310");
                }
            }
        });
        TextView gallerel_yonghu = (TextView) findViewById(ResUtil.getId("gallerel_yonghu"));
        gallerel_yonghu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Extend.getInstance().showProtocolActivity(activity);
            }
        });
    }

    public void setChecked(boolean state) {
        // When the state actually changes, CompoundButton invokes the listener above, which stores
        // the value and, for true, sends the report; the put below stores it again, so the
        // preference is written even when the state was already equal.
        gallerel_checkread.setChecked(state);
        SPUtil instance = SPUtil.getInstance(UXImpl.getInstance().getApplication());
        instance.put("GALLEREL_AGREE_XIEYI", state);
    }

    public boolean isChecked() {
        return gallerel_checkread.isChecked();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
