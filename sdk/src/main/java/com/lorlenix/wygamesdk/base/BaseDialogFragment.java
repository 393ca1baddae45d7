package com.lorlenix.wygamesdk.base;

import android.app.DialogFragment;

/**
 * SDK 内 DialogFragment 的基类
 */
public class BaseDialogFragment extends DialogFragment {
}
