// Stand-in for the AwesomeValidation library, written from this app's calls: shows the error of a
// custom rule that failed.
package com.basgeekball.awesomevalidation.utility.custom;

import com.basgeekball.awesomevalidation.ValidationHolder;

public interface CustomValidationCallback {
    void execute(ValidationHolder validationHolder);
}
