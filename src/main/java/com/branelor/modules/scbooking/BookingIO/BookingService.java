/*
 * Reads one service from its JSON object and can be passed between screens in a Parcel.
 */
package com.branelor.modules.scbooking.BookingIO;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One service of a booking, as the booking server lists it.
 */
public class BookingService implements Parcelable {

    public String name;
    public String description;
    public double price;
    public String currency;
    public String imageUrl;

    BookingService(JSONObject json) {
        // Missing fields fall back: name and description to empty strings, price to 0, currency to
        // USD and image to null.
        name = json.optString("name");
        description = json.optString("description");
        price = json.optDouble("price", 0);
        currency = json.optString("currency", "USD");
        imageUrl = json.optString("image", null);
    }

    private BookingService(Parcel in) {
        name = in.readString();
        description = in.readString();
        price = in.readDouble();
        currency = in.readString();
        imageUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the same order the Parcel constructor reads them; changing one
        // order without the other mixes the fields up.
        dest.writeString(name);
        dest.writeString(description);
        dest.writeDouble(price);
        dest.writeString(currency);
        dest.writeString(imageUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR is the static field Android looks up to rebuild services from a Parcel.
     */
    public static final Creator<BookingService> CREATOR = new Creator<BookingService>() {
        @Override
        public BookingService createFromParcel(Parcel in) {
            return new BookingService(in);
        }

        @Override
        public BookingService[] newArray(int size) {
            return new BookingService[size];
        }
    };
}
