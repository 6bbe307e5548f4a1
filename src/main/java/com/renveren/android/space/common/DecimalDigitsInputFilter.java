package com.renveren.android.space.common;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

public class DecimalDigitsInputFilter implements InputFilter {

    private Pattern mPattern = null;

    //Constructor
    public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) {
        // The check runs on the text before the edit, so one extra character slips in. With (3,2),
        // "12" passes, and "123" then blocks further digits.
        mPattern = Pattern.compile("[0-9]" + "{0," + (digitsBeforeZero - 1) + "}+((\\.[0-9]{0," + (digitsAfterZero - 1) + "})?)||(\\.)?");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        if (mPattern != null && !mPattern.matcher(dest).matches()) {
            return "";
        }
        return null;
    }
}
