package com.example.android.softkeyboard.stickers;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.example.android.softkeyboard.zenrizo.BasePagerAdapter;
import com.example.android.softkeyboard.zenrizo.ZenrizoPanel;

import java.io.File;

public class WhatsAppStickersProvider extends BasePagerAdapter {
    public static String whatsAppStickersDir = "Android/media/com.whatsapp/WhatsApp/Media/WhatsApp Stickers";
    public static String whatsAppBusinessStickersDir = "Android/media/com.whatsapp.w4b/WhatsApp Business/Media/WhatsApp Business Stickers";
    public static String whatsAppStickersRelDir = "WhatsApp/Media/WhatsApp Stickers";
    public static String whatsAppBusinessRelDir = "WhatsApp Business/Media/WhatsApp Business Stickers";

    protected WhatsAppStickersProvider() {
        super(null);
    }

    public static File resolveExternalFile(String file) {
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + file);
    }

    /**
     * Checks the legacy root paths before the Android/media paths, and WhatsApp before Business;
     * returns null when none exist.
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
        // Builds the external storage documents tree URI for the primary volume, with the colon
        // and path encoded.
        return "content://com.android.externalstorage.documents/tree/primary" +
                Uri.encode(":" + path);
    }

    public static boolean canAccessStickerDirectory(Context context) {
        String path = getStickerDirectoryUri();
        if (path == null) {
            return false;
        }

        Context applicationContext = context.getApplicationContext();
        Uri uri = Uri.parse(path);
        androidx.documentfile.provider.DocumentFile documentFile = androidx.documentfile.provider.DocumentFile.fromTreeUri(applicationContext, uri);
        // False when no sticker directory exists or the document lookup gives null.
        return documentFile != null && documentFile.canRead();
    }

    /** No sticker pack is read yet, so the sticker screen has no pages. */
    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public View createPage(int i) {
        return new View(getContext());
    }

    public void setStickerSelectionListener(ZenrizoPanel.OnZenrizoItemSelectionListener stickerSelectionListener) {
        throw null;
    }
}
