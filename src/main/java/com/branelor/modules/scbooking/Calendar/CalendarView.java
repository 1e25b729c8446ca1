/*
 * A two-mode calendar widget built once in the constructor: a month grid of 42 cells under a
 * header with previous and next buttons, and a day view with a title over a list of entries. The
 * month field always sits on the first day of the shown month, and drawMonth derives the whole
 * grid from it and from daysWithEvents. Tapping a day copies the shown month into selectedDay and
 * notifies the listener, but stays in month mode. The caller is expected to load that day and call
 * showEntries, which fills the day view and switches to MODE_DAY. Month buttons redraw first and
 * then notify, so a listener can supply the new month's marked days through setDaysWithEvents.
 */
package com.branelor.modules.scbooking.Calendar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branelor.modules.scbooking.BookingIO.EntryList;
import com.branelor.modules.scbooking.R;
import com.branelor.modules.scbooking.ServicesActivity;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A month grid whose days with entries are marked, and the list of one day's entries. viewMode 2 shows
 * the month, 1 the day's entries.
 */
public class CalendarView extends LinearLayout {

    public interface OnSelectedDayChangedListener {
        void onSelectedDayChanged(CalendarView view);
    }

    public interface OnMonthChangedListener {
        void onMonthChanged(CalendarView view);
    }

    public static final int MODE_DAY = 1;
    public static final int MODE_MONTH = 2;

    /**
     * setView keeps this field in step with what is visible; assigning it directly changes nothing
     * on screen.
     */
    public int viewMode = MODE_MONTH;

    /**
     * Pinned to day 1 (see the constructor), and adding months keeps day 1, so DAY_OF_WEEK here is
     * the weekday the month starts on.
     */
    private final Calendar month = Calendar.getInstance();
    /**
     * getSelectedDay returns this same instance, so a caller that changes it changes the view's
     * selection.
     */
    private final Calendar selectedDay = Calendar.getInstance();
    private final Set<CalendarDay> daysWithEvents = new HashSet<>();
    /**
     * Six rows of seven days, enough for any month: a 31-day month starting on the last column
     * spans 1 + 7 + 7 + 7 + 7 + 2 cells, that is six weeks.
     */
    private final TextView[] cells = new TextView[42];
    private final LinearLayout monthView;
    private final TextView monthTitle;
    private final LinearLayout dayView;
    private final TextView dayTitle;
    private final LinearLayout entriesView;
    private List<EntryList.Entry> events = new ArrayList<>();
    private String pageId;
    private OnSelectedDayChangedListener selectedDayListener;
    private OnMonthChangedListener monthListener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Without this, the offset computed in drawMonth would be the weekday of today rather than
        // of the month's first day.
        month.set(Calendar.DAY_OF_MONTH, 1);

