/*
 * Shows a list of about-page links and opens the tapped one in a viewer app. The optional PAGE_ID
 * extra selects which content the view model loads. Its links arrive through a single-delivery
 * LiveData and replace the adapter's list. Taps are routed back here by position.
 */
package com.branelor.modules.scarcore.ui;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.branelor.modules.scarcore.R;
import com.branelor.modules.scarcore.arcontent.AboutItem;
import com.branelor.widget.SCAdActivity;

import java.util.ArrayList;
import java.util.List;

public class AboutActivity extends SCAdActivity {

    /**
     * Starts empty and is replaced by showLinks. openLink indexes this field, so it must be the
     * same list the adapter shows.
     */
    private List<AboutItem> links = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scarcore_activity_about);

        final RecyclerView recyclerView = findViewById(R.id.about_recycler_view);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // The adapter reports taps as positions, which openLink resolves against the links field.
        final AboutAdapter aboutAdapter = new AboutAdapter(links, this::openLink);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(aboutAdapter);

        final Bundle extras = getIntent().getExtras();
        final String pageId = (extras!=null && extras.containsKey("PAGE_ID")) ? extras.getString("PAGE_ID") : null;

        final ArCoreAboutViewModel model = ViewModelProviders.of(this).get(ArCoreAboutViewModel.class);
        // Loading before observing still works if the result arrives at once: the pending flag
        // stays set until the new observer becomes active and receives the value.
        model.loadContent(pageId);
        model.items.observe(this, items->showLinks(aboutAdapter, items));

        setupAds();
    }

    private void showLinks(AboutAdapter adapter, List<AboutItem> items) {
        if (items != null) {
            // Kept in the field so that positions passed to openLink match the list now in the
            // adapter.
            links = items;
            adapter.setItems(links);
            adapter.notifyDataSetChanged();
        }
    }

    private void openLink(int position) {
        final AboutItem aboutItem = links.get(position);

        // Items without a link, or with an empty one, are ignored instead of starting an intent
        // with no data.
        if (aboutItem != null && aboutItem.getLink() != null && !aboutItem.getLink().isEmpty()) {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(aboutItem.getLink()));
            startActivity(intent);
        }
    }
}
