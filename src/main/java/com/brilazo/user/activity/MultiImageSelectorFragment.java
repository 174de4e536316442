/*
 * Loads all external-storage pictures from MediaStore through a CursorLoader, newest first, and
 * shows them in a three-column RecyclerView that may start with a camera cell. Each load rebuilds
 * the folder list with an all-pictures entry first; the host reads it through getFolders and sends
 * a chosen folder back through setImages. Tapping a picture starts the crop screen in head mode,
 * or else broadcasts its path and finishes the host. The camera cell checks permission and
 * launches the system camera into a fresh file. On success it hands that file to the host and asks
 * the media scanner to index it; host calls are skipped when the host does not implement
 * OnImageSelectListener.
 */
package com.brilazo.user.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.FileProvider;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.brilazo.common.picture.ImageLoader;
import com.brilazo.common.util.AppUtils;
import com.brilazo.user.R;
import com.brilazo.user.account.ImageFolder;
import com.brilazo.user.account.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MultiImageSelectorFragment extends Fragment {
    private OnImageSelectListener callback;
    /**
     * When true the adapter puts a camera cell at position 0 and shifts every picture index by
     * one.
     */
    private boolean showCamera = true;
    public ImageAdapter adapter;
    /**
     * Null until the first load finishes; replaced, not appended to, on each load.
     */
    private List<ImageFolder> folders;
    private TextView emptyView;
    private Button reloadButton;
    private boolean isSelectHead = false;
    private RecyclerView recyclerView;
    private LayoutInflater inflater;
    /**
     * Path of the file given to the last camera launch; empty until openCamera runs, which the
     * onActivityResult guard checks.
     */
    private String cameraPath = "";

    private File cameraFile;

    /**
     * Host callbacks; onAttach takes the host as this listener only when it implements the
     * interface.
     */
    public interface OnImageSelectListener {
        void onCameraShot(File imageFile);
        void setBottomBarVisible(boolean visible);
    }


    /**
     * The mode flags reach the fragment only through these arguments; onCreate reads both keys
     * back and expects the bundle to be present.
     */
    public static MultiImageSelectorFragment newInstance(boolean isSelectHead,boolean isSelectEdit) {
        MultiImageSelectorFragment fragment = new MultiImageSelectorFragment();
        Bundle args = new Bundle();
        args.putBoolean("isSelectHead",isSelectHead);
        args.putBoolean("isSelectEdit",isSelectEdit);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows a message in place of the grid; the reload button stays hidden in both this and
     * hideViews.
     */
    private void showEmptyView(int textId) {
        emptyView.setText(textId);
        emptyView.setVisibility(View.VISIBLE);
        reloadButton.setVisibility(View.GONE);


    }

    private void hideViews() {
        emptyView.setVisibility(View.GONE);
        reloadButton.setVisibility(View.GONE);
    }


    /**
     * Returns true when the camera may be used now; on API 23+ without the permission it requests
     * it under code 100 on the host activity and returns false, and the host's result handler then
     * calls openCamera.
     */
    private boolean checkCameraPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (getActivity().checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 100);
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }

    }


    /**
     * Loader id 0 on the activity's loader manager means a recreated fragment reattaches to the
     * existing loader instead of querying again; without mounted storage the error message is
     * shown instead.
     */
    private void loadImages() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            hideViews();
            getActivity().getSupportLoaderManager().initLoader(0, null, loaderCallbacks);
            return;
        }
        showEmptyView(R.string.sdcard_error);
    }


    public List<ImageFolder> getFolders() {
        return folders;
    }

    /**
     * The host passes its isAll flag as showCamera, so choosing a folder other than all pictures
     * drops the camera cell.
     */
    public void setImages(List<ImageItem> images, boolean showCamera) {
        adapter.setImages(images);
        this.showCamera = showCamera;
    }

    public void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            // The file is named by the current time in milliseconds under DCIM/Camera, and its
            // parent folder is created when missing.
            cameraFile = new File(Environment.getExternalStorageDirectory() + File.separator + "DCIM" + File.separator + "/Camera/", String.valueOf(System.currentTimeMillis()) + ".jpg");
            if (!cameraFile.exists()) {
                cameraFile.getParentFile().mkdirs();
            } else if (cameraFile.exists()) {
                cameraFile.delete();
            }
            // Kept so the host can save it across recreation through getCameraPath.
            cameraPath = cameraFile.getPath();
            Uri uri;
            //7.0以上要使用provider
            if (Build.VERSION.SDK_INT < 24) {
                uri = Uri.fromFile(cameraFile);
            } else {
                // The authority is the package name plus .provider, which has to match a
                // FileProvider the app declares; read access to the URI is granted to the camera
                // app.
                uri = FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".provider", cameraFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // Started from the fragment, so the result comes back to this fragment's
            // onActivityResult under code 100.
            startActivityForResult(intent, 100);
        } else {
            Toast.makeText(getActivity(), "没有相机设备", Toast.LENGTH_SHORT).show();
        }
    }

    public String getCameraPath() {
        return cameraPath;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful capture is reported, and only when the path and file are set and a
        // host listener exists; the scan broadcast then lets MediaStore index the new photo.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                if (!TextUtils.isEmpty(cameraPath) && cameraFile != null && callback != null) {
                    callback.onCameraShot(cameraFile);
                    Uri uri = Uri.fromFile(cameraFile);
                    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                    getActivity().sendBroadcast(scanIntent);
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            callback = (OnImageSelectListener) context;
        } catch (ClassCastException e) {
            // the host does not have to listen
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // showCamera starts as the inverse of edit mode, so the camera cell is on in head mode and
        // for hosts started with neither flag.
        isSelectHead = bundle.getBoolean("isSelectHead");
        showCamera = !bundle.getBoolean("isSelectEdit");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept for the adapter, which inflates its cells with it.
        this.inflater = inflater;
        return inflater.inflate(R.layout.fragment_multi_image, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("_cammer_path", cameraPath);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new ImageAdapter();
        recyclerView = (RecyclerView) view.findViewById(R.id.gridRecyclerview);
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(manager);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int spaceSize = getResources().getDimensionPixelOffset(R.dimen.space_size);
        // Cell width is three columns with four gaps of space_size across the screen: with a
        // 1080px screen and space_size 8px, (1080 - 32) / 3 = 349px.
        int itemSize = (metrics.widthPixels - spaceSize * 4) / 3;
        // The decoration puts twice space_size to the right of columns 0 and 1, 2 × 16 = 32px in
        // that example, which matches the 4 × space_size taken off for itemSize.
        recyclerView.addItemDecoration(new GridSpacingDecoration(spaceSize * 2));
        recyclerView.setAdapter(adapter);
        adapter.setItemSize(itemSize);
        reloadButton = (Button) view.findViewById(R.id.btn_reload);
        emptyView = (TextView) view.findViewById(R.id.tv_empty_view);
        // Loading starts only after the views exist, because the callbacks use emptyView,
        // reloadButton and the adapter.
        loadImages();
    }


    /**
     * Raw LoaderCallbacks, so onLoadFinished receives an Object and casts it to Cursor.
     */
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks() {

        // Order matters: populate reads path, name and date as entries 0, 1 and 2; _ID is queried
        // but not read here.
        private final String[] IMAGE_PROJECTION = {
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media._ID
        };

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // No selection, so every external image row is returned, sorted by DATE_ADDED newest
            // first.
            return new CursorLoader(getActivity(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION,
                    null, null, IMAGE_PROJECTION[2] + " DESC");
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            populate(loader, (Cursor) data);
        }


        @Override
        public void onLoaderReset(Loader loader) {

        }

        // Builds images and folders from scratch on every cursor delivery, so the folder list
        // matches the latest query.
        void populate(Loader<Cursor> loader, Cursor cursor) {
            if (cursor != null) {
                List<ImageItem> images = new ArrayList<>();
                folders = new ArrayList<>();
                if (cursor.getCount() > 0) {
                    // A new view gets the cursor an earlier view has already read to its end.
                    cursor.moveToPosition(-1);
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[0]));
                        String name = cursor.getString(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[1]));
                        long dateTime = cursor.getLong(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[2]));
                        // Rows with no display name, or whose name ends in webp, are left out of
                        // both the grid and the folders.
                        if (!TextUtils.isEmpty(name) && !name.endsWith("webp")) {
                            ImageItem image = new ImageItem(path, name, dateTime);
                            images.add(image);
                            ImageFolder.addImageToFolder(folders, image);
                        }
                    }
                    // The all-pictures folder goes in at index 0, so the drop-down lists it first;
                    // its cover is images[0], the newest picture under the DESC sort, and its path
                    // is ".".
                    if (!images.isEmpty()) {
                        ImageFolder allImageFolder = new ImageFolder();
                        allImageFolder.name = "所有图片";
                        allImageFolder.path = ".";
                        allImageFolder.coverPath = images.get(0).path;
                        allImageFolder.images = images;
                        folders.add(0, allImageFolder);
                    }
                }
                // Head mode keeps the grid, with its camera cell, and the bottom bar even with no
                // pictures; other modes show the empty message and hide the bottom bar.
                if (!images.isEmpty() || isSelectHead) {
                    adapter.setImages(images);
                    if(callback!=null){
                        callback.setBottomBarVisible(true);
                    }
                } else {
                    showEmptyView(R.string.msg_empty_picture);
                    if(callback!=null){
                        callback.setBottomBarVisible(false);
                    }
                }
            } else {
                // A null cursor shows the empty message only outside head mode, and only when a
                // host listener exists.
                if(callback!=null&&!isSelectHead) {
                    showEmptyView(R.string.msg_empty_picture);
                    callback.setBottomBarVisible(false);
                }
            }

        }
    };

    /**
     * Adds gaps by adapter position, so the camera cell counts as the first grid cell.
     */
    class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        int spacing = 0;

        public GridSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // With spacing 16, position 0 gets top 16, right 16 and bottom 16; position 5, in
            // column 2 of the second row, gets top 0, no left or right, and bottom 16.
            int position = parent.getChildAdapterPosition(view);
            int column = position % 3;
            if (position < 3) {
                outRect.top = spacing;
            } else {
                outRect.top = 0;
            }
            if (column == 2) {
                outRect.left = 0;
                outRect.right = 0;
            } else {
                outRect.left = 0;
                outRect.right = spacing;
            }
            outRect.bottom = spacing;

        }
    }


    public class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<ImageItem> images = new ArrayList<>();
        final int imageType = 2;
        final int cameraType = 1;
        private int itemSize;

        public void setItemSize(int itemSize) {
            this.itemSize = itemSize;
        }

        /**
         * Keeps a reference to a non-empty list instead of copying it; a null or empty list clears
         * the current list in place.
         */
        public void setImages(List<ImageItem> list) {
            if (list != null && list.size() > 0) {
                images = list;
            } else {
                images.clear();
            }
            notifyDataSetChanged();
        }


        /**
         * Maps an adapter position to a picture: with the camera cell on, position 3 gives
         * images[2].
         */
        public ImageItem getImageItem(int position) {
            if (showCamera) {
                position--;
            }
            return images.get(position);
        }


        @Override
        public int getItemCount() {
            int count = images != null ? images.size() : 0;
            // With showCamera on, five pictures give six cells.
            return showCamera ? ++count : count;
        }

        @Override
        public int getItemViewType(int position) {
            return showCamera && position == 0 ? cameraType : imageType;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ImageViewHolder) {
                ImageItem item = getImageItem(position);
                if (item != null) {
                    ((ImageViewHolder) holder).bind(item);
                }
            } else if (holder instanceof CameraViewHolder) {
                ((CameraViewHolder) holder).bindClick();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Camera cells get a fixed itemSize square, picture cells fill the column width at
            // itemSize height; both are inflated without a parent, so these params are what the
            // grid sees.
            RecyclerView.ViewHolder viewHold = null;
            switch (viewType) {
                case cameraType:
                    View cameraView = inflater.inflate(R.layout.list_item_cammer, null);
                    cameraView.setLayoutParams(new ViewGroup.LayoutParams(itemSize, itemSize));
                    viewHold = new CameraViewHolder(cameraView);
                    break;
                case imageType:
                    View view = inflater.inflate(R.layout.list_item_image, null);
                    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemSize));
                    view.setVisibility(View.VISIBLE);
                    viewHold = new ImageViewHolder(view);
                    break;
            }
            return viewHold;
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            super.onViewRecycled(holder);
            if (ImageViewHolder.class.isInstance(holder)) {
                // Clears the picture's Glide request when its cell is recycled, so a late load
                // does not land in a reused view.
                Glide.with(getActivity()).clear(((ImageViewHolder) holder).imageView);
            }
        }

        class CameraViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;

            public CameraViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.camera);
                int color = ContextCompat.getColor(getActivity(), R.color.camera);
                int iconSize = AppUtils.dpToPx(getContext(), 48f);
                ImageLoader.setPicture(getActivity(), imageView, R.raw.ic_addask_topbar_48px, Color.parseColor("#bbbbbb"), color, iconSize, iconSize);
            }

            public void bindClick() {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the camera at once only when permission is already held; otherwise
                        // the permission result reaches the host, which calls openCamera.
                        if (checkCameraPermission()) {
                            openCamera();
                        }
                    }
                });
            }
        }


        class ImageViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;

            public ImageViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.image);
            }

            public void bind(ImageItem imageItem) {
                // Decode size is capped at 400px: an itemSize of 349 loads at 349, one of 500
                // loads at 400.
                int size = itemSize > 400 ? 400 : itemSize;
                RequestOptions requestOptions = RequestOptions.overrideOf(size, size).apply(RequestOptions.placeholderOf(R.drawable.bg_multi_drawable));
                Glide.with(getActivity()).load(Uri.parse("file://" + imageItem.path)).apply(requestOptions).apply(RequestOptions.noAnimation()).into(imageView);
                // The item is stored as the view's tag so the shared clickListener can find which
                // picture was tapped.
                itemView.setTag(imageItem);
                itemView.setOnClickListener(clickListener);
            }


            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() != null) {
                        ImageItem imageItem = (ImageItem)v.getTag();
                        if (imageItem != null) {
                            // Head mode crops the picked file into HEAD_IMAGE_PATH at a 48dp
                            // square; other modes broadcast ACTION_GET_EDIT with the path under
                            // _path and finish the host.
                            if (isSelectHead) {
                                File crop = new File(MultiImageSelectorActivity.HEAD_IMAGE_PATH);
                                crop.getParentFile().mkdirs();
                                int size = AppUtils.dpToPx(getContext(), 48f);
                                MyCropImageActivity.start(getActivity(), imageItem.path, size, size, crop.getAbsolutePath());
                            } else {
                                Intent intent = new Intent(MultiImageSelectorActivity.ACTION_GET_EDIT);
                                intent.putExtra("_path",imageItem.path);
                                getContext().sendBroadcast(intent);
                                getActivity().finish();
                            }
                        }
                    }
                }
            };

        }
    }

}
