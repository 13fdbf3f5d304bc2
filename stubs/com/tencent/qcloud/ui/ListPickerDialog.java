// Stand-in for the IM demo's ListPickerDialog: a list dialog that hands the chosen index to the
// listener, built in code; not the vendor's code.
package com.tencent.qcloud.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

public class ListPickerDialog extends DialogFragment {
    private String[] list;
    private DialogInterface.OnClickListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity()).setItems(list, listener).create();
    }

    public void show(String[] list, FragmentManager fragmentManager, DialogInterface.OnClickListener listener) {
        this.list = list;
        this.listener = listener;
        show(fragmentManager, "ListPickerDialog");
    }
}
