// Stand-in for the AwesomeValidation library, written from this app's calls: one rule on one view,
// either a regular expression, a range of numbers or a custom rule with its callback and reset.
package com.basgeekball.awesomevalidation;

import android.view.View;
import android.widget.TextView;

import com.basgeekball.awesomevalidation.utility.custom.CustomErrorReset;
import com.basgeekball.awesomevalidation.utility.custom.CustomValidation;
import com.basgeekball.awesomevalidation.utility.custom.CustomValidationCallback;
import com.google.common.collect.Range;

import java.util.regex.Pattern;

public class ValidationHolder {
    private final View mView;
    private final String mErrMsg;
    private Pattern mPattern;
    private Range mRange;
    private CustomValidation mCustomValidation;
    private CustomValidationCallback mCustomValidationCallback;
    private CustomErrorReset mCustomErrorReset;

    ValidationHolder(View view, Pattern pattern, String errMsg) {
        mView = view;
        mPattern = pattern;
        mErrMsg = errMsg;
    }

    ValidationHolder(View view, Range range, String errMsg) {
        mView = view;
        mRange = range;
        mErrMsg = errMsg;
    }

    ValidationHolder(View view, CustomValidation customValidation, CustomValidationCallback customValidationCallback,
                     CustomErrorReset customErrorReset, String errMsg) {
        mView = view;
        mCustomValidation = customValidation;
        mCustomValidationCallback = customValidationCallback;
        mCustomErrorReset = customErrorReset;
        mErrMsg = errMsg;
    }

    public View getView() {
        return mView;
    }

    public String getErrMsg() {
        return mErrMsg;
    }

    boolean isCustom() {
        return mCustomValidation != null;
    }

    // Runs the rule. A failed custom rule calls its callback; the other rules leave showing the error
    // to AwesomeValidation.
    boolean passes() {
        if (isCustom()) {
            if (mCustomValidation.compare(this)) {
                return true;
            }
            mCustomValidationCallback.execute(this);
            return false;
        }
        String text = ((TextView) mView).getText().toString();
        if (mPattern != null) {
            return mPattern.matcher(text).matches();
        }
        return inRange(text.trim());
    }

    // The text is read as a number of the range's own type, so "12.5" is outside Range.closed(0, 100).
    @SuppressWarnings("unchecked")
    private boolean inRange(String text) {
        Object bound = mRange.hasLowerBound() ? mRange.lowerEndpoint() : mRange.upperEndpoint();
        Comparable value;
        try {
            if (bound instanceof Integer) {
                value = Integer.valueOf(text);
            } else if (bound instanceof Long) {
                value = Long.valueOf(text);
            } else if (bound instanceof Float) {
                value = Float.valueOf(text);
            } else {
                value = Double.valueOf(text);
            }
        } catch (NumberFormatException e) {
            return false;
        }
        return mRange.contains(value);
    }

    void resetError() {
        if (isCustom()) {
            mCustomErrorReset.reset(this);
        } else {
            ((TextView) mView).setError(null);
        }
    }
}
