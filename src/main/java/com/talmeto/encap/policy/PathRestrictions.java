/*
 * Carries path restriction settings between processes as a Parcelable, made up of two switches and
 * two string lists. getInstance obtains a value through LocalPolicy, and empty gives the all-off
 * default. writeToParcel and the Parcel constructor must keep the same field order: enabled,
 * paths, restricted, allowList. If either side changes alone, every later field is misread.
 */
package com.talmeto.encap.policy;

import android.os.Parcel;
import android.os.Parcelable;

import com.talmeto.reflect.Entry;

import java.util.ArrayList;
import java.util.List;

import app.hook.log.LogUtil;

public class PathRestrictions implements Parcelable {
   public boolean enabled;
   public List paths;
   public boolean restricted;
   public List allowList;

   public static PathRestrictions getInstance() {
      return LocalPolicy.getInstance().buildPolicy();
   }

   /**
    * Empty restrictions: both switches off and both lists empty.
    */
   public static PathRestrictions empty() {
      return new PathRestrictions();
   }

   public PathRestrictions() {
      this.enabled = false;
      this.restricted = false;
      this.paths = new ArrayList();
      this.allowList = new ArrayList();
   }

   /**
    * Reads back what writeToParcel wrote, in the same order.
    */
   protected PathRestrictions(Parcel parcel) {
      this.enabled = parcel.readByte() != 0;
      // createStringArrayList returns null when a null list was written, so paths and allowList
      // can be null after unparceling. The no-arg constructor never leaves them null.
      this.paths = parcel.createStringArrayList();
      this.restricted = parcel.readByte() != 0;
      this.allowList = parcel.createStringArrayList();
   }

   public static final Creator<PathRestrictions> CREATOR = new Creator<PathRestrictions>() {
      public PathRestrictions createFromParcel(Parcel parcel) {
         return new PathRestrictions(parcel);
      }

      public PathRestrictions[] newArray(int size) {
         return new PathRestrictions[size];
      }
   };

   /**
    * Label text is added through the LogUtil helpers and Entry.decryptString. The lists print
    * through their own toString, and the result ends with a closing brace.
    */
   public String toString() {
      StringBuilder builder = new StringBuilder();
      LogUtil.appendDecodedBoth("3f1b", builder, "02130e265d20190b4e1b0a0c7f3e27326d1e271f5131613d6c");
      LogUtil.appendBoolDecoded(builder, this.enabled, "5b421e1b6443061c4e100b2f4e3e4c2b6c2116382c1b6286");
      builder.append(this.paths);
      builder.append(Entry.decryptString("5b421e085620190b4e2c1f207c3a16266e391a2d195d"));
      LogUtil.appendBoolDecoded(builder, this.restricted, "5b4220075a41261c4e29130f5d37332c56216e");
      return builder.append(this.allowList).append('}').toString();
   }

   /**
    * No file descriptors are written, so the content flags are 0.
    */
   public int describeContents() {
      return 0;
   }

   public void writeToParcel(Parcel parcel, int flags) {
      // Each boolean is written as a single byte, 1 or 0; the reader treats any non-zero byte as
      // true.
      parcel.writeByte((byte)(this.enabled ? 1 : 0));
      parcel.writeStringList(this.paths);
      parcel.writeByte((byte)(this.restricted ? 1 : 0));
      parcel.writeStringList(this.allowList);
   }
}
