/*
 * Locates the WhatsApp and WhatsApp Business sticker folders on external storage and serves one
 * pager page per sticker category, each page a four-column grid of images. The four directory
 * constants are relative to the external storage root, and resolveExternalFile turns them into
 * files. findStickerDirectory returns the first of those folders that exists;
 * getStickerDirectoryUri and canAccessStickerDirectory turn it into a storage-access tree URI and
 * check that it reads. Pages come from the category list shared with StickerManager, which
 * refreshes it in place.
 */
package com.example.android.softkeyboard.stickers;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.android.softkeyboard.zenrizo.BasePagerAdapter;
import com.example.android.softkeyboard.zenrizo.ZenrizoItem;
import com.example.android.softkeyboard.zenrizo.ZenrizoPanel;

import java.io.File;
import java.util.ArrayList;

public class WhatsAppStickersProvider extends BasePagerAdapter {
    /**
     * Relative to the external storage root; StickerManager scans all four folders.
     */
    public static String whatsAppStickersDir = "Android/media/com.whatsapp/WhatsApp/Media/WhatsApp Stickers";
    public static String whatsAppBusinessStickersDir = "Android/media/com.whatsapp.w4b/WhatsApp Business/Media/WhatsApp Business Stickers";
    public static String whatsAppStickersRelDir = "WhatsApp/Media/WhatsApp Stickers";
    public static String whatsAppBusinessRelDir = "WhatsApp Business/Media/WhatsApp Business Stickers";

    private final ArrayList<StickerCategory> categories;
    private ZenrizoPanel.OnZenrizoItemSelectionListener stickerSelectionListener;

    protected WhatsAppStickersProvider(Context context, ArrayList<StickerCategory> categories) {
        super(context);
        this.categories = categories;
    }

    public static File resolveExternalFile(String file) {
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + file);
    }

    /**
     * Checks the WhatsApp relative folder, then its Android/media folder, then the same two for
     * WhatsApp Business, and returns the first that exists, or null if none does.
     */
    public static String findStickerDirectory() {
        if (resolveExternalFile(whatsAppStickersRelDir).exists())
            return whatsAppStickersRelDir;
        if (resolveExternalFile(whatsAppStickersDir).exists())
            return whatsAppStickersDir;
        if (resolveExternalFile(whatsAppBusinessRelDir).exists())
            return whatsAppBusinessRelDir;
        if (resolveExternalFile(whatsAppBusinessStickersDir).exists())
            return whatsAppBusinessStickersDir;

        return null;
    }

    public static String getStickerDirectoryUri() {
        String path = findStickerDirectory();
        if (path == null)
            return null;
        // For example, whatsAppStickersRelDir becomes tree/primary followed by
        // %3AWhatsApp%2FMedia%2FWhatsApp%20Stickers, since Uri.encode escapes the colon, the
        // slashes and the spaces.
        return "content://com.android.externalstorage.documents/tree/primary" +
                Uri.encode(":" + path);
    }

    /**
     * False when no sticker folder exists; otherwise the result is whether DocumentFile reports
     * that tree as readable.
     */
    public static boolean canAccessStickerDirectory(Context context) {
        String path = getStickerDirectoryUri();
        if (path == null) {
            return false;
        }

        Context applicationContext = context.getApplicationContext();
        Uri uri = Uri.parse(path);
        androidx.documentfile.provider.DocumentFile documentFile = androidx.documentfile.provider.DocumentFile.fromTreeUri(applicationContext, uri);
        return documentFile != null && documentFile.canRead();
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    /** Pages are rebuilt on each change, so a refresh shows the packs as they now are. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /** A grid of the category's stickers; a tap sends the sticker and counts it as recent. */
    @Override
    public View createPage(int i) {
        final StickerCategory category = categories.get(i);
        RecyclerView grid = new RecyclerView(getContext());
        // Four columns; each cell fills its column's width and is card_image_size tall.
        grid.setLayoutManager(new GridLayoutManager(getContext(), 4));
        grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                ImageView image = new ImageView(getContext());
                image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        parent.getResources().getDimensionPixelSize(com.example.android.softkeyboard.R.dimen.card_image_size)));
                return new RecyclerView.ViewHolder(image) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // Entries are absolute path strings stored as Objects, so each is cast back here.
                final File file = new File((String) category.getStickers().get(position));
                Glide.with(getContext()).load(file).into((ImageView) holder.itemView);
                holder.itemView.setOnClickListener(view -> {
                    // Usage is recorded before the listener runs, but the recent page itself
                    // changes only on the next StickerManager refresh.
                    StickerManager.getInstance(getContext()).recordUsage(file.getAbsolutePath());
                    if (stickerSelectionListener != null)
                        stickerSelectionListener.onZenrizoSelected(new ZenrizoItem(Uri.fromFile(file).toString(),
                                category.getId(), position));
                });
            }

            @Override
            public int getItemCount() {
                // Read from the category on each call, so the grid follows the list as it
                // currently stands.
                return category.getStickers().size();
            }
        });
        return grid;
    }

    public void setStickerSelectionListener(ZenrizoPanel.OnZenrizoItemSelectionListener stickerSelectionListener) {
        this.stickerSelectionListener = stickerSelectionListener;
    }
}
