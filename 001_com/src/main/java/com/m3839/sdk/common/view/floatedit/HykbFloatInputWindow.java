/*
 * A bottom-anchored popup with its own text field that edits a separate target EditText and
 * mirrors every change into it. setTargetEdit links the target and copies its text, input type,
 * filters and key listener into the popup's field; show then asks for the keyboard and displays
 * the window. Each text change writes the trimmed field content to the target. The send button or
 * IME send action writes it once more and dismisses, and a touch above the popup hides the
 * keyboard and dismisses. The paste button appends only the ASCII letters and digits found in the
 * clipboard text.
 */
package com.m3839.sdk.common.view.floatedit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.m3839.sdk.common.util.ClipboardUtils;
import com.m3839.sdk.common.util.KeyBoardUtils;
import com.gallerel.lib.hykb.R;

@SuppressLint({"DefaultLocale", "InflateParams"})
public class HykbFloatInputWindow extends PopupWindow {
    
    private EditText inputEdit;
    private Button paste;
    private View contentView;
    private Context context;
    private EditText targetEdit;
    // Read once by the constructor; setOpenKeyboard only changes the stored flag.
    private boolean isOpenKeyboard = false;

    private boolean floatInputPasteEnable=true;

    public HykbFloatInputWindow(final Context context) {
        super();
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.hykb_widget_float_pop, null);
        setContentView(contentView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable is needed for the popup's EditText to take focus and receive soft-keyboard
        // input.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0xB0000000));
        initView();
        if (isOpenKeyboard) {
            openKeyboard();
        }

    }

    private void initView() {
        final Button send = (Button) contentView.findViewById(R.id.btn_send);
        paste = (Button) contentView.findViewById(R.id.btn_paste);
        inputEdit = (EditText) contentView.findViewById(R.id.edit_input);

        // Plain text by default; setTargetEdit later replaces the input type with the target's.
        // IME_FLAG_NO_EXTRACT_UI keeps the keyboard from opening a full-screen extract editor, so
        // this field stays visible.
        inputEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        inputEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        inputEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            // Runs on every edit, so the target always holds the trimmed text: typing "ab " leaves
            // "ab" in the target while the field still shows "ab ".
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                String s = inputEdit.getText().toString().trim();
                setTargetEditContent(s);

            }
        });
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles both the IME send action and a hardware Enter key. Blank input is
                // neither copied nor dismissed, but the event is still consumed by returning true.
                if (actionId == EditorInfo.IME_ACTION_SEND ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (!TextUtils.isEmpty(inputEdit.getText().toString().trim())) {
                        String s = inputEdit.getText().toString().trim();
                        setTargetEditContent(s);
                        dismiss();
                    }
                    return true;

                }
                return false;
            }
        });

        // Unlike the editor action, the send button always dismisses, and it clears the target
        // when the field is empty or blank.
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s;
                if (!TextUtils.isEmpty(inputEdit.getText().toString().trim())) {
                    s = inputEdit.getText().toString().trim();
                    setTargetEditContent(s);
                } else {
                    setTargetEditContent("");
                }
                KeyBoardUtils.hideInputKeyboard(context, inputEdit);
                dismiss();
            }
        });
        paste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = ClipboardUtils.paste(context);
                String rightText = getRightText(text);
                if (!TextUtils.isEmpty(rightText)) {
                    inputEdit.append(rightText);
                    inputEdit.setSelection(inputEdit.getText().length());
                }
            }
        });

        // Touch coordinates are relative to the popup, so a negative y means the touch landed
        // above it; returning true consumes that touch.
        setTouchInterceptor(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getY() < 0) {
                    KeyBoardUtils.hideInputKeyboard(context, inputEdit);
                    dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    private void setTargetEditContent(String s) {
        if (targetEdit != null) {
            targetEdit.setText(s);
        }
    }

    // Focus is requested at once, but showSoftInput runs 200 ms later, which gives the window time
    // to attach before the keyboard is requested. new Handler() binds to the calling thread's
    // Looper, so this must be called on a Looper thread such as the main thread. Any failure while
    // showing the keyboard is ignored.
    public void openKeyboard() {
        Handler handler = new Handler();
        if (inputEdit != null) {
            inputEdit.setFocusable(true);
            inputEdit.requestFocus();
        }
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    InputMethodManager m = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    m.showSoftInput(inputEdit, 0);
                } catch (Exception e) {
                }
            }
        }, 200);
    }

    // Callable at any time after construction, because initView has already looked up the paste
    // button.
    public void setFloatInputPasteEnable(boolean inputPasteEnable) {
        floatInputPasteEnable = inputPasteEnable;

        System.out.println("jdoe inputPasteEnable = " + floatInputPasteEnable);
        if (inputPasteEnable) {
            paste.setVisibility( View.VISIBLE);
        }else {
            paste.setVisibility( View.GONE);
        }
    }

    // targetEdit must not be null. Because the field is assigned first, the setText below fires
    // the watcher and at once writes the trimmed copy back into the target. Filters and key
    // listener are copied so the popup field accepts the same characters and length as the target.
    public void setTargetEdit(EditText targetEdit) {
        this.targetEdit = targetEdit;
        inputEdit.setText(this.targetEdit.getText());
        inputEdit.setSelection(this.targetEdit.length());
        inputEdit.setInputType(this.targetEdit.getInputType());
        inputEdit.setFilters(this.targetEdit.getFilters());
        inputEdit.setKeyListener(this.targetEdit.getKeyListener());
    }

    // openKeyboard is called before showAtLocation, so its delayed runnable executes after the
    // window is shown.
    public void show(View parent) {
        openKeyboard();
        showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private String getRightText(String s) {
        if (s.length() < 1) {
            return null;
        }
        char[] c = s.toCharArray();
        char[] target = new char[c.length];
        for (int j = 0, i = 0; i < c.length; i++) {

            if (c[i] >= '0' && c[i] <= '9') {
                target[j] = c[i];
                j++;
            } else if (c[i] >= 'A' && c[i] <= 'Z') {
                target[j] = c[i];
                j++;
            } else if (c[i] >= 'a' && c[i] <= 'z') {
                target[j] = c[i];
                j++;
            }
        }

        return String.valueOf(target).trim();
    }

    public boolean isOpenKeyboard() {
        return isOpenKeyboard;
    }

    public void setOpenKeyboard(boolean openKeyboard) {
        isOpenKeyboard = openKeyboard;
    }
}
