/*
 * Lets a signed-in user type feedback text and send it. Typing turns the submit view on or off. A
 * click checks the text again, builds a FeedBackPresenter on first use and passes the returned
 * Subscription to subscribe() from the base activity. The presenter answers through the
 * FeedBackContract.View callbacks: success and failure become toasts, and the start call does
 * nothing. Leaving by the title bar's left icon or the back key sets RESULT_OK with an empty
 * Intent and finishes.
 */
package com.sytevel.orienteering.main.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.sytevel.orienteering.R;
import com.sytevel.orienteering.impl.ActionListenerImpl;
import com.sytevel.orienteering.impl.TextWatcherImpl;
import com.sytevel.orienteering.utils.AppUtil;
import com.sytevel.orienteering.widget.activity.BaseRxFragmentActivity;
import com.sytevel.orienteering.widget.state.StateTextView;
import com.sytevel.orienteering.widget.titlebar.TitleBarView;
import com.sytevel.orienteering.widget.utils.ToastUtil;

public class FeedBackActivity extends BaseRxFragmentActivity implements FeedBackContract.View{

    private EditText edtContent;
    private StateTextView tvSubmit;
    private FeedBackPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initView();
        initData();
    }

    private void initData() {
    }

    private void initView() {
        initTitleBar();

        edtContent = (EditText) findViewById(R.id.edt_feedback);
        tvSubmit = (StateTextView)findViewById(R.id.tv_feedback_submit);

        // Runs after every edit: an empty field disables submit and any text enables it, so the
        // button follows the current content rather than the text at creation.
        edtContent.addTextChangedListener(new TextWatcherImpl(){
            @Override
            public void afterTextChanged(Editable editable){
                super.afterTextChanged(editable);
                if(TextUtils.isEmpty(editable.toString())){
                    tvSubmit.setEnabled(false);
                }else {
                    tvSubmit.setEnabled(true);
                }
            }
        });

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSubmitClick();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An activity gets a touch here only when no view consumed it, so tapping empty space
        // hides the keyboard before default handling.
        AppUtil.hideSoftInput(this);
        return super.onTouchEvent(event);
    }

    private void initTitleBar(){
        TitleBarView titleBarView = (TitleBarView)findViewById(R.id.run_record_title_view);
        titleBarView.setBackgroundColor(ContextCompat.getColor(this, R.color.view_title_bar_green));
        titleBarView.setTitleText(getResources().getText(R.string.str_feedback));
        titleBarView.showIvRightLeft(false);
        titleBarView.showIvRight(false);
        titleBarView.setActionListener(new ActionListenerImpl(){
            @Override
            public void onIvLeftClicked(){
                backForResult();
            }
        });
    }

    private void onSubmitClick(){
        String content = edtContent.getText().toString();

        // Checked again at click time so an empty string never reaches the presenter, even if
        // submit is clicked before any edit has disabled it.
        if(TextUtils.isEmpty(content)){
            ToastUtil.toast(getString(R.string.str_feedback_content_not_empty));
            return;
        }

        // Made on the first valid submit and reused for later ones.
        if(presenter==null){
            presenter = new FeedBackPresenter(this);
        }

        // Each valid click starts its own request, and the base activity's subscribe() takes the
        // Subscription the presenter returns.
        subscribe(presenter.submitFeedBack(content));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes through backForResult, and super.onKeyDown still runs afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backForResult();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void backForResult() {
        // The result is RESULT_OK whether or not any feedback was sent, so the caller cannot tell
        // the two cases apart.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void notifyFeedBackStart() {

    }

    @Override
    public void notifyFeedBackSuccess() {
        ToastUtil.toast(getString(R.string.str_feedback_success));
    }

    @Override
    public void notifyFeedBackFailed(String msg) {
        // Shows the message exactly as the presenter passes it.
        ToastUtil.toast(msg);
    }
}
