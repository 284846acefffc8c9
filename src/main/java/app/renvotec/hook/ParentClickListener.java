package app.renvotec.hook;

import android.content.Intent;
import android.view.View;

import com.talmeto.reflect.Entry;

import app.sandbox.chooser.ChooserManager;
import safe.file.SafeFiles;

/**
 * Opens the share chooser for the file path in the activity's intent extras. It follows the same
 * steps as the listener set by ClickProxyHandler.
 */
class ParentClickListener implements View.OnClickListener {
    final ActivityHooker.ClickListenerWrapper.DelayedClickTask.ViewClickHandler outer;

    ParentClickListener(ActivityHooker.ClickListenerWrapper.DelayedClickTask.ViewClickHandler outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View v1) {
        // The activity's intent must carry extras. Nothing here catches the exception thrown when
        // they are absent.
        Intent intent = outer.task.wrapper.activity.getIntent();
        String path = intent.getExtras().getString(Entry.decryptString("312927366b123b34"));
        Intent chooserIntent = ChooserManager.createShareIntent(outer.task.wrapper.activity, SafeFiles.newSafeFile(path));
        outer.task.wrapper.activity.startActivity(chooserIntent);
    }
}
