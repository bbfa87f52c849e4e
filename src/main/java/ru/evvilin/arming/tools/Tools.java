/*
 * Small Android helpers: a connectivity check, an email launcher that tries a mailto view intent
 * before a send intent, and an MD5 hex digest of a string. The methods share no state.
 */
package ru.evvilin.arming.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Tools {
    // Returns true when there is no active network
    public static boolean isOffline(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        return netInfo == null;
    }

    public static void SendEMail(Activity context, String uri, String subject, String info) {
        String mailUri;

        Uri.Builder builder = new Uri.Builder();
        builder.appendQueryParameter("subject", subject);
        builder.appendQueryParameter("body", info);

        Uri uriTemp = builder.build();
        mailUri = "mailto:" + Uri.encode(uri) + uriTemp.toString();

        Intent emailSelectorIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(mailUri));

        try {
            context.startActivity(Intent.createChooser(emailSelectorIntent, "Отправить письмо через..."));
        } catch (Exception e) {
            Intent emailIntent = new Intent(Intent.ACTION_SEND)
                    .setType("text/plain")
                    .putExtra(Intent.EXTRA_EMAIL, new String[]{uri}) // Кому отправляем письмо
                    .putExtra(Intent.EXTRA_SUBJECT, subject)                // Тема письма
                    .putExtra(Intent.EXTRA_TEXT, info);     // Текст письма
            try {
                context.startActivity(Intent.createChooser(emailIntent, "Отправить письмо через..."));
            } catch (Exception ee) {

            }
        }
    }

    public static String HashMD5(String value) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(value.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF stops sign extension, so byte -1 gives "ff" and not
                // "ffffffff"; single digits are padded, e.g. 0x0A gives "0a", so the result has 32
                // hex characters.
                StringBuilder h = new StringBuilder(Integer.toHexString(0xFF & aMessageDigest));
                while (h.length() < 2)
                    h.insert(0, "0");
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }
        return "";
    }
}
