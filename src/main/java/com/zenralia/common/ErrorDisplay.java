/*
 * Turns an error code from ErrorCodes into a short toast on the given activity. showError starts
 * from the unknown-error string, replaces it with a specific resource when the code has a case,
 * and shows the result once. Code 80005 also opens the login screen and finishes the calling
 * activity before the toast is shown.
 */
package com.zenralia.common;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.zenralia.R;
import com.zenralia.util.ToastUtil;

public class ErrorDisplay {

    /**
     * Does nothing for a null activity. Codes without a case show the UNKNOWN_ERROR text.
     */
    public static void showError(Activity activity, int errorCode) {


        if (activity != null) {
            // Set first so that any code without a case keeps this text; for example, 20002 falls
            // through the switch and shows UNKNOWN_ERROR.
            String content = activity.getResources().getString(R.string.UNKNOWN_ERROR);
            switch (errorCode) {
                case ErrorCodes.ERROR_20001:
                    content = activity.getResources().getString(R.string.VERIFY_TOO_OFFEN_ERROR);
                    break;
                case ErrorCodes.ERROR_20003:
                    content = activity.getResources().getString(R.string.VERIFY_INVALID_ERROR);
                    break;
                case ErrorCodes.ERROR_20004:
                    content = activity.getResources().getString(R.string.NAME_IS_EXIST_ERROR);
                    break;
                case ErrorCodes.ERROR_20005:
                    content = activity.getResources().getString(R.string.NAME_INVALID_ERROR);
                    break;
                case ErrorCodes.ERROR_20006:
                    content = activity.getResources().getString(R.string.ACCOUNT_NOT_EXIST_ERROR);
                    break;
                case ErrorCodes.ERROR_20007:
                    content = activity.getResources().getString(R.string.WRONG_PASS_ERROR);
                    break;
                case ErrorCodes.ERROR_20008:
                    content = activity.getResources().getString(R.string.WRONG_OLD_PASS_ERROR);
                    break;
                case ErrorCodes.ERROR_20009:
                    content = activity.getResources().getString(R.string.USER_NOT_EXIST_ERROR);
                    break;
                case ErrorCodes.ERROR_20011:
                    content = activity.getResources().getString(R.string.USER_PHONE_EXIST_ERROR);
                    break;
                case ErrorCodes.ERROR_80005:
                    // Implicit intent on the login action; startActivity throws
                    // ActivityNotFoundException if no activity declares that action. The current
                    // activity is then finished, yet the toast below is still issued with it as
                    // context.
                    Intent intent2Login = new Intent(IntentActions.ACTION_LOGIN);
                    activity.startActivity(intent2Login);
                    content = activity.getResources().getString(R.string.SYSTEM_ERROR);
                    activity.finish();
                    break;
                // Also matches ERROR_10002_ALT, which has the same value.
                case ErrorCodes.ERROR_10002:
                    content = activity.getResources().getString(R.string.TIMEOUT_ERROR);
                    break;
                case ErrorCodes.ERROR_80006:
                    content = activity.getResources().getString(R.string.network_disable);
                    break;
                // 80004, 10000 and 80005 all end with the same SYSTEM_ERROR text.
                case ErrorCodes.ERROR_80004:
                    content = activity.getResources().getString(R.string.SYSTEM_ERROR);
                    break;
                case ErrorCodes.ERROR_10000:
                    content = activity.getResources().getString(R.string.SYSTEM_ERROR);
                    break;
                case ErrorCodes.ERROR_10018:
                    content = activity.getResources().getString(R.string.HAS_NO_REPORT_USER_ERROR);
                    break;
                // Of the 3000x codes, only 30003 and 30004 are handled; 30001 and 30002 get the
                // default text.
                case ErrorCodes.ERROR_30003:
                    content = activity.getResources().getString(R.string.HAS_NO_PERMISSION_COMMENT_ERROR);
                    break;
                case ErrorCodes.ERROR_30004:
                    content = activity.getResources().getString(R.string.STATUS_NOT_EXIST_ERROR);
                    break;
                case ErrorCodes.ERROR_50001:
                    content = activity.getResources().getString(R.string.RELATION_NOT_EXIST_ERROR);
                    break;
                case ErrorCodes.ERROR_50005:
                    content = activity.getResources().getString(R.string.REFUSE_STRANGER_ERROR);
                    break;
            }
            // Runs once per call for a non-null activity, after the switch, with the short toast
            // duration.
            ToastUtil.show(activity, content, Toast.LENGTH_SHORT);
        }
    }

}
