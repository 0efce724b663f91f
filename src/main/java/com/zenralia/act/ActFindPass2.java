/*
 * Second step of the phone password reset: the user enters the code sent to the number from the
 * "phone" extra, plus a new password. A 60-second countdown starts when the screen opens and again
 * after each resend. Its tick and finish messages reach timerHandler, which keeps the resend
 * button disabled, with the count shown, until the countdown ends. Pressing done checks the input,
 * asks CloudApi to reset the password and, on success, finishes with RESULT_OK, which the first
 * step relays.
 */
package com.zenralia.act;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.RequestMobileCodeCallback;
import com.avos.avoscloud.UpdatePasswordCallback;
import com.zenralia.R;
import com.zenralia.cloud.CloudApi;
import com.zenralia.util.GradeFormatter;
import com.zenralia.util.HandlerCountDownTimer;
import com.zenralia.util.ToastUtil;

/**
 * 找回密码 STEP 2
 */
public class ActFindPass2 extends BaseActivity {

    private EditText codeEdit;
    private EditText passEdit;
    private Button sendCodeButton;
    private Button doneButton;
    private String phone;
    private String code;
    private String newPass;

    private HandlerCountDownTimer countDownTimer;
    /**
     * Created on the main thread, so it handles messages there. MSG_TICK disables the button and
     * shows msg.arg1 in front of the resend text; MSG_FINISH enables the button again with the
     * plain resend text.
     */
    private Handler timerHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // countdown tick
            case HandlerCountDownTimer.MSG_TICK:
                sendCodeButton.setEnabled(false);
                sendCodeButton.setBackgroundResource(R.drawable.shape_coner_gray_dark);
                sendCodeButton.setText(msg.arg1 + getString(R.string.resend_verification_code2));
                break;

            // countdown finished
            case HandlerCountDownTimer.MSG_FINISH:
                sendCodeButton.setEnabled(true);
                sendCodeButton.setBackgroundResource(R.drawable.selector_coner_blue_stroke);
                sendCodeButton.setText(getResources().getString(R.string.resend_verification_code));
                break;

            default:
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_findpass2);
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        startCountDown(60);
        setupTitleBar(R.drawable.selector_back_black, "", getResources().getString(R.string.set_new_pass),0);
        phone = getIntent().getStringExtra("phone");
        codeEdit = (EditText) findViewById(R.id.act_findpass2_code_et);
        passEdit = (EditText) findViewById(R.id.act_findpass2_pass);
        doneButton = (Button) findViewById(R.id.act_findpass2_done);
        sendCodeButton = (Button) findViewById(R.id.act_findpass2_code_btn);
        sendCodeButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
    }

    /** 开始验证码倒计时 */
    private void startCountDown(int time) {
        // The time is given in seconds and passed on in milliseconds with a one-second step:
        // startCountDown(60) runs for 60000 ms and ticks every 1000 ms.
        countDownTimer = new HandlerCountDownTimer(timerHandler, time * 1000, 1000L);
        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown would otherwise keep posting to timerHandler after the screen is gone.
        countDownTimer.cancel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.act_findpass2_code_btn:
            CloudApi.requestResetCode(phone, new RequestMobileCodeCallback() {
                public void done(AVException e) {
                    // The countdown restarts whether or not the code request succeeded, since e is
                    // not checked.
                    startCountDown(60);
                }
            });
            break;

        case R.id.act_findpass2_done:
            code = codeEdit.getText().toString();
            // An empty code does nothing; the password is checked only once a code is present.
            if (!TextUtils.isEmpty(code)){
                newPass = passEdit.getText().toString();
                // The bounds are inclusive and apply to the raw text, with no trimming: 6 to 18
                // characters pass, so "abc12" (5 characters) shows the format hint and nothing is
                // sent.
                if (!GradeFormatter.isLengthInRange(newPass,6,18)){
                    ToastUtil.show(activity, getString(R.string.input_right_format_password),0);
                    return;
                }
                CloudApi.resetPassword(phone, code, newPass, new UpdatePasswordCallback() {
                    public void done(AVException e) {
                        if (e == null){
                            // ActFindPass1 reacts to this RESULT_OK by closing as well.
                            setResult(RESULT_OK);
                            finish();
                        }else{
                            showAvError(e);
                        }
                    }
                });
            }
            break;
            
        case R.id.view_title_back:
            finish();
            break;

        default:
            break;
        }
    }

}
