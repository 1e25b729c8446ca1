package com.branelor.modules.order.indiapay.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.j;
import android.view.KeyEvent;

import com.branelor.n;

public class MessageDialogFragment extends android.support.v4.app.e {
    private String message;
    private String title;

    public static MessageDialogFragment newInstance(String title, String message) {
        MessageDialogFragment messageDialogFragment = new MessageDialogFragment();
        Bundle bundle = new Bundle();
        // These keys must match the ones read back in onCreate; the title is stored under
        // "status".
        bundle.putString("status", title);
        bundle.putString("messages", message);
        messageDialogFragment.setArguments(bundle);
        return messageDialogFragment;
    }

    private void removeInitFragment() {
        FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
        j transaction = supportFragmentManager.a();
        Fragment fragment = supportFragmentManager.a("TAG_INIT_TRANSACTION");
        if (fragment != null) {
            transaction.a(fragment);
            transaction.c();
        }
    }

    @Override
    public Dialog a(Bundle bundle) {
        android.support.v7.app.d.a_2 builder = new android.support.v7.app.d.a_2(getActivity());
        builder.a(this.title);
        builder.b(this.message);
        builder.a(n.k.OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                MessageDialogFragment.this.a();
            }
        });
        builder.a(false);
        // The back key closes the whole activity instead of only the dialog
        builder.a(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Key code 4 is the back key. Other keys return false so their default handling
                // still runs, while returning true consumes back.
                if (keyCode != 4) {
                    return false;
                }
                MessageDialogFragment.this.getActivity().finish();
                return true;
            }
        });
        Dialog dialog = builder.b();
        // Taps outside the dialog do not dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // With no arguments, title and message stay null.
        if (getArguments() != null) {
            this.title = getArguments().getString("status");
            this.message = getArguments().getString("messages");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume. When no fragment is tagged "TAG_INIT_TRANSACTION", nothing is
        // committed.
        removeInitFragment();
    }
}
