/*
 * Carries the state of one face merge between Android components by writing it to a Parcel and
 * reading it back. That state is a title, an image path, whether merging is enabled or finished,
 * and the chosen gender and ethnicity. The Parcel constructor and writeToParcel must agree on
 * field order, and the platform rebuilds instances through CREATOR.
 */
package com.module.face.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MergeBean implements Parcelable {

    private String title;
    private String imagePath;
    private boolean mergeEnabled;
    private boolean mergeFinished;
    private String gender;
    private String ethnicity;
    private boolean ethnicitySelected;

    /**
     * Reads the fields in the same order writeToParcel wrote them; each boolean travels as one
     * byte, where any nonzero byte means true.
     */
    protected MergeBean(Parcel in) {
        title = in.readString();
        imagePath = in.readString();
        mergeEnabled = in.readByte() != 0;
        mergeFinished = in.readByte() != 0;
        gender = in.readString();
        ethnicity = in.readString();
        ethnicitySelected = in.readByte() != 0;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getEthnicity() {
        return ethnicity;
    }

    public void setEthnicity(String ethnicity) {
        this.ethnicity = ethnicity;
    }

    public void setEthnicitySelected(boolean ethnicitySelected) {
        this.ethnicitySelected = ethnicitySelected;
    }

    public MergeBean() {
    }

    /**
     * Parcelable needs a public static field with this exact name; newArray only allocates, so
     * every slot starts as null.
     */
    public static final Creator<MergeBean> CREATOR = new Creator<MergeBean>() {
        @Override
        public MergeBean createFromParcel(Parcel in) {
            return new MergeBean(in);
        }

        @Override
        public MergeBean[] newArray(int size) {
            return new MergeBean[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor: title, imagePath, mergeEnabled,
        // mergeFinished, gender, ethnicity, ethnicitySelected.
        dest.writeString(title);
        dest.writeString(imagePath);
        dest.writeByte((byte) (mergeEnabled ? 1 : 0));
        dest.writeByte((byte) (mergeFinished ? 1 : 0));
        dest.writeString(gender);
        dest.writeString(ethnicity);
        dest.writeByte((byte) (ethnicitySelected ? 1 : 0));
    }
}
