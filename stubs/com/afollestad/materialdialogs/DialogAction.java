// Stand-in for DialogAction (com.afollestad.materialdialogs 0.9, built on the old support library): the button pressed.
package com.afollestad.materialdialogs;

public enum DialogAction { POSITIVE, NEUTRAL, NEGATIVE }
