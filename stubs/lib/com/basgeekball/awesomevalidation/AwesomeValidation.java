// Stand-in for the AwesomeValidation library (com.basgeekball.awesomevalidation), written from this
// app's calls. Views are given, or looked up with Activity.findViewById, when a rule is added;
// validate() runs every rule, shows each failure in the BASIC style (TextView.setError on the field,
// or the custom rule's callback) and first takes back the errors that the previous validate() showed.
package com.basgeekball.awesomevalidation;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.basgeekball.awesomevalidation.utility.custom.CustomErrorReset;
import com.basgeekball.awesomevalidation.utility.custom.CustomValidation;
import com.basgeekball.awesomevalidation.utility.custom.CustomValidationCallback;
import com.google.common.collect.Range;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.regex.Pattern;

public class AwesomeValidation {
    private final ArrayList<ValidationHolder> mValidationHolders = new ArrayList<>();
    private final ArrayList<ValidationHolder> mShownErrors = new ArrayList<>();

    // BASIC is the only style the app uses.
    public AwesomeValidation(ValidationStyle validationStyle) {
    }

    public void addValidation(Activity activity, int viewId, String regex, int errMsgId) {
        addValidation(activity, viewId, Pattern.compile(regex), errMsgId);
    }

    public void addValidation(EditText editText, String regex, String errMsg) {
        mValidationHolders.add(new ValidationHolder(editText, Pattern.compile(regex), errMsg));
    }

    public void addValidation(Activity activity, int viewId, Pattern pattern, int errMsgId) {
        mValidationHolders.add(new ValidationHolder(activity.findViewById(viewId), pattern, activity.getString(errMsgId)));
    }

    public void addValidation(Activity activity, int viewId, Range range, int errMsgId) {
        mValidationHolders.add(new ValidationHolder(activity.findViewById(viewId), range, activity.getString(errMsgId)));
    }

    public void addValidation(Activity activity, int viewId, CustomValidation customValidation,
                              CustomValidationCallback customValidationCallback, CustomErrorReset customErrorReset, int errMsgId) {
        addValidation(activity.findViewById(viewId), customValidation, customValidationCallback, customErrorReset,
                activity.getString(errMsgId));
    }

    public void addValidation(View view, CustomValidation customValidation,
                              CustomValidationCallback customValidationCallback, CustomErrorReset customErrorReset, String errMsg) {
        mValidationHolders.add(new ValidationHolder(view, customValidation, customValidationCallback, customErrorReset, errMsg));
    }

    // True when every rule passes. A field with several failed rules shows the message of the first
    // one; when the first failed rule is a plain one, its field takes the focus (custom callbacks move
    // the focus themselves).
    public boolean validate() {
        for (ValidationHolder holder : mShownErrors) {
            holder.resetError();
        }
        mShownErrors.clear();
        HashSet<View> failedViews = new HashSet<>();
        for (ValidationHolder holder : mValidationHolders) {
            if (holder.passes()) {
                continue;
            }
            if (holder.isCustom()) {
                mShownErrors.add(holder);
            } else if (!failedViews.contains(holder.getView())) {
                TextView view = (TextView) holder.getView();
                view.setError(holder.getErrMsg());
                if (mShownErrors.isEmpty()) {
                    view.requestFocus();
                }
                mShownErrors.add(holder);
            }
            failedViews.add(holder.getView());
        }
        return mShownErrors.isEmpty();
    }
}
