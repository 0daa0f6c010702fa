/*
 * Dialog fragment shown when the payment app is missing: Install opens the app's store page, and
 * Cancel only dismisses the dialog.
 */
package org.cocos2dx.plugin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class ZLPAlert extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle("ZaloPay")
                .setMessage("ZaloPay is not installed. Install it to pay?")
                .setPositiveButton("Install", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + ZLPSdk.ZALOPAY_PACKAGE));
                        // NEW_TASK starts the store in its own task rather than on top of the
                        // game's.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivity().startActivity(intent);
                    }
                })
                .setNegativeButton("Cancel", null)
                .create();
    }
}
