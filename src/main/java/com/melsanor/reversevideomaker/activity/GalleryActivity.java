/*
 * Shows the videos found under the app's video folder in a grid, where the user can play, rename,
 * share, copy or delete one video from a popup menu, or pick several in a selection mode to share
 * or delete them together. On each resume, if the folder exists, a FilesHelper is started and its
 * onHelperFinished callback turns the returned files into VideoModel rows inside a new
 * GalleryAdapter. Confirmations are opened through CustomPromptUtil, and their answers come back
 * as local broadcasts on "custom-event-name", whose listenerEvent extra selects the action in
 * mMessageReceiver. The adapter's btnVisible flag marks selection mode, each model's isChecked
 * marks a chosen video, and totalRecord counts checked positions so bulk delete can refuse an
 * empty selection.
 */
package com.melsanor.reversevideomaker.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melsanor.reversevideomaker.R;
import com.melsanor.reversevideomaker.callback.HelperListener;
import com.melsanor.reversevideomaker.custom_prompt.CustomPromptUtil;
import com.melsanor.reversevideomaker.helper.FilesHelper;
import com.melsanor.reversevideomaker.model.VideoModel;
import com.melsanor.reversevideomaker.utils.AppUtils;
import com.melsanor.reversevideomaker.utils.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements HelperListener so that FilesHelper can hand the scanned file list back through
 * onHelperFinished.
 */
public class GalleryActivity extends BaseActivity implements HelperListener {

    private TextView noApps;
    private GridView gridView;
    private ArrayList<VideoModel> videoList;
    private GalleryAdapter adapter;
    private ImageView btnDelete;
    private ImageView btnShare;
    /**
     * Row index chosen in the popup menu just before a rename or delete prompt is opened; the
     * receiver reads it when the answer arrives, so it has to be set before the prompt is shown.
     */
    private int custom_position;
    /**
     * Positions stored as strings: they are added when a row is checked or long-pressed and
     * removed when it is unchecked. Only the size is read, to decide whether bulk delete may open
     * its prompt. The list is cleared after a bulk delete and on back.
     */
    private ArrayList<String> totalRecord;
    /**
     * Registered in onCreate and unregistered in onDestroy. Any exception thrown while handling an
     * event ends in a generic toast.
     */
    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String listenerEvent = intent.getStringExtra("listenerEvent");
                System.out.println("listenerEvent GalleryActivity.onReceive " + listenerEvent);
                if (listenerEvent != null) {
                    switch (listenerEvent) {
                        case "galley_delete":
                            // adapter.mlist and videoList are the same list object, because the
                            // adapter is built from videoList, so custom_position indexes both.
                            File file = new File(adapter.mlist.get(custom_position).getVideoPath());
                            if (file.exists()) {
                                // The row is removed only when the file delete succeeds, so the
                                // grid keeps matching the disk. A missing file leaves its row in
                                // place and only shows a message.
                                if (file.delete()) {
                                    adapter.mlist.remove(custom_position);
                                    adapter.notifyDataSetChanged();
                                    AppUtils.refreshGallery(context, file);
                                    toastMsg("Deleted Successfully");

                                    // When the last video is gone, the grid is swapped for the
                                    // empty label.
                                    if (adapter.mlist.size() == 0) {
                                        noApps.setVisibility(View.VISIBLE);
                                        gridView.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                toastMsg("File path not exists");
                            }
                            break;

                        case "gallery_rename":
                            String rename_text = intent.getStringExtra("rename_file");
                            VideoModel model = videoList.get(custom_position);
                            // An empty name leaves the file and the row untouched.
                            if (rename_text.length() > 0) {
                                String mCurrentPath = model.getVideoPath();
                                File from = new File(mCurrentPath);
                                // The new name is used as the full file name in the same folder as
                                // the old file, so a path like /dir/clip.mp4 with rename_text
                                // "b.mp4" becomes /dir/b.mp4.
                                File to = new File(from.getParent() + File.separator + rename_text);
                                System.out.println("HistoryActivity.onClick rename_text" + to.toString());
                                // The model's name and path are updated only when renameTo reports
                                // success. Otherwise the row keeps pointing at the old file.
                                if (new File(model.getVideoPath()).renameTo(to)) {
                                    model.setVideoName(rename_text);
                                    model.setVideoPath(to.toString());
                                    adapter.notifyDataSetChanged();
                                    AppUtils.refreshGallery(context, to);
                                    toastMsg("Renamed Successfully");
                                }
                            }
                            break;

                        case "galley_all_delete":
                            deleteVideo();
                            // btnVisible is still true after a bulk delete, so this call leaves
                            // selection mode and clears the checks rather than closing the
                            // activity.
                            onBackPressed();
                            break;
                    }
                }
            } catch (Exception e) {
                toastMsg("Something went wrong");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        init();

        // Registered after init so the adapter and views the receiver touches already have their
        // fields set.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("custom-event-name"));
    }

    private void init() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getApplicationContext().getResources().getString(R.string.my_creations));
        toolbar.setTitleTextColor(this.getResources().getColor(android.R.color.white));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        gridView = (GridView) findViewById(R.id.gridView);
        noApps = (TextView) findViewById(R.id.noApps);
        btnDelete = (ImageView) findViewById(R.id.btn_delete);
        btnShare = (ImageView) findViewById(R.id.btn_share);

