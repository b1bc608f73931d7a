package app.model;

import android.os.Parcel;
import android.os.Parcelable;
import app.passport.ScanUtils;

/**
 * An SDK event: a code (1..25, names in ScanUtils.nameOfErrorCode) and a message.
 * Parcelable because it travels in intents (the activity result "ActivityResultEvent" and the event broadcast).
 */
public final class DaonEvent implements Parcelable {
   public static final Parcelable.Creator<DaonEvent> CREATOR = new Parcelable.Creator<DaonEvent>() {
      @Override
      public DaonEvent createFromParcel(Parcel in) {
         return new DaonEvent(in.readInt(), in.readString());
      }

      @Override
      public DaonEvent[] newArray(int size) {
         return new DaonEvent[size];
      }
   };
   private final int code;
   private final String message;

   public DaonEvent(int code, String message) {
      this.code = code;
      this.message = message;
   }

   public int getCode() {
      return this.code;
   }

   public String getMessage() {
      return this.message;
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      dest.writeInt(this.code);
      dest.writeString(this.message);
   }

   @Override
   public String toString() {
      return "DaonEvent(" + ScanUtils.nameOfErrorCode(this.code) + ", " + this.message + ")";
   }
}
