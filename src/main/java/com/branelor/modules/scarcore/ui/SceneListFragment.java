/*
 * Lists the media items saved for one page in a two-column grid and lets the user view, delete or
 * open them in the AR screen. onCreate reads the page id, onCreateView builds the views and the
 * adapter and checks ARCore support, and onActivityCreated connects to the activity-scoped view
 * model and asks it to load objects. A tap opens the file in another app through the file
 * provider. A long press offers deletion, which the view model carries out, and the position it
 * reports back is removed from the shared items list.
 */
package com.branelor.modules.scarcore.ui;

import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.ar.core.ArCoreApk;
import com.branelor.BaseFragment;
import com.branelor.modules.scarcore.R;
import com.branelor.modules.scarcore.arcontent.MediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SceneListFragment extends BaseFragment
        implements SceneItemAdapter.OnItemClickListener, SceneItemAdapter.OnItemLongClickListener {

    private FloatingActionButton arFab;
    private TextView messageView;
    private RecyclerView recyclerView;
    private SceneItemAdapter adapter;
    private List<MediaItem> items = new ArrayList<>();

    private SCArCoreViewModel viewModel;
    private String pageId;

    private void checkArAvailability() {
        ArCoreApk.Availability availability = ArCoreApk.getInstance().checkAvailability(getContext());

        // While ARCore is still checking, the check is posted again on the main thread every 200
        // ms until the answer is no longer transient.
        if (availability.isTransient()) {
            // Continue to query availability at 5Hz while compatibility is checked in the background.
            new Handler().postDelayed(this::checkArAvailability, 200);
        }

        // Only an unsupported result changes the UI: the AR button is hidden and the message view
        // explains why.
        showUnsupportedState(availability.isSupported());
    }

    private void onDeleteConfirmed(final int position, DialogInterface dialog, int which) {
        // which is the index of the tapped dialog entry. The dialog has one entry, the delete
        // action, at index 0.
        if (which == 0) {
            // position was captured when the long press happened, before the dialog opened.
            MediaItem item = items.get(position);
            // Items with a null or empty file path are ignored.
            if (item != null && item.getFilePath() != null && !item.getFilePath().isEmpty()) {
                viewModel.deleteFile(item.getFilePath(), position);
            }
        }
    }

    private void openArScene(View view) {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.putExtra("PAGE_ID", pageId);
        startActivity(intent);
    }

    private void onImageRemoved(Integer result) {
        // The view model reports the removed position, or -1 when deletion failed. A null result
        // also counts as failure.
        if (result != null && result != -1) {
            Toast.makeText(getContext(), R.string.scarcore_image_successfully_removed,
                    Toast.LENGTH_LONG).show();
            if (adapter != null) {
                // The int cast selects List.remove(int index). With an Integer it would call
                // remove(Object) and search for an equal element instead.
                items.remove((int)result);
                // The adapter was given this same list, so the removal is already in its data and
                // only the view needs notifying.
                adapter.notifyItemRemoved(result);
                if (items.isEmpty()) {
                    showEmptyState();
                }
            }
        } else {
            Toast.makeText(getContext(), R.string.scarcore_error_removing_image,
                    Toast.LENGTH_LONG).show();
        }
    }

    private void onItemsChanged(List<MediaItem> items) {
        if (items != null) {
            this.items = items;
            if (this.items.size() > 0) {
                messageView.setVisibility(View.GONE);
                adapter.setItems(this.items);
                adapter.notifyDataSetChanged();
            } else {
                showEmptyState();
            }
        }
    }

    private void showEmptyState() {
        if (messageView.getVisibility() != View.VISIBLE) {
            messageView.setVisibility(View.VISIBLE);
        }
    }

    private void showUnsupportedState(boolean supported) {
        if (!supported) {
            arFab.hide();
            messageView.setText(R.string.scarcore_not_supported_on_this_device);
            messageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns 0 when no activity or window manager is available. In that case the adapter sizes
     * thumbnails to 0 px height.
     */
    private int getScreenWidth() {
        if (getActivity() != null && getActivity().getWindowManager() != null) {
            return getActivity().getWindowManager().getDefaultDisplay().getWidth();
        }

        return 0;
    }

    @Override
    public void onItemClick(View view, int position) {
        // position is the holder's adapter position at click time and indexes the same list the
        // adapter shows.
        MediaItem item = items.get(position);
        // The local file is shared through the
        // "<package>.SCARCoreFileProvider" authority, which must match the provider declared in
        // the manifest, and read access is granted to the receiving app.
        File file = new File(item.getFilePath());
        if (getContext() != null) {
            Uri data = SCARCoreFileProvider.getUriForFile(getContext(), getContext().getPackageName() +
                    ".SCARCoreFileProvider", file);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(data, item.getMimeType());
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        }
    }

    @Override
    public void onUserVisibilityChanged(boolean visible) {
        // When the page becomes visible with items loaded, any leftover message is hidden.
        if (visible && items.size() > 0 && messageView.getVisibility() != View.GONE) {
            messageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemLongClick(View view, final int position) {
        if (getContext() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setItems(new String[]{getString(R.string.scarcore_delete_current_image)},
                    (d, which) -> onDeleteConfirmed(position, d, which)
            );
            builder.show();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to the activity, so this fragment shares the same view model instance with the
        // rest of that activity.
        viewModel = ViewModelProviders.of(getActivity()).get(SCArCoreViewModel.class);
        // The view lifecycle stops these observers when the view is destroyed. Both callbacks use
        // adapter and messageView, which onCreateView set earlier.
        viewModel.getDeleteResult().observe(getViewLifecycleOwner(), this::onImageRemoved);
        viewModel.getObjects().observe(getViewLifecycleOwner(), this::onItemsChanged);
        viewModel.loadObjects(pageId, true);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        Bundle args = getArguments();
        if (args != null) {
            // Without the key, pageId stays null, and that null is passed to the view model and to
            // the AR screen's extra.
            if (args.containsKey("PAGE_ID")) {
                pageId = args.getString("PAGE_ID");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.scarcore_fragment_module, container, false);
        arFab = fragmentView.findViewById(R.id.open_ar_fab);
        messageView = fragmentView.findViewById(R.id.message_text_view);

        recyclerView = fragmentView.findViewById(R.id.scarcore_recycler_view);
        // The adapter gets the same items list instance that this fragment later edits in
        // onImageRemoved.
        adapter = new SceneItemAdapter(items, Glide.with(getActivity()), getScreenWidth());
        adapter.setClickListener(this);
        adapter.setLongClickListener(this);
        recyclerView.setAdapter(adapter);

        arFab.setOnClickListener(this::openArScene);
        // Two columns match the thumbnail height of half the screen width that the adapter sets.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // Without an animator, notifyItemRemoved and notifyDataSetChanged update rows without
        // animation.
        recyclerView.setItemAnimator(null);

        setTitle(R.string.scarcore_image_list_fragment_title);

        // Runs after arFab and messageView are assigned, because showUnsupportedState uses both.
        checkArAvailability();

        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onActivityCreated has run before onResume, so viewModel is set here.
        viewModel.reloadIfAvailable(pageId);
    }
}
