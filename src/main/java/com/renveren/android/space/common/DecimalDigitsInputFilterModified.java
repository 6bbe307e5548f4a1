/*
 * Accepts an edit only if the text it would produce matches one of two patterns: one built on the
 * default locale's decimal separator, one always built on a dot. Returning "" discards the edit,
 * and returning null keeps it as typed, following the InputFilter contract.
 */
package com.renveren.android.space.common;

import android.text.InputFilter;
import android.text.Spanned;

import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DecimalDigitsInputFilterModified implements InputFilter{
	Pattern mPattern;
	Pattern mPatternSamsung;
	
	public DecimalDigitsInputFilterModified(int digitsBeforeZero,int digitsAfterZero) {
		/*
		 * The first pattern uses the decimal separator of the default locale,
		 * the second one always accepts '.' since some devices enter a dot
		 * regardless of the locale.
		 */
		
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
		char separator = symbols.getDecimalSeparator();
		// The backslash makes the separator a literal in the regex. Without it a dot would match
		// any character.
		String strAppend = "\\" + separator;
		
		// For example, with (3,2) and a comma separator, "12,5" matches here and "12.5" matches
		// mPatternSamsung, so both are accepted.
		mPattern = Pattern.compile("[0-9]" + "{0,"+ digitsBeforeZero + "}+((" + strAppend + "[0-9]{0," + digitsAfterZero + "})?)||(" + strAppend + ")?");
		mPatternSamsung = Pattern.compile("[0-9]" + "{0,"+ digitsBeforeZero + "}+((\\.[0-9]{0," + digitsAfterZero + "})?)||(\\.)?");
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		// Rebuilds the full text as it would be after the edit: the kept start, the inserted part,
		// then the kept end.
		String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
				+ dest.subSequence(dend, dest.length());
		Matcher matcher = mPattern.matcher(result);
		Matcher matcherSamsung = mPatternSamsung.matcher(result);
		// The edit is rejected only when neither pattern matches.
		if(!matcher.matches() && !matcherSamsung.matches()) {
			return "";
		}
		return null;
	}

}
