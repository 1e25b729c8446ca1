/*
 * Shows a non-cancelable alert whose title and message come from its arguments. newInstance stores
 * them under "status" and "messages", and onCreate reads them back before onCreateDialog builds
 * the dialog. The OK button dismisses only the dialog, while back finishes the host activity. Each
 * time the fragment resumes, it removes any fragment tagged "TAG_INIT_TRANSACTION" from the
 * activity's support fragment manager.
 */
package com.branelor.modules.order.indiapay.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;

import com.branelor.R;

public class MessageDialogFragment extends DialogFragment {
    private String message;
    private String title;

    /**
     * Values go into the arguments Bundle rather than fields, because the framework restores
     * arguments when it recreates the fragment, and onCreate re-reads them then.
     */
    public static MessageDialogFragment newInstance(String title, String message) {
        MessageDialogFragment messageDialogFragment = new MessageDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("status", title);
        bundle.putString("messages", message);
        messageDialogFragment.setArguments(bundle);
        return messageDialogFragment;
    }

    /**
     * Needs an attached activity. The transaction is committed only when a fragment with that tag
     * exists, so when it is absent nothing happens.
     */
    private void removeInitFragment() {
        FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        Fragment fragment = supportFragmentManager.findFragmentByTag("TAG_INIT_TRANSACTION");
        if (fragment != null) {
            transaction.remove(fragment);
            transaction.commit();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(this.title);
        builder.setMessage(this.message);
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                MessageDialogFragment.this.dismiss();
            }
        });
        // Together with the touch-outside setting below, this leaves OK and back as the only ways
        // to close the dialog.
        builder.setCancelable(false);
        // The back key closes the whole activity instead of only the dialog
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Other keys return false so their default handling still runs, while returning
                // true consumes back.
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                MessageDialogFragment.this.getActivity().finish();
                return true;
            }
        });
        Dialog dialog = builder.create();
        // A tap outside the dialog window does not dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without arguments, title and message stay null, so the dialog shows no title or message
        // text.
        if (getArguments() != null) {
            this.title = getArguments().getString("status");
            this.message = getArguments().getString("messages");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, not only the first, so the tagged fragment is removed again
        // if it reappears while the dialog is showing.
        removeInitFragment();
    }
}
