package com.beltetec.cloud.ui.dialog;

import androidx.fragment.app.DialogFragment;

/**
 * The streaming screen's group menu; the screen holds a reference to it but does not open it.
 */
public class MenuGroupFragment extends DialogFragment {
}
