/*
 * Robolectric tests for the booking module against a local BookingServer that serves one JSON
 * document of entries and services. Before each test a server is started with DATA, and its URL is
 * placed in the system property the module reads. The device's ANDROID_ID is also set to dev-1, so
 * dev-1's entries count as this device's. After each test the server is stopped and the property
 * cleared. The tests cover the schedule calendar, offline and server errors, the services list
 * with its refresh states, and a service's details.
 */
package com.branelor.modules.scbooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.branelor.BookingServer;
import com.branelor.LauncherActivity;
import com.branelor.Pages;
import com.branelor.modules.scbooking.BookingIO.BookingHelper;
import com.branelor.modules.scbooking.BookingIO.ServiceUrls;
import com.branelor.modules.scbooking.Calendar.CalendarView;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    /**
     * Today's date in the module's DATE_FORMAT, cut to its first 10 characters so a time can be
     * appended for each entry.
     */
    private static final String TODAY = BookingHelper.DATE_FORMAT.format(Calendar.getInstance().getTime()).substring(0, 10);
    /**
     * The day of the month without padding, matching the calendar cell's text.
     */
    private static final String DAY = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
    /**
     * Two entries fall on today for booking salon: one for dev-1 at 10:00 and one for dev-2 at
     * 11:00. Of the three services, two belong to salon (one at 25 EUR with an image, one at price
     * 0) and one to spa. The tests expect only the two salon services and only dev-1's entry.
     */
    private static final String DATA = "{\"entries\": ["
            + "{\"id\": \"e1\", \"device_id\": \"dev-1\", \"booking_id\": \"salon\", \"title\": \"Haircut\", \"details\": {\"date\": \"" + TODAY + " 10:00\"}},"
            + "{\"id\": \"e2\", \"device_id\": \"dev-2\", \"booking_id\": \"salon\", \"title\": \"Shave\", \"details\": {\"date\": \"" + TODAY + " 11:00\"}}],"
            + "\"services\": ["
            + "{\"id\": \"s1\", \"booking_id\": \"salon\", \"name\": \"Haircut\", \"description\": \"Wash and cut\", \"price\": 25, \"currency\": \"EUR\", \"image\": \"haircut.png\"},"
            + "{\"id\": \"s2\", \"booking_id\": \"salon\", \"name\": \"Consultation\", \"description\": \"Talk\", \"price\": 0, \"currency\": \"EUR\"},"
            + "{\"id\": \"s3\", \"booking_id\": \"spa\", \"name\": \"Massage\", \"description\": \"Relax\", \"price\": 40, \"currency\": \"EUR\"}]}";

    private BookingServer server;

    @Before
    public void startServer() throws Exception {
        server = serve(DATA);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev-1");
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty(ServiceUrls.SERVER_SETTING);
    }

    private static BookingServer serve(String data) throws Exception {
        // The property is set from url() after construction, so the module reaches this server.
        // Tests that swap data stop the old server before calling this again.
        BookingServer server = new BookingServer(0, data);
        System.setProperty(ServiceUrls.SERVER_SETTING, server.url());
        return server;
    }

    private static void setOnline(boolean online) {
        // Online means a connected Wi-Fi network; offline means no active network at all.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private static void back(LauncherActivity activity) {
        // Both down and up are sent because the activity acts on back at key up. The idle runs
        // what that triggers.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scheduleMarksThisDevicesDaysAndListsTheChosenDay() throws Exception {
        // a touch screen: nothing has focus unless the page gives it
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        LauncherActivity activity = Pages.open("booking").get();
        CalendarView calendar = activity.findViewById(R.id.schedule_cal);
        // The calendar shows once the data has loaded. Today's cell has the accent background
        // because dev-1 has an entry today.
        assertTrue(Pages.await(() -> calendar.isShown()));
        TextView today = Pages.text(calendar, DAY);
        assertEquals(activity.getResources().getColor(R.color.accent), ((ColorDrawable) today.getBackground()).getColor());

        assertTrue(calendar.isInTouchMode());
        // Choosing the day switches to day mode. It lists dev-1's entry as time, two spaces and
        // title, and leaves out dev-2's.
        today.performClick();
        assertEquals(CalendarView.MODE_DAY, calendar.viewMode);
        assertNotNull(Pages.text(calendar, "10:00  Haircut"));
        assertNull(Pages.text(calendar, "11:00  Shave"));

        // The first back returns to month view without finishing; only the second back finishes
        // the activity.
        back(activity);
        assertEquals(CalendarView.MODE_MONTH, calendar.viewMode);
        assertTrue(Pages.text(calendar, DAY).isShown());
        assertFalse(activity.isFinishing());
        back(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineShowsRetryAndAServerErrorIsShown() throws Exception {
        // Opening while offline shows the error layout.
        setOnline(false);
        LauncherActivity activity = Pages.open("booking").get();
        assertTrue(activity.findViewById(R.id.error_layout).isShown());

        // Back online but with the server stopped, retrying fails with one toast. The calendar
        // stays hidden, the retry button stays, and the loader is hidden.
        server.stop();
        setOnline(true);
        activity.findViewById(R.id.btn_try_ag).performClick();
        assertTrue(Pages.await(() -> ShadowToast.shownToastCount() == 1));
        assertFalse(activity.findViewById(R.id.schedule_cal).isShown());
        assertTrue(activity.findViewById(R.id.btn_try_ag).isShown());
        assertFalse(activity.findViewById(R.id.main_loader).isShown());
    }

    @Test
    public void servicesListPricesRefreshesAndShowsItsStates() throws Exception {
        LauncherActivity activity = Pages.open("booking").get();
        // Both the menu item and the create button start their activity with booking_id salon.
        shadowOf(activity).clickMenuItem(R.id.scbooking_view_services);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("salon", intent.getStringExtra("booking_id"));
        activity.findViewById(R.id.create_book_from_main).performClick();
        assertEquals("salon", shadowOf(activity).getNextStartedActivity().getStringExtra("booking_id"));

        ServicesActivity services = Robolectric.buildActivity(ServicesActivity.class, intent).setup().get();
        ListView list = services.findViewById(R.id.services_list);
        assertTrue(Pages.await(() -> list.getAdapter() != null));
        // Only the two salon services are listed. 25 EUR is formatted as "€25.00" and price 0
        // shows the free text.
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertNotNull(Pages.text(first, "Haircut"));
        assertNotNull(Pages.text(first, "€25.00"));
        assertNotNull(Pages.text(list.getAdapter().getView(1, null, list), services.getString(R.string.scbooking_price_free)));

        // The refresh listener is read from SwipeRefreshLayout's private field, so the test can
        // trigger a refresh as a pull would.
        SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(services.findViewById(R.id.loader), "mListener");
        server.stop();
        // Serving empty data makes a refresh show the no-services message.
        server = serve("{\"entries\": [], \"services\": []}");
        refresh.onRefresh();
        TextView message = services.findViewById(R.id.service_list_error_message);
        assertTrue(Pages.await(() -> message.isShown()));
        assertEquals(services.getString(R.string.scbooking_no_services), message.getText().toString());

        // When offline, the network error text is already set when onRefresh returns, so no wait
        // is needed.
        setOnline(false);
        refresh.onRefresh();
        assertEquals(services.getString(R.string.scbooking_error_network), message.getText().toString());
    }

    @Test
    public void aServerErrorOnTheServicesListShowsTheErrorInsteadOfTheLoader() throws Exception {
        // The server is stopped before the screen opens, so the first load fails. The error view
        // replaces the progress loader.
        server.stop();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServicesActivity.class).putExtra("booking_id", "salon");
        ServicesActivity services = Robolectric.buildActivity(ServicesActivity.class, intent).setup().get();
        assertTrue(Pages.await(() -> services.findViewById(R.id.service_list_error).isShown()));
        assertFalse(services.findViewById(R.id.progress_loader).isShown());

        SwipeRefreshLayout swipe = services.findViewById(R.id.loader);
        // A refresh that fails must still end the refreshing state.
        swipe.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        assertTrue(Pages.await(() -> !swipe.isRefreshing()));
    }

    @Test
    public void tappingAServiceShowsItsDetails() throws Exception {
        LauncherActivity page = Pages.open("booking").get();
        page.findViewById(R.id.create_book_from_main).performClick();
        Intent intent = shadowOf(page).getNextStartedActivity();
        ServicesActivity services = Robolectric.buildActivity(ServicesActivity.class, intent).setup().get();
        ListView list = services.findViewById(R.id.services_list);
        assertTrue(Pages.await(() -> list.getAdapter() != null));
        // Clicking the first row opens its details, which show the title, description and
        // formatted price. The image arrives later, so the test polls for it.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        Intent details = shadowOf(services).getNextStartedActivity();
        ServiceDetailsActivity activity = Robolectric.buildActivity(ServiceDetailsActivity.class, details).setup().get();
        assertEquals("Haircut", ((TextView) activity.findViewById(R.id.svc_detail_title)).getText().toString());
        assertEquals("Wash and cut", ((TextView) activity.findViewById(R.id.svc_detail_description)).getText().toString());
        assertEquals("€25.00", ((TextView) activity.findViewById(R.id.svc_detail_price)).getText().toString());
        assertTrue(Pages.await(() -> ((android.widget.ImageView) activity.findViewById(R.id.svc_detail_image)).getDrawable() != null));
    }
}
