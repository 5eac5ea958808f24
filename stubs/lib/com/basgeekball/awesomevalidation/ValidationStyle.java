// Stand-in for the AwesomeValidation library, written from this app's calls: the only style the app
// uses is BASIC, which shows each failed rule's message with TextView.setError on its field.
package com.basgeekball.awesomevalidation;

public enum ValidationStyle {
    BASIC
}
