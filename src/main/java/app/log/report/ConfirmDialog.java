/*
 * Shows a modal alert that cannot be cancelled and has a single positive button. Pressing the
 * button runs the Callback given to the constructor, through DialogClickListener. The dialog is
 * built once in the constructor, so show and dismiss act on the same instance.
 */
package app.log.report;

import android.app.AlertDialog;
import android.content.Context;

import com.talmeto.reflect.Entry;

import com.talmeto.common.FileUtils2;

public class ConfirmDialog {
    /**
     * Package-private so DialogClickListener can read it. It may be null, in which case the button
     * only closes the dialog.
     */
    Callback callback;
    private AlertDialog.Builder builder;
    private AlertDialog dialog;

    public interface Callback {
        void onConfirm();
    }

    public ConfirmDialog(Context context, Callback callback) {
        this.callback = callback;
        this.builder = new AlertDialog.Builder(context);
        // Back presses and outside taps do not dismiss it, so the button or dismiss() is the only
        // way to close it.
        this.builder.setCancelable(false);
        this.builder.setMessage(FileUtils2.getString(Entry.decryptString("150e081860180b135f17140d79392822")));
        this.builder.setPositiveButton(Entry.decryptString("90c1c9969ddb"), new DialogClickListener(this));
        this.dialog = this.builder.create();
    }

    public void dismiss() {
        this.dialog.dismiss();
    }

    public void show() {
        this.dialog.show();
    }
}
