/*
 * An EditText subclass that adds only a context constructor; all its input behaviour comes from
 * EditText and from whoever configures it.
 */
package com.selmelia.mengine.lib;

import android.content.Context;
import android.widget.EditText;

/**
 * The 1x1 off-screen EditText that takes the native keyboard's input; MEngineActivity sets its
 * input type.
 */
public class MEngineEditText extends EditText {

    public MEngineEditText(Context context) {
        super(context);
    }
}
