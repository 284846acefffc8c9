package app.renvotec.hook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.talmeto.common.AppContext;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host share-button rewiring as WztApplication.onCreate installs it after the licence gate
 * (ActivityHooker.register on the origin app). The host app's activity and button classes are
 * named by hidden tokens, which no Java source can spell (they start with a digit), so the test
 * defines host classes of those names at run time, as the host app's own class loader would hold.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityHookerTest {
    static final String HOST_ACTIVITY = "141049044b44550f610d0d175d315512571e271f17706b3e1d2a5424263b1e3678323764843c323a35746e";
    static final String HOST_TEXT_VIEW = "141049044b44550f610d0d175d3155266a1a1e193370704e20243a61592c2f3498292f2b7658322947";
    static final String SHARE_TEXT = "92eaf19591ec";
    static final String PATH_EXTRA = "312927366b123b34";

    /** The host app's classes: a subclass with one constructor passing its arguments on. */
    static class HostClasses extends ClassLoader {
        HostClasses() {
            super(ActivityHookerTest.class.getClassLoader());
        }

        Class<?> define(String name, String superName, String constructor) {
            ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS);
            cw.visit(Opcodes.V1_8, Opcodes.ACC_PUBLIC, name, null, superName, null);
            MethodVisitor mv = cw.visitMethod(Opcodes.ACC_PUBLIC, "<init>", constructor, null, null);
            mv.visitCode();
            mv.visitVarInsn(Opcodes.ALOAD, 0);
            if (!constructor.equals("()V")) {
                mv.visitVarInsn(Opcodes.ALOAD, 1);
            }
            mv.visitMethodInsn(Opcodes.INVOKESPECIAL, superName, "<init>", constructor, false);
            mv.visitInsn(Opcodes.RETURN);
            mv.visitMaxs(0, 0);
            mv.visitEnd();
            cw.visitEnd();
            byte[] bytes = cw.toByteArray();
            return defineClass(name, bytes, 0, bytes.length);
        }
    }

    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void theHostShareButtonOpensTheChooserForTheFileOfTheIntent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostClasses host = new HostClasses();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> hostActivity = (Class<? extends Activity>) host.define(HOST_ACTIVITY, "android/app/Activity", "()V");
        Class<?> hostButton = host.define(HOST_TEXT_VIEW, "android/widget/TextView", "(Landroid/content/Context;)V");
        File file = new File(app.getFilesDir(), "report.txt");
        Files.write(file.toPath(), "report".getBytes(StandardCharsets.UTF_8));
        Intent launch = new Intent().putExtra(PATH_EXTRA, file.getPath());

        AppContext.getInstance().initOriginApp();
        ActivityHooker.getInstance().register(AppContext.getInstance().getOriginApp());

        ActivityController<? extends Activity> controller = Robolectric.buildActivity(hostActivity, launch).create();
        Activity activity = controller.get();
        TextView share = (TextView) hostButton.getConstructor(Context.class).newInstance(activity);
        share.setText(SHARE_TEXT);
        activity.setContentView(share);
        controller.start().resume().visible();
        settle();
        assertTrue(share.performClick());

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getData().toString().contains(app.getPackageName()));

        // Any other activity class keeps the button as it is
        ActivityController<Activity> otherController = Robolectric.buildActivity(Activity.class, launch).create();
        TextView same = (TextView) hostButton.getConstructor(Context.class).newInstance(otherController.get());
        same.setText(SHARE_TEXT);
        otherController.get().setContentView(same);
        otherController.start().resume().visible();
        settle();
        assertFalse(same.hasOnClickListeners());
    }
}
