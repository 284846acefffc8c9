/*
 * Forwards a click on ConfirmDialog's button to the owner's callback, whichever button was
 * pressed. It does nothing when no callback is set.
 */
package app.log.report;

import android.content.DialogInterface;

class DialogClickListener implements DialogInterface.OnClickListener {
    final ConfirmDialog owner;

    DialogClickListener(ConfirmDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if (this.owner.callback != null) {
            this.owner.callback.onConfirm();
        }
    }
}
