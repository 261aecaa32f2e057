/*
 * Carries the style of a text layer: the string, fill color, border color, border width and font
 * index. Defaults are empty text, black fill, a white border of width 4 and font 0. It implements
 * Parcelable so it can be passed in an Intent or Bundle, written and read field by field in one
 * fixed order.
 */
package pritanor;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

public class TextParams implements Parcelable {
    public String text = new String();
    public int textColor = Color.BLACK;
    public int borderColor = Color.WHITE;
    public int borderWidth = 4;
    public int font = 0;

    public TextParams()
    {

    }

    public TextParams(int font)
    {
        this.font = font;
    }

    /**
     * Must read in the same order writeToParcel writes: text, textColor, borderColor, borderWidth,
     * font. A mismatch would shift every later value.
     */
    public TextParams(Parcel in)
    {
        this.text = in.readString();
        this.textColor = in.readInt();
        this.borderColor = in.readInt();
        this.borderWidth = in.readInt();
        this.font = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.text);
        dest.writeInt(this.textColor);
        dest.writeInt(this.borderColor);
        dest.writeInt(this.borderWidth);
        dest.writeInt(this.font);
    }

    /**
     * Android's Parcelable contract requires this static CREATOR field to rebuild instances and
     * arrays from a Parcel.
     */
    public static final Parcelable.Creator<TextParams> CREATOR = new Parcelable.Creator<TextParams>() {
        @Override
        public TextParams createFromParcel(Parcel in) {
            return new TextParams(in);
        }

        @Override
        public TextParams[] newArray(int size) {
            return new TextParams[size];
        }
    };
}
