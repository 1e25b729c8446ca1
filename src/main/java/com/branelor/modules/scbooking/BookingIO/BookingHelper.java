/*
 * Gathers small helpers for the booking screens: checking for a connection, formatting a price and
 * loading an image into a view.
 */
package com.branelor.modules.scbooking.BookingIO;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Locale;

public class BookingHelper {

    /** The date of an entry as the booking server writes it. */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);

    /** Takes the connectivity service as getSystemService returns it. */
    public static boolean isNetworkAvailable(Object connectivityService) {
        // Anything other than a ConnectivityManager, null included, counts as no network.
        if (!(connectivityService instanceof ConnectivityManager)) {
            return false;
        }
        NetworkInfo info = ((ConnectivityManager) connectivityService).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The price in the given ISO 4217 currency, in the device's locale. */
    public static String formatPrice(String currency, double price) {
        // The currency sets the symbol and decimals and the device locale sets the layout; e.g.
        // "EUR" and 3.5 give €3.50 in a US locale. An unknown code makes Currency.getInstance
        // throw IllegalArgumentException.
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setCurrency(Currency.getInstance(currency));
        return format.format(price);
    }

    public static void loadImage(ImageView imageView, String url, Context context) {
        Glide.with(context).load(url).into(imageView);
    }
}
