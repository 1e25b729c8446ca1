/*
 * Shows a month calendar of booking entries fetched for this device and booking, and lists a day's
 * entries when that day is picked. onCreate reads the booking and page ids from the arguments, and
 * onViewCreated binds the views and starts loadEntries. onResume reloads whenever the shared
 * static active flag has been cleared. loadEntries queues one GET request whose response fills the
 * calendar and wires the day and month listeners. An offline or failed request goes through
 * showRetry instead, whose button calls loadEntries again with the same view.
 */
package com.branelor.modules.scbooking;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.branelor.BaseFragment;
import com.branelor.modules.scbooking.BookingIO.BookingHelper;
import com.branelor.modules.scbooking.BookingIO.EntryList;
import com.branelor.modules.scbooking.BookingIO.ServiceUrls;
import com.branelor.modules.scbooking.Calendar.CalendarDay;
import com.branelor.modules.scbooking.Calendar.CalendarView;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleFragment extends BaseFragment {
    private static final String TAG = "ScheduleFragment";
    // Cleared after the first successful load and on pause; onResume reloads when it is false
    private static boolean active = true;
    private CalendarView calendarView;
    private ProgressBar progressBar;
    private CoordinatorLayout container;
    private LinearLayout errorLayout;
    private Button retryButton;
    /**
     * Page id read from the PAGE_ID argument; it is given to the calendar and to the services
     * screen, and stays null when the fragment has no arguments.
     */
    private String pageId;

    /**
     * The view must be the fragment's root, which is used to find the booking button and as the
     * context for shown entries. When offline or when the request fails, the retry button calls
     * this again with the same view.
     */
    private void loadEntries(final View view) {
        // Resetting to the loading state first lets a retry from the error layout hide that layout
        // before the new attempt starts.
        errorLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // Without an activity or without a network connection nothing is requested, and the error
        // layout with its retry button is shown instead.
        if (getActivity() != null
                && BookingHelper.isNetworkAvailable(getActivity().getSystemService(Context.CONNECTIVITY_SERVICE))) {
            calendarView.setPageId(pageId);
            if (container != null) {
                container.setVisibility(View.GONE);
            }
            progressBar.setVisibility(View.VISIBLE);
            // The root view takes focus so that its key listener receives the back key while the
            // calendar is shown.
            if (getView() != null) {
                getView().setFocusableInTouchMode(true);
                getView().requestFocus();
                getView().setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Back from the day view and view mode 3 returns to the month view instead of
                        // leaving the page
                        if (keyCode == KeyEvent.KEYCODE_BACK
                                && (calendarView.viewMode == CalendarView.MODE_DAY
                                || calendarView.viewMode == 3)) {
                            calendarView.setView(CalendarView.MODE_MONTH);
                            return true;
                        } else return false;

                    }
                });
            }
            calendarView.setBookListenerForButton(
                    view.findViewById(R.id.create_book_from_main));
            // Starts in the month view, the view the back key returns to. The calendar stays hidden
            // until entries arrive.
            calendarView.setView(CalendarView.MODE_MONTH);
            // The calendar is hidden here and made visible again only in the response callback,
            // once events and listeners are in place.
            calendarView.setVisibility(View.GONE);
            // A final one-element holder lets the response callback store the parsed list where
            // the later day listener can read it.
            final EntryList[] entries = {null};
            String url;
            // Without arguments the URL stays null, and the request is still built and queued with
            // it.
            if (getArguments() != null) {
                String deviceID = Settings.Secure.getString(getActivity().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                String bookingID = getArguments().getString("booking_id");
                // The two %s stubs are joined in the same order as the device and booking ids
                // passed after them, so reordering either pair would send each id under the
                // other's name.
                String deviceStub = "&device_id=%s";
                String bookingStub = "&booking_id=%s";
                url = ServiceUrls.buildFormattedUrl(ServiceUrls.Action.GET_ENTRIES_FOR_DEVICE,
                        deviceStub + bookingStub, deviceID, bookingID);
            } else {
                url = null;
            }
            // The listeners below run later, after loadEntries has returned, so they read the
            // shared fields as they are at that time.
            StringRequest entriesRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                EntryList entryList = new EntryList(new JSONObject(response));
                                // One calendar mark is built per entry at the same index, so two
                                // entries on one day mark that day twice.
                                final CalendarDay[] daysWithEvents = new CalendarDay[entryList.size()];
                                entries[0] = entryList;
                                for (int i = 0; i < entryList.size(); i++) {
                                    Date date =
                                            BookingHelper.DATE_FORMAT.parse(entryList.getEntry(i).details.date);
                                    Calendar cal = Calendar.getInstance();
                                    cal.setTime(date);
                                    daysWithEvents[i] = new CalendarDay(cal);
                                }
                                calendarView.setEvents(entryList.items);
                                calendarView.setDaysWithEvents(daysWithEvents);
                                calendarView.setOnSelectedDayChangedListener(new CalendarView.OnSelectedDayChangedListener() {
                                    @Override
                                    public void onSelectedDayChanged(CalendarView v) {
                                        Calendar cal = v.getSelectedDay();
                                        // Calendar.MONTH is zero-based, so a day picked in March
                                        // is filtered as month 2, together with its day of month
                                        // and year.
                                        EntryList list = entries[0].filterByDay(cal.get(Calendar.DAY_OF_MONTH),
                                                cal.get(Calendar.MONTH),
                                                cal.get(Calendar.YEAR));
                                        // Each pick filters the full list kept in the holder, not
                                        // the previous day's result, and shows it with the passed
                                        // view's context.
                                        calendarView.showEntries(list, view.getContext());
                                    }
                                });
                                calendarView.setOnMonthChangedListener(new CalendarView.OnMonthChangedListener() {
                                    @Override
                                    public void onMonthChanged(CalendarView v) {
                                        // The same marks are applied again on every month change,
                                        // since they hold every date in the response, not just
                                        // those of one month.
                                        calendarView.setDaysWithEvents(daysWithEvents);
                                    }
                                });
                                // The loader is swapped for the container and calendar only after
                                // events, marks and both listeners are set.
                                progressBar.setVisibility(View.GONE);
                                container.setVisibility(View.VISIBLE);
                                calendarView.setVisibility(View.VISIBLE);
                                // Clearing the flag after a successful load makes the next
                                // onResume load the entries again.
                                if (isActive()) {
                                    active = false;
                                }
                            } catch (JSONException e) {
                                // Malformed JSON is reported in a toast and the log, and the views
                                // are left as they are.
                                Toast.makeText(
                                        getContext(),
                                        e.getMessage(),
                                        Toast.LENGTH_LONG
                                ).show();
                                Log.e(TAG, e.getMessage(), e);
                            } catch (ParseException e) {
                                Toast.makeText(getContext(), e.getMessage(),
                                        Toast.LENGTH_LONG).show();
                                Log.e(TAG, e.getMessage(), e);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                            // As offline, the error layout and its retry take the loader's place.
                            showRetry(view);
                        }
                    }
            );
            RequestManager.getInstance().addToRequestQueue(entriesRequest);
        } else {
            showRetry(view);
        }
    }

    /**
     * Hides the loader and shows the error layout, whose retry loads the entries again with the
     * same view.
     */
    private void showRetry(final View view) {
        progressBar.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        // Each call replaces the retry listener, so the button reloads with the view from the most
        // recent failure.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadEntries(view);
            }
        });
    }

    /**
     * Static, so it reports the flag shared by every instance of this fragment rather than
     * anything about this instance.
     */
    static boolean isActive() {
        return active;
    }

    private void bindViews(View view) {
        progressBar = view.findViewById(R.id.main_loader);
        errorLayout = view.findViewById(R.id.error_layout);
        calendarView = view.findViewById(R.id.schedule_cal);
        container = view.findViewById(R.id.v_container);
        retryButton = view.findViewById(R.id.btn_try_ag);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setTitle(R.string.scbooking_title_main);
        // The booking id is saved only when none is stored yet, so the first booking opened stays
        // stored and later ones do not replace it.
        if (getActivity() != null
                && getActivity().getSharedPreferences("booking_id", Context.MODE_PRIVATE).getString("booking_id", null) == null
                &&
                getArguments() != null) {
            getActivity()
                    .getSharedPreferences("booking_id", Context.MODE_PRIVATE)
                    .edit()
                    .putString("booking_id", getArguments().getString("booking_id"))
                    .apply();
        }
        Bundle args = getArguments();
        if (args != null) {
            pageId = args.getString("PAGE_ID");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (getActivity() != null) {
            // The menu is inflated with the activity's inflater, not the one passed in.
            getActivity().getMenuInflater().inflate(R.menu.scbooking_my_menu, menu);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.scbooking_schedule_view, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the services list for this booking, forwarding the page id only when one was
        // given.
        if (item.getItemId() == R.id.scbooking_view_services) {
            if (getArguments() != null) {
                Intent intent = new Intent(getContext(), ServicesActivity.class);
                intent.putExtra("booking_id", getArguments().getString("booking_id"));
                if (pageId != null) {
                    intent.putExtra("PAGE_ID", pageId);
                }
                startActivity(intent);

            }
        }
        // The superclass result is returned in every case, including after the services screen is
        // started.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the static flag here makes the following onResume reload, so the entries are
        // fetched again after returning from another screen.
        active = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // While the flag is still true, as on the first resume in the process, this does not
        // repeat the load that onViewCreated already started.
        if (!active) {
            loadEntries(getView());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before loadEntries runs, because it uses every bound field.
        bindViews(view);
        loadEntries(view);
    }
}
