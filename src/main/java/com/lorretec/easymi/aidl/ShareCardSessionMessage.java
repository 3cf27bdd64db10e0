/*
 * Parcels a shared message as two fields, content then kind code, and maps the code back to the
 * enum on demand through EContentType.valueOf(int).
 */
package com.lorretec.easymi.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorretec.eweixin.portal.chat.EContentType;

/** A message another app shares as a card: its content JSON and its kind (EContentType.value()). */
public class ShareCardSessionMessage implements Parcelable {
    public String content;
    public int iEContentType;

    public EContentType getEContentType(int i) {
        // Whatever valueOf returns for an unknown code is passed through unchanged.
        return EContentType.valueOf(i);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The string goes first, then the int; createFromParcel reads them in the same order, and
        // a mismatch would misread both fields.
        dest.writeString(content);
        dest.writeInt(iEContentType);
    }

    public static final Creator<ShareCardSessionMessage> CREATOR = new Creator<ShareCardSessionMessage>() {
        @Override
        public ShareCardSessionMessage createFromParcel(Parcel in) {
            ShareCardSessionMessage m = new ShareCardSessionMessage();
            m.content = in.readString();
            m.iEContentType = in.readInt();
            return m;
        }

        @Override
        public ShareCardSessionMessage[] newArray(int size) {
            return new ShareCardSessionMessage[size];
        }
    };
}
