// Stand-in for the AwesomeValidation library, written from this app's calls: a custom rule, true when
// the field passes.
package com.basgeekball.awesomevalidation.utility.custom;

import com.basgeekball.awesomevalidation.ValidationHolder;

public interface CustomValidation {
    boolean compare(ValidationHolder validationHolder);
}
