/*
 * An autocomplete text field that runs its validation through an inner validator and shows an
 * error when any token fails. That inner validator is installed as the view's real validator, and
 * setValidator only swaps its delegate. performValidation resets the valid flag, lets the
 * superclass check the text, and then sets or clears the error according to whether fixText was
 * called.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

class PhoneNumberTextView extends MultiAutoCompleteTextView {

  private final class PhoneValidator implements Validator {
    private Validator delegate = null;
    
    @Override
    public final CharSequence fixText(CharSequence invalidText) {
      // fixText is reached only for text that isValid rejected. Clearing the flag is how
      // performValidation learns of the failure, and the text is returned unchanged.
      valid = false;
      return invalidText;
    }

    @Override
    public final boolean isValid(CharSequence text) {
      // With no delegate set, all text passes.
      return delegate != null ? delegate.isValid(text) : true;
    }

    public final void setDelegate(Validator delegate) {
      this.delegate = delegate;
    }
  }
  private final PhoneValidator validator = new PhoneValidator();
  private boolean valid = true;

  public PhoneNumberTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Calling super is needed here, since this class's own setValidator would only set the
    // delegate.
    super.setValidator(validator);
  }
  
  @Override
  public void setValidator(Validator validator) {
    this.validator.setDelegate(validator);
  }

  @Override
  public void performValidation() {
    valid = true;
    super.performValidation();
    
    if (!valid) {
      setError("Some phone numbers are invalid.");
    } else {
      setError(null);
    }
  }
}
