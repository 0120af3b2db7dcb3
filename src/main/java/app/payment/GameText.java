/*
 * Android static helpers that read package data through PackageManager and start system activities
 * through intents. getSessionId hashes the first signing certificate into a hex string. getToken
 * joins the names of non-system packages. Both return an empty string when there is nothing to
 * report. refresh and requestProduct build ACTION_VIEW intents with FLAG_ACTIVITY_NEW_TASK; when
 * no activity can handle one, the stack trace is printed and nothing is thrown.
 */
package app.payment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Device helpers of the vivo launcher: the app's signature, the installed apps, the store page and
 * the installer.
 */
public class GameText {

    /**
     * MD5 (hex) of the certificate the app is signed with; "" when it cannot be read.
     */
    public static String getSessionId(Context context) {
        try {
            // GET_SIGNATURES is needed, or info.signatures is not filled in.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0)
                return "";
            // Only the first certificate is hashed, so an app signed with several keys still
            // yields one hash.
            Signature signature = info.signatures[0];
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(signature.toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xFF stops negative bytes from sign-extending, and %02x pads each
                // byte to two digits. Byte -1 gives "ff" and byte 10 gives "0a", so the 16 digest
                // bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    /**
     * Package names of the apps the user installed, comma separated.
     */
    public static String getToken(Context context) {
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        StringBuilder sb = new StringBuilder();
        for (PackageInfo info : packages) {
            // System apps are skipped; a package with no applicationInfo is kept.
            if (info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                continue;
            // A comma goes only between names, so there is no leading or trailing comma, and no
            // packages gives an empty string.
            if (sb.length() > 0)
                sb.append(',');
            sb.append(info.packageName);
        }
        return sb.toString();
    }

    /**
     * Opens the store page of the package.
     */
    public static void refresh(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // NEW_TASK is required when an activity is started from a Context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the downloaded package file to the system installer. A relative path is taken from the
     * app's external files folder, where libGDX keeps external files.
     */
    public static void requestProduct(Context context, String path) {
        File file = new File(path);
        if (!file.isAbsolute())
            file = new File(context.getExternalFilesDir(null), path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The package-archive MIME type sends the view intent to a package installer.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
