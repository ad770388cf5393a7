// Stand-in for the User Messaging Platform's FormError: the stand-in form never fails.
package com.google.android.ump;

public class FormError {
}
