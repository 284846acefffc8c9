/*
 * Passes file content through a processing step and writes the result back over the source, and it
 * inspects file headers. importFromUri and encryptFileInPlace each read the whole source into
 * memory and write it to one fixed temp file in the external cache directory. They then call
 * S.encFile on that path, copy the temp file back over the source, and delete it. Both methods use
 * the same temp file name. The header helpers read the first 10 bytes, convert them with toHex,
 * and compare the text against fixed signatures.
 */
package app.storage;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.talmeto.mam.shellframe.S;

import com.talmeto.reflect.Entry;
import com.tencent.qax.xlog.Log;

import app.debug.DebugLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    private static String logTag =Entry.f("1a050f225a18080b4e");
    public FileUtils()
    {
    }
    /**
     * Masking with 0xFF turns each signed byte into 0..255 before formatting; for example, byte -1
     * becomes 255. The builder is presized at two characters per byte.
     */
    public static String toHex(byte[] bytes){
        StringBuilder ret = new StringBuilder(bytes.length*2);
        for (int i=0;i<bytes.length;i++) {
            ret.append(String.format(Entry.f("52525d31"), bytes[i] & 0xFF));
        }
        return ret.toString();
    }
    /**
     * Copies until read returns 0 or -1, then closes both streams. A null out closes in and
     * returns at once. Copy errors are logged and thrown on to the caller.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        if (out == null){in.close();return;}
        try {
            byte[] buf=new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (Exception e) {
            Log.w(FileUtils.logTag,Entry.f("140f1b12752a13071e102122146e")+e);
            // The exception still propagates to the caller after the finally block has closed both
            // streams.
            throw e;
        }finally {
            try {
                in.close();
                out.close();
            } catch (Exception e) {
                Log.w(FileUtils.logTag,Entry.f("140e080856710a1e4c614f")+e);
            }
        }
    }
    /**
     * Reads the full uri content, processes it through the temp file, and writes it back to the
     * same uri. Failures are logged and not thrown.
     */
    public static void importFromUri(Context ctx,Uri uri){
        Log.i(FileUtils.logTag,Entry.f("12100c0752411b33630c0c0b1e41292c1f55")+uri);
        ContentResolver resolver=ctx.getContentResolver();
        InputStream fis = null;
        try {
            // If opening fails, fis stays null, data stays null, and the method returns before
            // touching any file.
            fis = resolver.openInputStream(uri);
        }catch (FileNotFoundException e){
            Log.w(FileUtils.logTag,Entry.f("18120e1b822717174a3a1b22632d12636027256665")+e);
        }

        byte[] data=null;
        if(null!=fis) {
            // try-with-resources closes the stream even when a read fails, and a read failure
            // leaves data null.
            try (InputStream in = fis) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = -1;
                while ((len = in.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }
                data = baos.toByteArray();
                fis.close();
                baos.close();
            } catch (IOException e) {
                Log.w(FileUtils.logTag, Entry.f("05050a151b331e185b1a4f0b4c406163") + e);
            }
        }
        Log.i(FileUtils.logTag,Entry.f("12100c0752411b33630c0c0b1e301e0f60286d5c")+data);
        if(null==data){
            return;
        }
        Log.i(FileUtils.logTag,Entry.f("12100c0752411b33630c0c0b1e301e0f602861182830753d19788d")+data.length);
        FileUtils.logHeader(data);
        File dirInfo=ctx.getExternalCacheDir();
        // This is the same fixed name encryptFileInPlace uses.
        File fi=new File(dirInfo,Entry.f("58501c0857331424711044176b33440f6825612d32"));
        try {
            if(fi.exists()) fi.delete();
            try(FileOutputStream fos=new FileOutputStream(fi)){
                fos.write(data);
            }
            // S.encFile runs only after the inner try has closed the output stream, so the full
            // data is on disk when it receives the path.
            S.encFile(fi.toString());
        } catch (IOException e) {
            Log.w(FileUtils.logTag,Entry.f("12100c0752411b33630c0c0b1e3129151f55")+e);
            // Removing the temp file on failure is what makes the existence check below skip the
            // write-back.
            fi.delete();
        }
        // If the temp file was never written in full, the uri content is left unchanged.
        if(!fi.exists()) return;
        OutputStream os=null;
        try {
            os=resolver.openOutputStream(uri);
            // copyStream closes both the FileInputStream and os whether or not the copy succeeds.
            copyStream(new FileInputStream(fi),os);
        }catch (Exception e){
            Log.w(FileUtils.logTag,Entry.f("140f1b12752a13071e102122146e")+e);
            // If writing back fails after the uri was opened for writing, the content at uri is
            // deleted. If it could not be opened, the content is left as it is.
            if(null!=os) resolver.delete(uri,null,null);
        }
        // The temp file is removed whether or not the write-back succeeded.
        if(fi.exists()) fi.delete();
    }
    /**
     * Runs the same pipeline as importFromUri, with a file path as both source and destination. A
     * null path or a missing file returns with nothing changed. A read failure is caught by the
     * outer handler and also leaves the file untouched.
     */
    public static void encryptFileInPlace(Context ctx,String path){
        DebugLogger.logBuilt("12100c0752411b33630c0c0b1e3e160f6d6f53", new StringBuilder(), path, FileUtils.logTag);
        if(null==path){
            return;
        }
        File file=new File(path);
        if(!file.exists()){
            Log.w(logTag,Entry.f("12100c0752411b33630c0c0b146e282a5027141f65286755245e572239672a3878373a"));
            return;
        }
        try(FileInputStream fis=new FileInputStream(file);ByteArrayOutputStream baos=new ByteArrayOutputStream()){
            byte[] buffer = new byte[1024];
            int len = -1;
            while ((len = fis.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            byte[] data = baos.toByteArray();
            fis.close();
            baos.close();
            Log.i(logTag,Entry.f("12100c0752411b33630c0c0b1e301e0f60286d5c")+data);
            if(null==data){
                return;
            }
            Log.i(logTag,Entry.f("12100c0752411b33630c0c0b1e301e0f602861182830753d19788d")+data.length);
            FileUtils.logHeader(data);
            File dirInfo=ctx.getExternalCacheDir();
            File fi=new File(dirInfo,Entry.f("58501c0857331424711044176b33440f6825612d32"));
            try {
                if(fi.exists()) fi.delete();
                try(FileOutputStream fos=new FileOutputStream(fi)){
                    fos.write(data);
                }
                S.encFile(fi.toString());
            } catch (IOException e) {
                Log.w(FileUtils.logTag,Entry.f("12100c0752411b33630c0c0b1e3129151f55")+e);
                fi.delete();
            }
            if(!fi.exists()) return;
            // Opening fos1 truncates the original file, so a failure partway through leaves it
            // incomplete. The catch deletes it; a file that could not be opened is left as it is.
            boolean opened=false;
            try(FileInputStream fis1=new FileInputStream(fi);FileOutputStream fos1=new FileOutputStream(file))
            {
                opened=true;
                byte[] buffer1=new byte[1024];
                int len1;
                while((len1=fis1.read(buffer1))!=-1){
                    fos1.write(buffer1,0,len1);
                }
            }catch (IOException e){
                Log.w(logTag,Entry.f("12100c0752411b33630c0c0b1e43292c5112151b26332e4e333056356f67")+e);
                if(opened) file.delete();
            }finally {
                // The temp file is deleted after every outcome of the copy-back.
                if(fi.exists()) fi.delete();
            }
        } catch (IOException e) {
            Log.w(logTag,Entry.f("12100c0752411b33630c0c0b1e401a246155162e172f607f61")+e);
        }
    }
    /**
     * Returns the first 10 bytes as hex, or null if the file cannot be opened. Only one read is
     * made, so if that read returns fewer than 10 bytes, the result is also null.
     */
    public static String readHeaderHex(File f){
        byte[] dataHeader = new byte[10];
        try (FileInputStream fis = new FileInputStream(f)) {
            int read = fis.read(dataHeader, 0, dataHeader.length);
            if(read<10) return null;
        } catch (Exception e) {
            Log.i(FileUtils.logTag, Entry.f("110907161b260609670a4f0b4c406163") + e);
            return null;
        }
        String hdhex = FileUtils.toHex(dataHeader);
        DebugLogger.logBuilt("110907161b260609670a6950", new StringBuilder(), hdhex, FileUtils.logTag);
        return hdhex;
    }
    /**
     * The Parcelable extra "output" takes precedence over getData. An intent carrying both returns
     * the extra, and a null intent returns null.
     */
    public static Uri getUriFromIntent(Intent i){
        if(null==i) return null;
        Uri outUri =null;
        Bundle ext = i.getExtras();
        if(null!=ext)
            outUri=ext.getParcelable("output");
        if(null==outUri)
            outUri=i.getData();
        return outUri;
    }
    /**
     * Returns true only when the uri opens and isKnownFileType matches its header. Failures
     * opening or reading the uri return false.
     */
    public static boolean isEncryptedUri(Context ctx, Uri uri){
        ContentResolver resolver = ctx.getContentResolver();
        boolean isEnc=false;
        try(InputStream fin = resolver.openInputStream(uri);){
            if(null!=fin){
                isEnc=isKnownFileType(fin);
            }
        }catch (FileNotFoundException e){
            Log.i(FileUtils.logTag,Entry.f("1e13221e5a300a314c3d160c633b57201f55")+e);
            return false;
        } catch (IOException e) {
            Log.i(FileUtils.logTag, Entry.f("24161d165a26470d6216200b1e3129156a276d5c")+e);
            return false;
        }
        return isEnc;
    }
    /**
     * Consumes up to 10 bytes from fin, which advances the caller's stream position. Fewer than 10
     * bytes from the single read returns false.
     */
    public static boolean isKnownFileType(InputStream fin)
    {
        try {
            byte[] dataHeader = new byte[10];
            int read = fin.read(dataHeader, 0, dataHeader.length);
            if (read < 10) return false;
            String hdhex = FileUtils.toHex(dataHeader);
            Log.i(FileUtils.logTag, Entry.f("1e13221e5a300a314c3d160c633b572b6016171f17642e") + hdhex);
            if (hdhex.startsWith(Entry.f("31282f51"))) return true;
            if (hdhex.startsWith(Entry.f("4f595e49070e5b59"))) return true;
            if (hdhex.startsWith(Entry.f("43575f52077f5864"))) return true;
            if (hdhex.startsWith(Entry.f("43545f35"))) return true;
            if (hdhex.startsWith(Entry.f("47525b490b81595c085d5c5c11856c531331686c"))) return true;
            // Unlike the other checks, this uses contains, so the signature matches at any
            // position in the hex text, not only at the start.
            if (hdhex.contains(Entry.f("41586045047a5c5c"))) return true;
            if (hdhex.startsWith(Entry.f("46215f46770f265d"))) return true;
            return false;


        } catch (IOException e) {
            Log.i(FileUtils.logTag, Entry.f("1e13221e5a300a314c3d160c633b57156016175c281c605433788d") + e);
            return false;
        }
    }
    /**
     * A null path, or any failure opening or reading the file, returns false.
     */
    public static boolean isEncryptedFile(String path) {
        if(null==path) return false;
        try(FileInputStream fin = new FileInputStream(path);){
            return isKnownFileType(fin);
        } catch (Exception e) {
            Log.i(FileUtils.logTag,Entry.f("1e13221e5a300a314c3d160c633b4f216c19164c2416669261193b356f67")+e);
        }
        return false;
    }
    /**
     * Logs the first 16 bytes only. A null array or one shorter than 16 logs nothing.
     */
    public static void logHeader(byte[] aes){
        if(null==aes) return;
        if(aes.length<16){
            return;
        }
        StringBuilder builder=new StringBuilder();
        for(int i=0;i<16;i++){
            builder.append(String.format(Entry.f("52525d311b"),aes[i]));
        }
        Log.i(FileUtils.logTag,Entry.f("1b0f1037523d0a1d1e1a1b22146e")+builder.toString());

    }
    /**
     * Always returns null.
     */
    public static Intent newIntent(){
        return null;
    }
}
