/*
 * Shows one booking service's name, description, price and image, taken from the service parcelled
 * under "service" in the "args" bundle extra. onCreate binds the views and then calls showService,
 * which fills them and only then swaps the loader for the content.
 */
package com.branelor.modules.scbooking;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branelor.modules.scbooking.BookingIO.BookingHelper;
import com.branelor.modules.scbooking.BookingIO.BookingService;
import com.branelor.widget.SCAdActivity;

public class ServiceDetailsActivity extends SCAdActivity {
    private ProgressBar loader;
    private TextView descriptionView;
    private TextView titleView;
    private ImageView imageView;
    private LinearLayout rootLayout;
    private TextView priceView;

    private void showService(BookingService service) {
        titleView.setText(service.name);
        descriptionView.setText(service.description);
        // A price of exactly 0 shows the free label; any other value, negative ones included, is
        // formatted by formatPrice with the service currency.
        String price = service.price == 0
                ? getString(R.string.scbooking_price_free)
                : BookingHelper.formatPrice(service.currency, service.price);
        priceView.setText(price);
        BookingHelper.loadImage(imageView, service.imageUrl, this);
        loader.setVisibility(View.GONE);
        rootLayout.setVisibility(View.VISIBLE);
    }

    private void bindViews() {
        loader = findViewById(R.id.svc_detail_loader);
        descriptionView = findViewById(R.id.svc_detail_description);
        titleView = findViewById(R.id.svc_detail_title);
        imageView = findViewById(R.id.svc_detail_image);
        rootLayout = findViewById(R.id.svc_detail_root);
        priceView = findViewById(R.id.svc_detail_price);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scbooking_activity_service_details);
        setupToolbar();
        setTitle(R.string.scbooking_title_booking_service_details);
        bindViews();
        // ServicesActivity puts this bundle into the intent when a list item is tapped.
        Bundle args = getIntent().getBundleExtra("args");
        BookingService service = args.getParcelable("service");
        showService(service);
    }
}
