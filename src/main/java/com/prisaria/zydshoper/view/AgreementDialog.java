/*
 * Builds a dialog that cannot be cancelled, with a title, a body whose QMUITouchableSpan links
 * respond to taps and show a pressed color, and two buttons. Each button click dismisses the
 * dialog first and then passes the same view to the listener given through setOnClickListener, so
 * the caller tells the buttons apart by id. The nested movement method remembers which span is
 * pressed from the down event to the up or cancel event, and clears the text selection afterwards.
 */
package com.prisaria.zydshoper.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Selection;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.prisaria.zydshoper.R;

/**
 * 服务协议和隐私政策弹窗：标题、可点击链接的正文、同意/不同意两个按钮。
 * 点任一按钮先关闭弹窗，再把按钮交给setOnClickListener设置的监听。
 */
public class AgreementDialog extends Dialog implements View.OnClickListener {

    private TextView tv_dialog_ok;
    private TextView tv_dialog_no;
    private View.OnClickListener mOnClickListener;

    /**
     * @param content 正文，其中的QMUITouchableSpan可点击
     * @param tip     正文后追加的文字，可为null
     * @param title   标题
     */
    public AgreementDialog(Context context, CharSequence content, CharSequence tip, String title) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_agreement);
        // 必须选择同意或不同意
        setCancelable(false);

        TextView tv_dialog_title = (TextView) findViewById(R.id.tv_dialog_title);
        TextView tv_dialog_content = (TextView) findViewById(R.id.tv_dialog_content);
        tv_dialog_ok = (TextView) findViewById(R.id.tv_dialog_ok);
        tv_dialog_no = (TextView) findViewById(R.id.tv_dialog_no);

        tv_dialog_title.setText(title);
        // Copying content into a SpannableStringBuilder keeps its spans, and appending the tip
        // after a newline leaves those spans where they were.
        SpannableStringBuilder text = new SpannableStringBuilder(content);
        if (tip != null) {
            text.append("\n").append(tip);
        }
        tv_dialog_content.setText(text);
        // Without a movement method the spans would get no taps; the transparent highlight hides
        // the selection that LinkMovementMethod puts on the tapped link.
        tv_dialog_content.setMovementMethod(new TouchableSpanMovementMethod());
        tv_dialog_content.setHighlightColor(Color.TRANSPARENT);

        tv_dialog_ok.setOnClickListener(this);
        tv_dialog_no.setOnClickListener(this);

        // The width is 85% of the screen width, e.g. (int)(1080 * 0.85) = 918 px, and the height
        // follows the content.
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85);
        getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 设置按钮文字
     */
    public AgreementDialog setBtName(String okName, String noName) {
        tv_dialog_ok.setText(okName);
        tv_dialog_no.setText(noName);
        return this;
    }

    /**
     * 按钮的点击监听，v.getId()为R.id.tv_dialog_ok或R.id.tv_dialog_no
     */
    public AgreementDialog setOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // The dialog is already closed when the listener runs; with no listener set, a click only
        // closes it.
        dismiss();
        if (mOnClickListener != null) {
            mOnClickListener.onClick(v);
        }
    }

    /**
     * 链接点击，并在按下时让QMUITouchableSpan显示按下的颜色
     */
    private static class TouchableSpanMovementMethod extends LinkMovementMethod {
        private QMUITouchableSpan mPressedSpan;

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                // Turns the touch point into coordinates in the text layout by removing the
                // padding and adding the scroll, then finds the character offset under it.
                int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
                int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
                Layout layout = widget.getLayout();
                int off = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
                // When spans overlap at that offset, only the first one is marked pressed.
                QMUITouchableSpan[] spans = buffer.getSpans(off, off, QMUITouchableSpan.class);
                if (spans.length > 0) {
                    // 随后super选中链接文字，文字随之重绘
                    mPressedSpan = spans[0];
                    mPressedSpan.setPressed(true);
                }
            } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                    && mPressedSpan != null) {
                // The pressed state is cleared before super handles the up event, so the span's
                // click runs with the span already back to its normal colors.
                mPressedSpan.setPressed(false);
                mPressedSpan = null;
                boolean handled = super.onTouchEvent(widget, buffer, event);
                // 取消选中，让文字按普通颜色重绘
                Selection.removeSelection(buffer);
                return handled;
            }
            // Moves, and any up or cancel with no span pressed, go straight to LinkMovementMethod.
            return super.onTouchEvent(widget, buffer, event);
        }
    }
}
