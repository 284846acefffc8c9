package app.log.report;

import android.content.Context;
import android.os.storage.StorageManager;

import com.talmeto.reflect.Entry;
import com.tencent.qax.xlog.Log;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class StorageVolumeUtils {
    /**
     * Returns null when the storage service is unavailable or any reflective step throws. The
     * array order follows the platform volume list.
     */
    public static StorageVolumeInfo[] getStorageVolumes(Context context) {
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (storageManager == null) {
            return null;
        }
        try {
            Method getVolumeList = StorageManager.class.getMethod(Entry.decryptString("10051f235c251a0f5b37162152"), new Class[0]);
            Object volumes = getVolumeList.invoke(storageManager, new Object[0]);
            // Array.getLength is used because the returned array's element type is only known
            // through reflection.
            int volumeCount = Array.getLength(volumes);
            StorageVolumeInfo[] volumeInfos = new StorageVolumeInfo[volumeCount];
            for (int i = 0; i < volumeCount; i++) {
                // A wrong element type makes the constructor throw IllegalArgumentException. The
                // catch below then turns the whole call into null.
                volumeInfos[i] = new StorageVolumeInfo(Array.get(volumes, i));
            }
            return volumeInfos;
        } catch (Exception exception) {
            Log.e("j", Entry.decryptString("10051f235c251a0f5b371621528857") + exception.getMessage(), exception);
            return null;
        }
    }

    /**
     * Wraps one platform volume object. Every getter invokes the hidden accessor through
     * reflection and lets its reflective exceptions reach the caller.
     */
    public static class StorageVolumeInfo {
        private boolean emulated;
        private File path;
        private int mode;
        private int userId;
        private int mtpStorageId;
        private boolean allowMassStorage;
        private boolean primary;
        private long maxFileSize;
        private int accessFlags = 0;
        private boolean removable;
        private Object volume;
        /**
         * The field initializer runs before the constructor body, which is why the constructor
         * declares ClassNotFoundException.
         */
        private Class volumeClass = Class.forName(Entry.decryptString("16100f075c2a0b52611a5521523b29246212614d192f604a26191f22213c2223"));

        StorageVolumeInfo(Object volumeObj) throws ClassNotFoundException {
            if (!volumeClass.isInstance(volumeObj)) {
                throw new IllegalArgumentException(Entry.decryptString("180405595d281b4c6715201c5f3c1820251c195c36166d37201b505922233a2b74"));
            }
            volume = volumeObj;
        }

        /**
         * Unboxing the reflective result throws NullPointerException if the accessor returns null.
         * The same applies to every primitive getter below.
         */
        public boolean isAllowMassStorage() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
            if ((accessFlags & 64) == 0) {
                allowMassStorage = (Boolean) volumeClass.getDeclaredMethod(Entry.decryptString("160e071c4406061d4d3a1b154c2d1c20"), new Class[0]).invoke(volume, new Object[0]);
                accessFlags &= 64;
            }
            return allowMassStorage;
        }

        public int getMode() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
            if ((accessFlags & 2) == 0) {
                mode = (Integer) volumeClass.getDeclaredMethod(Entry.decryptString("10051f355644081e671b1b17693c2e1f"), new Class[0]).invoke(volume, new Object[0]);
                accessFlags &= 2;
            }
            return mode;
        }

        public long getMaxFileSize() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
            if ((accessFlags & 256) == 0) {
                maxFileSize = (Long) volumeClass.getDeclaredMethod(Entry.decryptString("10051f3e5a392d13621040175431"), new Class[0]).invoke(volume, new Object[0]);
                accessFlags &= 256;
            }
            return maxFileSize;
        }

        public int getMtpStorageId() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
            if ((accessFlags & 128) == 0) {
                mtpStorageId = (Integer) volumeClass.getDeclaredMethod(Entry.decryptString("10051f3e474139074d10211e631f27246612"), new Class[0]).invoke(volume, new Object[0]);
                accessFlags &= 128;
            }
            return mtpStorageId;
        }

        public String getPath() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
            if ((accessFlags & 4) == 0) {
                Method getPathMethod = volumeClass.getDeclaredMethod(Entry.decryptString("10051f295a3d0f2a67170a"), new Class[0]);
                path = (File) getPathMethod.invoke(volume, new Object[0]);
                accessFlags &= 4;
            }
            // Returns null rather than throwing when the volume has no path.
            return (path != null) ? path.toString() : null;
        }

        public int getUserId() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
            if ((accessFlags & 1) == 0) {
                userId = (Integer) volumeClass.getDeclaredMethod(Entry.decryptString("10051f284728190b5910360c"), new Class[0]).invoke(volume, new Object[0]);
                accessFlags &= 1;
            }
            return userId;
        }

        public boolean isRemovable() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
            if ((accessFlags & 32) == 0) {
                removable = (Boolean) volumeClass.getDeclaredMethod(Entry.decryptString("1e132e1e462506185b0f"), new Class[0]).invoke(volume, new Object[0]);
                accessFlags &= 32;
            }
            return removable;
        }

        public boolean isPrimary() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
            if ((accessFlags & 8) == 0) {
                primary = (Boolean) volumeClass.getDeclaredMethod(Entry.decryptString("1e133b076226061e57"), new Class[0]).invoke(volume, new Object[0]);
                accessFlags &= 8;
            }
            return primary;
        }

        public boolean isEmulated() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
            if ((accessFlags & 16) == 0) {
                emulated = (Boolean) volumeClass.getDeclaredMethod(Entry.decryptString("1e133d165e281d0b5c170a"), new Class[0]).invoke(volume, new Object[0]);
                accessFlags &= 16;
            }
            return emulated;
        }

        @Override
        public String toString() {
            // Calls every getter in turn. Any reflective failure logs and returns null instead of
            // a partial string, so callers must handle null.
            try {
                StringBuilder builder = new StringBuilder();
                builder.append(Entry.decryptString("250511284728190b59103d156a4112202550"))
                        .append(Entry.decryptString("1a331f1c49320c07870f62")).append(getUserId())
                        .append(Entry.decryptString("570d3b1a472962")).append(getPath())
                        .append(Entry.decryptString("570d2f16483419134e1f161568151b58")).append(getMode())
                        .append(Entry.decryptString("570d3b076226061e5768")).append(isPrimary())
                        .append(Entry.decryptString("570d3d165e281d0b5c170a63")).append(isEmulated())
                        .append(Entry.decryptString("570d2e1e462506185b0f62")).append(isRemovable())
                        .append(Entry.decryptString("570d26054b230a1d5b191d0b6d3e1626606a")).append(getMtpStorageId())
                        .append(Entry.decryptString("570d2a1d5f281c2f5f1a2041523b292462126e")).append(isAllowMassStorage())
                        .append(Entry.decryptString("570d261a530f0e105b3a162a6389")).append(getMaxFileSize())
                        .append(Entry.decryptString("2a"));
                return builder.toString();
            } catch (Exception exception) {
                Log.e("j", Entry.decryptString("030f3c05492a1509144b") + exception.getMessage(), exception);
                return null;
            }
        }
    }
}
