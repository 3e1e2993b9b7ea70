/*
 * Builds a full-width share popup whose two targets both send taps to the one click listener
 * passed in, so the caller tells them apart by view id. Constructing the popup dims the whole
 * activity window to half opacity at once. The dismiss listener set here restores full opacity.
 */
package com.sytevel.orienteering.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.sytevel.orienteering.R;

/**
 * 分享
 */
public class SharePopwindow extends PopupWindow {
    private View mView;

    public SharePopwindow(final Activity context, View.OnClickListener shareListener) {
        super(context);
        initView(context, shareListener);
    }

    /**
     * 初始化视图
     */
    private void initView(final Activity context, View.OnClickListener shareListener) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.popup_share, null);
        //监听分享
        mView.findViewById(R.id.tv_share_wxfriend).setOnClickListener(shareListener);
        mView.findViewById(R.id.tv_share_wxfriend_circle).setOnClickListener(shareListener);
        //设置弹框的布局
        setContentView(mView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setTouchable(true);
        // A fully transparent background means only the inflated layout is visible.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        //半透明背景
        backgroundAlpha(context, 0.5f);
        //设置弹框消失监听
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(context, 1f);
            }
        });
    }

    /**
     * 设置透明度
     */
    public void backgroundAlpha(Activity context, float bgAlpha) {
        // Changes the activity window's own attributes, so the dim covers the whole screen behind
        // the popup; 0.5f halves the opacity and 1f restores it.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
    }
}
