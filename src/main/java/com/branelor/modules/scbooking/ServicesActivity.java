/*
 * Lists the bookable services for the booking id from the launching intent, and opens a details
 * screen for a tapped service. onCreate reads the booking and page ids, binds the views with a
 * swipe-to-refresh listener, and calls loadServices when a network is available. loadServices
 * queues one GET request: a non-empty parsed list fills the list view, an empty or unparseable
 * response leads to showEmptyState, and a failed or offline request leads to showNetworkError.
 * Each of these loadServices outcomes stops the refresh indicator.
 */
package com.branelor.modules.scbooking;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.branelor.modules.scbooking.BookingIO.BookingHelper;
import com.branelor.modules.scbooking.BookingIO.BookingService;
import com.branelor.modules.scbooking.BookingIO.ServiceList;
import com.branelor.modules.scbooking.BookingIO.ServiceUrls;
import com.branelor.modules.scbooking.adapter.ServicesAdapter;
import com.branelor.widget.SCAdActivity;

import java.util.HashMap;

import org.json.JSONException;

public class ServicesActivity extends SCAdActivity {
    public ListView listView;
    public SwipeRefreshLayout refreshLayout;
    public ProgressBar progressBar;
    public LinearLayout errorLayout;
    public TextView errorMessage;
    private String pageId;

    /**
     * Sets the network message itself, unlike showEmptyState, which shows the same error layout
     * with whatever message it already holds.
     */
    private void showNetworkError() {
        errorMessage.setText(R.string.scbooking_error_network);
        progressBar.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The refresh listener captures the booking id, so every swipe reloads the same booking.
     */
    private void initViews(final String bookingId) {
        errorLayout = findViewById(R.id.service_list_error);
        progressBar = findViewById(R.id.progress_loader);
        listView = findViewById(R.id.services_list);
        refreshLayout = findViewById(R.id.loader);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadServices(bookingId);
            }
        });
        errorMessage = findViewById(R.id.service_list_error_message);
    }

    private void showEmptyState() {
        progressBar.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        refreshLayout.setRefreshing(false);
    }

    public void loadServices(final String bookingId) {
        if (BookingHelper.isNetworkAvailable(getSystemService(Context.CONNECTIVITY_SERVICE))) {
            HashMap<String, String> params = new HashMap<>();
            params.put("booking_id", bookingId);
            // The booking id is passed to buildUrl under the key booking_id.
            String url = ServiceUrls.buildUrl(ServiceUrls.Action.GET_SERVICES, params);
            StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Stays null when the response is not valid JSON; that case is logged and then
                    // handled like an empty list.
                    ServiceList serviceList = null;
                    try {
                        serviceList = new ServiceList(response);
                    } catch (JSONException e) {
                        Log.e(ServicesActivity.class.getSimpleName(), e.getMessage(), e);
                    }
                    if (serviceList != null) {
                        // An empty list falls through to showEmptyState, while the return below
                        // skips it after a successful fill.
                        if (serviceList.size() != 0) {
                            ServicesAdapter adapter = new ServicesAdapter(ServicesActivity.this, serviceList);
                            listView.setAdapter(adapter);
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // The adapter item at the tapped position is the
                                    // BookingService handed to the details screen as a parcelable
                                    // inside the args bundle.
                                    BookingService service = (BookingService) parent.getAdapter().getItem(position);
                                    Intent intent = new Intent(getApplicationContext(), ServiceDetailsActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelable("service", service);
                                    intent.putExtra("args", bundle);
                                    intent.putExtra("PAGE_ID", pageId);
                                    ServicesActivity.this.startActivity(intent);
                                }
                            });
                            progressBar.setVisibility(View.GONE);
                            errorLayout.setVisibility(View.GONE);
                            if (refreshLayout != null) {
                                refreshLayout.setRefreshing(false);
                            }
                            return;
                        }
                    } else {
                        Log.e(ServicesActivity.class.getSimpleName(), "Service collection is null");
                    }
                    showEmptyState();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(ServicesActivity.class.getSimpleName(), error.getMessage(), error);
                    showNetworkError();
                    // The indicator is stopped here and in the offline branch, since
                    // showNetworkError does not touch it.
                    refreshLayout.setRefreshing(false);
                }
            });
            RequestManager.getInstance().addToRequestQueue(request);
        } else {
            showNetworkError();
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scbooking_services_list_layout);
        setupToolbar();
        Intent intent = getIntent();
        final String bookingId = intent.getStringExtra("booking_id");
        pageId = intent.getStringExtra("PAGE_ID");
        initViews(bookingId);
        if (BookingHelper.isNetworkAvailable(getSystemService(Context.CONNECTIVITY_SERVICE))) {
            loadServices(bookingId);
        } else {
            // Unlike the offline branch of loadServices, this path does not stop the refresh
            // indicator.
            showNetworkError();
        }
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        setTitle(R.string.scbooking_title_booking_services);
        return super.onCreateView(parent, name, context, attrs);
    }
}
