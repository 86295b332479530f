/*
 * Parcelable pair of package name and class name that identifies an app component. equals and
 * hashCode both use the two names, so instances work as map keys or set elements, and the parcel
 * code writes and reads the two strings in the same order.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class ComponentRef implements Parcelable {

    /*--- Fields ---*/

    public String packageName;
    public String className;

    /*--- Constructor ---*/

    public ComponentRef(String packageName, String className) {
        this.packageName = packageName;
        this.className = className;
    }

    /**
     * Reads the fields in the order writeToParcel writes them; changing one order without the
     * other swaps the names.
     */
    private ComponentRef(Parcel in) {
        packageName = in.readString();
        className = in.readString();
    }

    /*--- Methods ---*/

    @Override
    public boolean equals(Object obj) {
        boolean equals = false;

        if (obj instanceof ComponentRef) {
            ComponentRef objCompRef = (ComponentRef) obj;

            // Both names must be non-null on this side; a null name on the other side just
            // compares unequal.
            if (packageName.equals(objCompRef.packageName) && className.equals(objCompRef.className))
                equals = true;
        }

        return equals;
    }

    @Override
    public int hashCode() {
        return Objects.hash(packageName, className);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(packageName);
        parcel.writeString(className);
    }

    public static final Parcelable.Creator<ComponentRef> CREATOR =
            new Parcelable.Creator<ComponentRef>() {

                @Override
                public ComponentRef createFromParcel(Parcel parcel) {
                    return new ComponentRef(parcel);
                }

                @Override
                public ComponentRef[] newArray(int size) {
                    return new ComponentRef[size];
                }
            };

}