        monthView = vertical();
        LinearLayout header = new LinearLayout(context);
        header.addView(monthButton("<", -1));
        monthTitle = text("", 1);
        monthTitle.setGravity(Gravity.CENTER);
        header.addView(monthTitle);
        header.addView(monthButton(">", 1));
        monthView.addView(header);
        LinearLayout weekDays = new LinearLayout(context);
        // The array is indexed by Calendar's day constants 1 to 7, with index 0 unused, hence the
        // +1 below.
        String[] names = new DateFormatSymbols().getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            // Rotates the names to start at the locale's first weekday. With Monday first (2), i =
            // 0 gives (1 % 7) + 1 = 2, Monday, and i = 6 gives (7 % 7) + 1 = 1, Sunday.
            TextView name = text(names[(month.getFirstDayOfWeek() - 1 + i) % 7 + 1], 1);
            name.setGravity(Gravity.CENTER);
            weekDays.addView(name);
        }
        monthView.addView(weekDays);
        for (int week = 0; week < 6; week++) {
            LinearLayout row = new LinearLayout(context);
            for (int i = 0; i < 7; i++) {
                TextView cell = text("", 1);
                cell.setGravity(Gravity.CENTER);
                cell.setPadding(0, 24, 0, 24);
                // Every cell gets the same handler; the day it stands for travels in its tag, set
                // by drawMonth.
                cell.setOnClickListener(this::onDayClicked);
                cells[week * 7 + i] = cell;
                row.addView(cell);
            }
            monthView.addView(row);
        }
        addView(monthView);

        dayView = vertical();
        dayTitle = text("", 0);
        dayTitle.setTextSize(20);
        dayView.addView(dayTitle);
        entriesView = vertical();
        dayView.addView(entriesView);
        addView(dayView);

        // Fills the grid before the first layout, so the view never shows empty cells.
        drawMonth();
        setView(MODE_MONTH);
    }

    private LinearLayout vertical() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(VERTICAL);
        return layout;
    }

    private TextView text(String text, float weight) {
        TextView view = new TextView(getContext());
        view.setText(text);
        // A positive weight gives zero width, so the row splits by weight. A weight of 0 fills the
        // parent's width instead.
        view.setLayoutParams(new LayoutParams(weight > 0 ? 0 : LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, weight));
        return view;
    }

    private Button monthButton(String label, final int step) {
        Button button = new Button(getContext());
        button.setText(label);
        button.setOnClickListener(v -> {
            // step is -1 or +1. add rolls the year over, so stepping back from month 0 gives month
            // 11 of the previous year.
            month.add(Calendar.MONTH, step);
            drawMonth();
            if (monthListener != null) {
                monthListener.onMonthChanged(this);
            }
        });
        return button;
    }

    private void drawMonth() {
        monthTitle.setText(DateFormat.format("MMMM yyyy", month));
        // Counts the blank cells before day 1; the + 7 keeps it non-negative. A month starting on
        // Wednesday (4) gives 3 blanks when weeks start on Sunday (1), and (4 - 2 + 7) % 7 = 2
        // when they start on Monday (2).
        int offset = (month.get(Calendar.DAY_OF_WEEK) - month.getFirstDayOfWeek() + 7) % 7;
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        int accent = ContextCompat.getColor(getContext(), R.color.accent);
        for (int i = 0; i < cells.length; i++) {
            // With offset 3, cells 0 to 2 get day numbers -2 to 0 and are blank, and cell 3 shows
            // day 1.
            int day = i - offset + 1;
            TextView cell = cells[i];
            boolean inMonth = day >= 1 && day <= days;
            boolean marked = inMonth && daysWithEvents.contains(
                    new CalendarDay(month.get(Calendar.YEAR), month.get(Calendar.MONTH), day));
            cell.setText(inMonth ? String.valueOf(day) : "");
            // The tag is what onDayClicked reads. Padding cells get null, so a tap on them does
            // nothing even apart from setEnabled.
            cell.setTag(inMonth ? day : null);
            cell.setEnabled(inMonth);
            cell.setBackgroundColor(marked ? accent : Color.TRANSPARENT);
            cell.setTextColor(marked ? Color.WHITE : Color.DKGRAY);
        }
    }

    private void onDayClicked(View cell) {
        if (cell.getTag() == null) {
            return;
        }
        // Starts from the shown month's day 1 and then replaces the day, so year and month always
        // follow the page being viewed.
        selectedDay.setTimeInMillis(month.getTimeInMillis());
        selectedDay.set(Calendar.DAY_OF_MONTH, (Integer) cell.getTag());
        if (selectedDayListener != null) {
            selectedDayListener.onSelectedDayChanged(this);
        }
    }

    public void setView(int mode) {
        viewMode = mode;
        // Any mode other than the two constants hides both views.
        monthView.setVisibility(mode == MODE_MONTH ? VISIBLE : GONE);
        dayView.setVisibility(mode == MODE_DAY ? VISIBLE : GONE);
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    /** The button books a service: it opens the services of the booking kept in the "booking_id" preferences. */
    public void setBookListenerForButton(FloatingActionButton button) {
        button.setOnClickListener(v -> {
            Context context = getContext();
            Intent intent = new Intent(context, ServicesActivity.class);
            // getString returns null when no booking id is stored, and that null is then passed as
            // the extra.
            intent.putExtra("booking_id", context.getSharedPreferences("booking_id", Context.MODE_PRIVATE)
                    .getString("booking_id", null));
            if (pageId != null) {
                intent.putExtra("PAGE_ID", pageId);
            }
            context.startActivity(intent);
        });
    }

    public void setEvents(List<EntryList.Entry> events) {
        this.events = events;
    }

    /**
     * Replaces the whole set rather than adding to it, and redraws at once so the marks match the
     * shown month.
     */
    public void setDaysWithEvents(CalendarDay[] days) {
        daysWithEvents.clear();
        for (CalendarDay day : days) {
            daysWithEvents.add(day);
        }
        drawMonth();
    }

    public void setOnSelectedDayChangedListener(OnSelectedDayChangedListener listener) {
        selectedDayListener = listener;
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        monthListener = listener;
    }

    public Calendar getSelectedDay() {
        return selectedDay;
    }

    /** Lists the given entries of the selected day, with their time, and shows them. */
    public void showEntries(EntryList entries, Context context) {
        // The title uses the locale's long date format for the selected day.
        dayTitle.setText(DateFormat.getLongDateFormat(context).format(selectedDay.getTime()));
        entriesView.removeAllViews();
        for (EntryList.Entry entry : entries.items) {
            String date = entry.details.date;
            TextView item = new TextView(context);
            // Keeps the text after the first space, which the label treats as the time. If there
            // is no space, indexOf gives -1 and the whole string is kept.
            item.setText(date.substring(date.indexOf(' ') + 1) + "  " + entry.title);
            item.setPadding(0, 16, 0, 16);
            entriesView.addView(item);
        }
        // An empty list still switches to the day view, showing a placeholder line instead of
        // entries.
        if (entries.size() == 0) {
            TextView empty = new TextView(context);
            empty.setText(R.string.scbooking_no_entries);
            entriesView.addView(empty);
        }
        setView(MODE_DAY);
    }
}
