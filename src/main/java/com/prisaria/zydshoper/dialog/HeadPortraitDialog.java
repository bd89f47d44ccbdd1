/*
 * Dialog offering three rows, camera, photo album and cancel. Tapping a row records the tapped
 * view and dismisses the dialog. onDismissed then forwards that view's id to the host context
 * through OnPortraitClickListener.
 */
package com.prisaria.zydshoper.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.prisaria.zydshoper.R;

public class HeadPortraitDialog extends BaseDialog implements View.OnClickListener {

    private View mView = null;
    private OnPortraitClickListener portraitClick;

    public interface OnPortraitClickListener {
        void OnPortraitClick(int id);
    }

    /**
     * The theme argument is ignored, and the context must implement OnPortraitClickListener or the
     * cast throws ClassCastException.
     */
    public HeadPortraitDialog(Context context, int theme) {
        super(context, android.R.style.Theme_Light_NoTitleBar, false);
        portraitClick = (OnPortraitClickListener)context;
        }


    @Override
    protected View customPanel() {
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.pop_change_head_portrait, null);
        LinearLayout pop_ll_camera = (LinearLayout) linearLayout.findViewById(R.id.pop_ll_camera);
        pop_ll_camera.setOnClickListener(this);
        LinearLayout pop_ll_phone_album = (LinearLayout) linearLayout.findViewById(R.id.pop_ll_phone_album);
        pop_ll_phone_album.setOnClickListener(this);
        LinearLayout pop_ll_cancel = (LinearLayout) linearLayout.findViewById(R.id.pop_ll_cancel);
        pop_ll_cancel.setOnClickListener(this);
        return linearLayout;
    }


    @Override
    public void onClick(View v) {
        dismiss();
        mView = v;
    }


    @Override
    protected void onDismissed() {
        super.onDismissed();
        // The id of the tapped row is forwarded, the cancel row's included, so the listener must
        // tell the three ids apart. mView is then cleared so that each recorded click is forwarded
        // once.
        if (null != mView) {
            portraitClick.OnPortraitClick(mView.getId());
            mView = null;
        }
    }

}
