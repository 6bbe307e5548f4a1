package com.renveren.android.space.common;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

public class DecimalDigitsInputFilter implements InputFilter {

    private Pattern mPattern = null;

    //Constructor
    public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) {
        // The check runs on the text as it would be after the edit. With (3,2),
        // "123.45" passes, and a fourth integer digit is blocked.
        mPattern = Pattern.compile("[0-9]" + "{0," + digitsBeforeZero + "}+((\\.[0-9]{0," + digitsAfterZero + "})?)||(\\.)?");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        String result = dest.subSequence(0, dstart).toString()
                + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        if (mPattern != null && !mPattern.matcher(result).matches()) {
            return "";
        }
        return null;
    }
}
