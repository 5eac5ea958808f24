// Stand-in for the AwesomeValidation library, written from this app's calls: takes back the error that
// a CustomValidationCallback showed.
package com.basgeekball.awesomevalidation.utility.custom;

import com.basgeekball.awesomevalidation.ValidationHolder;

public interface CustomErrorReset {
    void reset(ValidationHolder validationHolder);
}
