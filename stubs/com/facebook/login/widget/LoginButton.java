package com.facebook.login.widget;

import android.content.Context;
import android.widget.Button;

/** Stand-in for Facebook's LoginButton: the code only declares a field of this type. */
public class LoginButton extends Button {
    public LoginButton(Context context) {
        super(context);
    }
}
