package com.garrilia.whatsapp.utility;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;
import android.widget.Toast;

import com.garrilia.whatsapp.fragment.PrimeFragmentStatus;
import com.garrilia.whatsapp.model.PrimeModelSaved;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

public class PrimeUtility {

    private static final String WHATSAPP_PACKAGE = "com.whatsapp";

    /**
     * Counts interstitial ad chances; the details screen sets it back to 0 when it closes.
     */
    public static int interstitialAdsCounter = 0;

    /**
     * The theme's selectable-item background, as a resource id for setBackgroundResource.
     */
    public static int getClickableBG(Context context) {
        return resolveAttribute(context, android.R.attr.selectableItemBackground);
    }

    public static int getClickableBGBorderLessIfGreaterThan21(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return resolveAttribute(context, android.R.attr.selectableItemBackgroundBorderless);
        }
        return getClickableBG(context);
    }

    private static int resolveAttribute(Context context, int attr) {
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(attr, outValue, true);
        return outValue.resourceId;
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static boolean isFileExistInSavedDir(String fileName) {
        return new File(PrimeFragmentStatus.getSavedDir(), fileName).exists();
    }

    /**
     * Copies the file into the saved folder under its own name. False when the copy fails.
     */
    public static boolean copyFileInSavedDir(String filePath) {
        try {
            FileUtils.copyFileToDirectory(new File(filePath), PrimeFragmentStatus.getSavedDir());
            return true;
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The folder's files that the filter takes, or all of them with a null filter. A null folder, or
     * one that can't be listed, gives none.
     */
    public static File[] listFiles(File dir, FileFilter filter) {
        File[] files = dir != null ? dir.listFiles(filter) : null;
        return files != null ? files : new File[0];
    }

    public static boolean deleteFileInSavedDir(String filePath) {
        return new File(filePath).delete();
    }

    /**
     * Offers the file to any app that takes its type, through the system chooser.
     */
    public static void shareVideoAndImage(Context context, String filePath) {
        context.startActivity(Intent.createChooser(shareIntent(filePath), "Share"));
    }

    public static void shareFileOnWhatsApp(Context context, PrimeModelSaved model) {
        if (isWhatsAppInstalled(context)) {
            context.startActivity(shareIntent(model.filePath).setPackage(WHATSAPP_PACKAGE));
        }
    }

    public static void openWhatsApp(Context context) {
        if (isWhatsAppInstalled(context)) {
            context.startActivity(context.getPackageManager().getLaunchIntentForPackage(WHATSAPP_PACKAGE));
        }
    }

    private static Intent shareIntent(String filePath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(PrimeFragmentStatus.isVideoFile(filePath) ? "video/*" : "image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
        return intent;
    }

    /**
     * Toasts when WhatsApp is missing, so callers only have to go on when it is there.
     */
    private static boolean isWhatsAppInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(WHATSAPP_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            showToast(context, "WhatsApp is not installed");
            return false;
        }
    }
}
