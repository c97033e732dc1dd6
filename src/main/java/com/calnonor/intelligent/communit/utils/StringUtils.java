/*
 * Static helpers that check phone-number and plate-number formats and strip non-digits from a
 * string. judgePhoneNums chains the private length and pattern checks, and it shows a toast
 * whenever either check fails.
 */
package com.calnonor.intelligent.communit.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.calnonor.intelliproperty.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
    /**
     * 判断手机号码是否正确。
     *
     * @return true if the <code>vaildPhoneNum</code> match the regular
     * expression; otherwise false
     */
    public static boolean judgePhoneNums(Context context, String vaildPhoneNum) {
        boolean isRight = false;
        // Length is checked first. isMatchLength calls str.isEmpty(), so a null argument throws
        // NullPointerException before isMobileNO's own empty check is reached. For example,
        // "13812345678" passes, while "12812345678" fails the second-digit class and triggers the
        // toast.
        if (isMatchLength(vaildPhoneNum, 11) && isMobileNO(vaildPhoneNum)) {
            isRight = true;
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.toast_input_phone_error),
                    Toast.LENGTH_SHORT).show();
        }
        return isRight;

    }

    /**
     * 判断一个字符串的位数
     *
     * @return boolean
     */
    @SuppressLint("NewApi")
    private static boolean isMatchLength(String str, int length) {
        return !str.isEmpty() && str.length() == length;
    }

    /**
     * 验证手机格式
     */
    private static boolean isMobileNO(String mobiles) {
        String telRegex = "[1][3-9]\\d{9}";// "[1]"代表第1位为数字1，"[3-9]"代表第二位可以为3到9中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。

        if (TextUtils.isEmpty(mobiles)) {
            return false;
        } else {
            // matches() must cover the whole string, so any extra leading or trailing character
            // fails.
            return mobiles.matches(telRegex);
        }
    }


    // 车牌的判断
    public static boolean isPlateRight(String plateNo) {
        String plateRegex = "[\u4E00-\u9FA5]{1}[A-Z]{1}[A-Z_0-9]{5}";
        return plateNo.matches(plateRegex);

    }

    // 去除非数字部分
    public static String getNum(String str) {
        String regEx = "[^0-9]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        // Every non-digit, whitespace included, is removed. For example, "a1b2 3" becomes "123".
        return m.replaceAll("").trim();
    }

    // 非规范车牌
    public static boolean isShortPlateRight(String plateNo) {

        // Same as isPlateRight without the leading ideograph, so exactly six characters are
        // accepted.
        String plateRegex = "[A-Z]{1}[A-Z_0-9]{5}";
        return plateNo.matches(plateRegex);

    }
}