        LinearLayout adsLay = (LinearLayout) findViewById(R.id.bannerAds);
        // The banner view comes from BaseActivity.getBannerHeader and is placed in the bannerAds
        // container.
        adsLay.addView(getBannerHeader());


        totalRecord = new ArrayList<>();

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bulk delete needs an adapter, selection mode and at least one recorded position
                // before the confirmation opens. The deletion itself runs in the receiver's
                // "galley_all_delete" case.
                if (adapter != null) {
                    if (adapter.btnVisible) {
                        if (totalRecord.size() > 0) {
                            CustomPromptUtil.openCustomPrompt(GalleryActivity.this, getResources().getString(R.string.delete_image), getResources().getString(R.string.delete_msg), getResources().getString(R.string.yes), "galley_all_delete");
                        } else {
                            toastMsg("Please Select Items");
                        }
                    } else {
                        toastMsg("Please Select Items");
                    }
                } else {
                    toastMsg("No Videos");
                }

            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    if (adapter.btnVisible) {

                        List<String> myList = new ArrayList<String>();

                        // Walks from the last row to the first, so the shared paths are listed in
                        // reverse grid order.
                        for (int i = adapter.getCount() - 1; i >= 0; i--) {
                            if (adapter.mlist.get(i).isChecked) {
                                myList.add(adapter.mlist.get(i).getVideoPath());
                            }
                        }
                        AppUtils.MultiShare(GalleryActivity.this, myList);

                    } else {
                        toastMsg("Please Select First");
                    }
                } else {
                    toastMsg("No Videos");
                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rescans on every resume so that changes made elsewhere show up. Because a new adapter
        // replaces the old one, any selection is dropped.
        setListRefresh();
    }


    private void setListRefresh() {
        File mainFile = new File(Constants.VIDEO_FOLDER_PATH);
        // Without the folder, no scan runs and only the empty label is shown.
        if (mainFile.exists()) {
            FilesHelper helper = new FilesHelper(GalleryActivity.this, GalleryActivity.this);
            helper.loadHelper();
        } else {
            noApps.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow finishes directly and does not go through onBackPressed, so it
        // skips the selection-mode check.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onHelperFinished(ArrayList<File> allFiles) {
        // Each file becomes an unchecked model, in the order FilesHelper returned the files.
        if (allFiles.size() > 0) {
            videoList = new ArrayList<>();
            for (int i = 0; i < allFiles.size(); i++) {
                VideoModel model = new VideoModel();
                model.setVideoPath(allFiles.get(i).getAbsolutePath());
                model.setVideoDate(allFiles.get(i).lastModified());
                model.setVideoName(allFiles.get(i).getName());
                model.setChecked(false);
                videoList.add(model);
            }
            gridView.setVisibility(View.VISIBLE);
            noApps.setVisibility(View.GONE);

            adapter = new GalleryAdapter(GalleryActivity.this, videoList);
            gridView.setAdapter(adapter);
            // A fresh adapter starts with btnVisible false, so this leaves both action buttons
            // hidden until a long press.
            if (adapter.btnVisible) {
                btnDelete.setVisibility(View.VISIBLE);
                btnShare.setVisibility(View.VISIBLE);
            } else {
                btnShare.setVisibility(View.GONE);
                btnDelete.setVisibility(View.GONE);
            }
        } else {
            noApps.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
            btnShare.setVisibility(View.GONE);
            btnDelete.setVisibility(View.GONE);
        }
    }

    private void deleteVideo() {

        // Iterates from the end so that removing index i does not shift rows still to be visited.
        // For example, with rows 1 and 3 of four checked, row 3 is removed first and row 1 keeps
        // its index. A toast is shown for each file deleted.
        for (int i = adapter.getCount() - 1; i >= 0; i--) {
            if (adapter.mlist.get(i).isChecked) {

                File videoFile = new File(adapter.mlist.get(i).getVideoPath());
                if (videoFile.exists()) {
                    if (videoFile.delete()) {
                        AppUtils.refreshGallery(this, videoFile);
                        adapter.mlist.get(i).setChecked(false);
                        adapter.mlist.remove(i);
                        adapter.notifyDataSetChanged();
                        toastMsg("Deleted Successfully");
                    }
                } else {
                    toastMsg("File path not exists");
                }
            }
        }
        // Cleared even if some deletes failed, so totalRecord no longer reflects any rows that
        // stay checked.
        totalRecord.clear();

        if (adapter.mlist.size() == 0) {
            noApps.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        }

    }


    @Override
    public void onBackPressed() {
        if (adapter != null) {
            // In selection mode, back only leaves the mode and clears all checks. A second back
            // then leaves the screen.
            if (adapter.btnVisible) {
                setSelectionMode(false);
                totalRecord.clear();
            } else {
                totalRecord.clear();
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Sets the flag, unchecks every model and redraws. On redraw, getView hides or shows the
     * checkboxes and the activity's buttons to match the flag.
     */
    public void setSelectionMode(boolean selectionMode) {
        adapter.btnVisible = selectionMode;
        int c = adapter.getCount();
        for (int i = 0; i < c; i++) {
            if (adapter.mlist.get(i).isChecked) {
                adapter.mlist.get(i).setChecked(false);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Inner class, so rows can reach the activity's buttons, totalRecord, custom_position and
     * toast helpers. It shares mlist with videoList rather than keeping its own copy.
     */
    public class GalleryAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<VideoModel> mlist;
        private LayoutInflater inflater;
        /**
         * Selection-mode flag. It is read by getView and the click listeners, and written by long
         * press and setSelectionMode.
         */
        Boolean btnVisible = false;


        private GalleryAdapter(Context context, ArrayList<VideoModel> mlist) {
            this.context = context;
            this.mlist = mlist;
        }

        @Override
        public int getCount() {
            return mlist.size();
        }

        @Override
        public Object getItem(int i) {
            return mlist.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0; row positions are the only identity this code uses.
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {

            final ViewHolder holder;
            // Recycled row views keep their ViewHolder in the tag, so the child views are looked
            // up only once per inflated view.
            if (view == null) {
                holder = new ViewHolder();
                inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.adapter_gallery, viewGroup, false);

                holder.mainRL = (RelativeLayout) view.findViewById(R.id.mainRL);
                holder.videoName = (TextView) view.findViewById(R.id.videoName);
                holder.videoThumb = (ImageView) view.findViewById(R.id.videoThumb);
                holder.videoPlay = (ImageView) view.findViewById(R.id.videoPlay);
                holder.videoMenu = (ImageView) view.findViewById(R.id.videoMenu);
                holder.videoDate = (TextView) view.findViewById(R.id.videoDate);
                holder.cb = (CheckBox) view.findViewById(R.id.checkbox);
                view.setTag(holder);

            } else {
                holder = (ViewHolder) view.getTag();
            }

            final String videoName = mlist.get(position).getVideoName();
            final long videoDate = mlist.get(position).getVideoDate();
            holder.videoName.setText(videoName);
            holder.videoDate.setText(AppUtils.getDate(videoDate));
            AppUtils.loadImage(context, mlist.get(position).getVideoPath(), holder.videoThumb, true);

            // A recycled row may carry another row's checkbox state, so the state is reset from
            // the model on every bind, before the listeners are set.
            holder.cb.setChecked(mlist.get(position).isChecked);

            // Each bound row also sets the activity's delete and share buttons, keeping them in
            // step with btnVisible.
            if (btnVisible) {

                holder.cb.setVisibility(View.VISIBLE);
                holder.videoPlay.setVisibility(View.GONE);
                btnDelete.setVisibility(View.VISIBLE);
                btnShare.setVisibility(View.VISIBLE);

            } else {
                btnVisible = false;
                holder.cb.setVisibility(View.GONE);
                holder.videoPlay.setVisibility(View.VISIBLE);
                btnDelete.setVisibility(View.GONE);
                btnShare.setVisibility(View.GONE);
            }

            // The listeners are rebuilt on every bind so that they capture this bind's position
            // and not the position of the view's previous row.
            holder.cb.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    CheckBox cb = (CheckBox) v;
                    mlist.get(position).setChecked(cb.isChecked());
                    if (cb.isChecked()) {
                        // Positions are stored as strings so that remove takes the remove(Object)
                        // overload and drops a matching entry, rather than remove(int), which
                        // would drop whatever sits at that index.
                        totalRecord.add("" + position);
                    } else {
                        totalRecord.remove("" + position);
                    }
                }
            });

            holder.mainRL.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press enters selection mode, checks this row and redraws the grid so
                    // that every row shows its checkbox.
                    btnVisible = true;
                    totalRecord.add("" + position);
                    mlist.get(position).setChecked(true);

                    btnDelete.setVisibility(View.VISIBLE);
                    btnShare.setVisibility(View.VISIBLE);
                    GalleryAdapter.this.notifyDataSetChanged();
                    return false;
                }
            });

            holder.mainRL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In selection mode a tap is routed through the checkbox's click listener, so
                    // the model and totalRecord are updated the same way as a direct checkbox tap.
                    if (btnVisible) {
                        holder.cb.performClick();
                    } else {

                        // Outside selection mode a tap opens the preview for this video's path.
                        startPreviewActivity(mlist.get(position).getVideoPath());
                    }
                }
            });

            holder.videoMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuPopup((Activity) context, holder, position);
                }
            });

            return view;
        }


        /**
         * Runs the single-video actions. Rename and delete only store the position and open a
         * prompt, and the receiver finishes them when the answer arrives. Share, WhatsApp and
         * download act at once.
         */
        private void menuPopup(final Activity context, final ViewHolder holder, final int pos) {
            PopupMenu popup = new PopupMenu(context, holder.videoMenu);
            popup.getMenuInflater().inflate(R.menu.menu_gallery, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.action_rename:
                            custom_position = pos;
                            String originalName = mlist.get(pos).getVideoName();
                            // Splits at the last dot, so "clip.final.mp4" gives name "clip.final"
                            // and extension ".mp4". These two parts fill the rename prompt.
                            String extension = originalName.substring(originalName.lastIndexOf("."));
                            String name = originalName.substring(0, originalName.lastIndexOf("."));

                            CustomPromptUtil.openCustomPrompt(context, name, extension, "Save", "gallery_rename");
                            return true;

                        case R.id.action_whatspp:
                            AppUtils.shareVideoWhatsApp(context, new File(mlist.get(pos).getVideoPath()));
                            return true;

                        case R.id.action_delete:
                            custom_position = pos;
                            CustomPromptUtil.openCustomPrompt(context, "Delete Video", "Are you sure want to delete?", "Yes", "galley_delete");
                            return true;

                        case R.id.action_download:
                            // Copies the video into the folder returned by AppUtils.downloadFile.
                            // The grid's own file stays where it is.
                            String src = mlist.get(pos).getVideoPath();
                            // The copy runs synchronously, and the message follows its result.
                            String destination = AppUtils.downloadFile(context);
                            if (AppUtils.copyFileOrDirectory(src, destination)) {
                                toastMsg("Downloaded Successfully");
                            } else {
                                toastMsg("Something went wrong");
                            }

                            return true;

                        case R.id.action_share:
                            AppUtils.share(context, new File(mlist.get(pos).getVideoPath()));
                            return true;

                        default:
                            return true;
                    }
                }
            });
            popup.show();
        }


        /**
         * Caches one row's child views so that rebinding does not repeat the findViewById lookups.
         */
        private class ViewHolder {
            private RelativeLayout mainRL;
            private ImageView videoThumb;
            private TextView videoName;
            private CheckBox cb;
            private ImageView videoMenu;
            private ImageView videoPlay;
            private TextView videoDate;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        onAHandlerDestroy();

        try {
            // Unregisters the receiver added in onCreate. Any exception is printed and does not
            // stop the activity from being destroyed.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
