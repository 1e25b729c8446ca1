/*
 * Feeds a list view with booking services, one row per entry of the wrapped ServiceList. Each row
 * is inflated once and its title, description, thumbnail and price views are cached in a holder
 * stored as the view's tag, so a recycled row is only rebound with the service at the requested
 * position. Count and items are read from the ServiceList on every call, so the adapter shows
 * whatever that list holds when the view asks.
 */
package com.branelor.modules.scbooking.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branelor.modules.scbooking.BookingIO.BookingService;
import com.branelor.modules.scbooking.BookingIO.ServiceList;
import com.branelor.modules.scbooking.BookingIO.BookingHelper;
import com.branelor.modules.scbooking.R;

public class ServicesAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private ServiceList services;

    public ServicesAdapter(Context context, ServiceList services) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.services = services;
    }

    /**
     * Inflates without attaching to the parent (false), because the list view adds the row itself;
     * the holder tag set here is what bindView casts back.
     */
    private View newView(ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        View view = inflater.inflate(R.layout.scbooking_services_list_item, parent, false);
        holder.title = view.findViewById(R.id.title_id);
        holder.description = view.findViewById(R.id.desc_id);
        holder.thumbnail = view.findViewById(R.id.thumb_id);
        holder.price = view.findViewById(R.id.price_tag);
        view.setTag(holder);
        return view;
    }

    private void bindView(View view, BookingService service) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // A price of exactly 0 shows the localized free label whatever the currency; any other
        // price goes through BookingHelper.formatPrice together with the service's currency.
        String price = service.price == 0 ?
                context.getString(R.string.scbooking_price_free) : BookingHelper.formatPrice(service.currency, service.price);
        holder.price.setText(price);
        holder.title.setText(service.name);
        holder.description.setText(service.description);
        BookingHelper.loadImage(holder.thumbnail, service.imageUrl, context);
    }

    @Override
    public int getCount() {
        return services.getCount();
    }

    @Override
    public Object getItem(int position) {
        return services.getService(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null convertView was built by newView earlier and already carries a ViewHolder
        // tag, so only rows with nothing to reuse are inflated.
        View view = convertView == null ? newView(parent) : convertView;
        BookingService service = services.getService(position);
        bindView(view, service);
        return view;
    }

    /**
     * Caching the child views spares a findViewById lookup for every field each time a recycled
     * row is rebound.
     */
    private static class ViewHolder { //view holder pattern
        TextView title;
        TextView description;
        ImageView thumbnail;
        TextView price;
    }
}
