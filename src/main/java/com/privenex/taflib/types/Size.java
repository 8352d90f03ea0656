package com.privenex.taflib.types;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.RequiresApi;

import com.privenex.taflib.helpers.LangHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Describes the size of something.
 */
public class Size implements Parcelable
{
    public int width = 0;
    public int height = 0;

    public static String PARSE_SEPARATOR = "x";

    /**
     * Creates a new Size. The width and height are initialized to 0.
     */
    public Size()
    {
    }


    /**
     * Creates a new Size object with the specified width and height.
     *
     * @param width  The width of the Size.
     * @param height The height of the Size.
     */
    public Size(int width, int height)
    {
        this.width = width;
        this.height = height;
    }


    public Size(Point point)
    {
        this.width = point.x;
        this.height = point.y;
    }


    public Size(Size size)
    {
        width = size.width;
        height = size.height;
    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static Size fromAndroidSize(android.util.Size androidSize)
    {
        return new Size(androidSize.getWidth(), androidSize.getHeight());
    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static List<Size> fromAndroidSizeList(List<android.util.Size> androidSizes)
    {
        List<Size> sizes = new CopyOnWriteArrayList<Size>();
        for (android.util.Size size : androidSizes)
        {
            sizes.add(new Size(size.getWidth(), size.getHeight()));
        }
        return sizes;
    }


    public static Size fromString(String str)
    {
        return parse(str, PARSE_SEPARATOR);
    }


    public static Size parse(String str, String sep)
    {
        String[] parts = str.split(sep);
        if (parts.length == 2)
        {
            int width = LangHelper.toInt(parts[0]);
            int height = LangHelper.toInt(parts[1]);
            return new Size(width, height);
        }

        return new Size(0, 0);
    }


    @Override
    public int describeContents()
    {
        return 0;
    }


    /**
     * Compares this Size with the specified Size object for equality. Two Sizes are equal if and only if they have the
     * same width and height.
     *
     * @param o The Size with which this Size will be compared.
     */
    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof Size))
            return false;
        Size s = (Size) o;
        return width == s.width && height == s.height;
    }


    @Override
    public int hashCode()
    {
        return 31 * width + height;
    }


    public void from(Point p)
    {
        width = p.x;
        height = p.y;
    }


    public void from(Camera.Size s)
    {
        width = s.width;
        height = s.height;
    }


    public int getHeight()
    {
        return height;
    }


    public int getWidth()
    {
        return width;
    }


    public int height()
    {
        return height;
    }


    public boolean isZero()
    {
        return (width == 0 && height == 0);
    }


    public void readFromParcel(Parcel in)
    {
        width = in.readInt();
        height = in.readInt();
    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public android.util.Size toAndroidSize()
    {
        return new android.util.Size(width, height);
    }


    public Point toPoint()
    {
        return new Point(width, height);
    }


    /**
     * Returns the size formatted like "WIDTHxHEIGHT".
     */
    @Override
    public String toString()
    {
        return width + "x" + height;
    }


    /**
     * Get the width of the size.
     *
     * @return width
     */
    public int width()
    {
        return width;
    }


    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeInt(width);
        out.writeInt(height);
    }


    public static final Parcelable.Creator<Size> CREATOR = new Parcelable.Creator<Size>()
    {
        public Size createFromParcel(Parcel in)
        {
            Size s = new Size();
            s.readFromParcel(in);
            return s;
        }


        public Size[] newArray(int size)
        {
            return new Size[size];
        }
    };
}
