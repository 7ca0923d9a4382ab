/*
 * Carries a view's saved state plus a map of named Bundles through a Parcel. writeToParcel writes
 * the parent state, the entry count, all keys as one array and all Bundles as one typed array. The
 * private Parcel constructor reads them back in that same order and pairs keys with Bundles by
 * position. CREATOR routes both creation paths to that constructor.
 */
package app.state;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SimpleArrayMap;
import androidx.customview.view.AbsSavedState;

public class ExtendableSavedState extends AbsSavedState {


  /**
   * Keyed by name; callers put and read Bundles directly because the map itself is public and
   * final.
   */
  public final SimpleArrayMap<String, Bundle> states;

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb
      .append("ExtendableSavedState{")
      .append(Integer.toHexString(System.identityHashCode(this)))
      .append(" states=")
      .append(states)
      .append("}");
    return sb.toString();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    // The count goes first so the reader can size both arrays before reading them; an empty map
    // writes 0 followed by two empty arrays.
    final int n = states.size();
    dest.writeInt(n);
    String[] keys = new String[n];
    Bundle[] values = new Bundle[n];
    for (int i = 0; i < n; i++) {
      keys[i] = states.keyAt(i);
      values[i] = states.valueAt(i);
    }
    dest.writeStringArray(keys);
    dest.writeTypedArray(values, 0);
  }

  public ExtendableSavedState(Parcelable superState) {
    super(superState);
    states = new SimpleArrayMap<>();
  }

  private ExtendableSavedState(Parcel in, ClassLoader loader) {
    super(in, loader);
    final int n = in.readInt();
    String[] keys = new String[n];
    // readStringArray fills an existing array, so it must be allocated with the same length that
    // was written.
    in.readStringArray(keys);
    Bundle[] values = new Bundle[n];
    in.readTypedArray(values, Bundle.CREATOR);
    states = new SimpleArrayMap<>(n);
    for (int i = 0; i < n; i++) {
      states.put(keys[i], values[i]);
    }
  }

  public static final Parcelable.Creator<ExtendableSavedState> CREATOR =
    new Parcelable.ClassLoaderCreator<ExtendableSavedState>() {
      @Override
      public ExtendableSavedState createFromParcel(Parcel in, ClassLoader loader) {
        return new ExtendableSavedState(in, loader);
      }

      @Override
      public ExtendableSavedState createFromParcel(Parcel in) {
        // Without a class loader, the parent state is read with null as its loader.
        return new ExtendableSavedState(in, null);
      }

      @Override
      public ExtendableSavedState[] newArray(int size) {
        return new ExtendableSavedState[size];
      }
    };
}
