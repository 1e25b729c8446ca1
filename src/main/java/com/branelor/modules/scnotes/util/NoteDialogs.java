/*
 * Holds small dialog helpers for the notes module: an API-level check for Marshmallow and a
 * message dialog fragment. The dialog's message and its finish-on-dismiss flag travel in the
 * arguments Bundle, so they survive the fragment being recreated. The message resource is a format
 * string filled with the app name. When finish-on-dismiss is set, dismissing the dialog repeats
 * the message as a short toast and then closes the activity.
 */
package com.branelor.modules.scnotes.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import com.branelor.modules.scnotes.R;

public abstract class NoteDialogs {

    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static class MessageDialogFragment extends DialogFragment {
        private int messageId;
        private boolean finishOnDismiss = false;

        public static MessageDialogFragment newInstance(boolean finishOnDismiss, int messageId) {
            Bundle args = new Bundle();
            args.putBoolean("finish", finishOnDismiss);
            args.putInt("message", messageId);
            MessageDialogFragment fragment = new MessageDialogFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The fields are read back from the arguments here rather than kept from newInstance,
            // because a recreated fragment only gets its Bundle back; with no arguments the field
            // defaults remain.
            if (getArguments() != null) {
                finishOnDismiss = getArguments().getBoolean("finish");
                messageId = getArguments().getInt("message");
            }
            return new AlertDialog.Builder(getActivity())
                    .setMessage(String.format(getString(messageId), getString(R.string.app_name)))
                    .setPositiveButton(R.string.scnotes_ok, null)
                    .create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // The activity check guards the toast and finish when the dialog is dismissed after
            // the fragment has detached.
            if (finishOnDismiss && getActivity() != null) {
                Toast.makeText(getActivity(),
                        String.format(getString(messageId), getString(R.string.app_name)),
                        Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        }
    }
}
