/*
 * Gathers startup configuration on a background thread that starts in the constructor. That thread
 * downloads a config file from a server base URL into the app's files directory and reads the
 * limit-ad-tracking status. It also decides EEA status from `locationStatus` or the device locale,
 * then writes the results into one shared `ConfigData` and sets `isReady` last. `Get` returns that
 * same object at any time, so its fields may still hold their defaults until `isReady` reads true.
 */
package com.zalnonix.trickymovingballs;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.Locale;

class ConfigManager {
    private final String appPath = "tricky_moving_balls/";
    private final String dirPath = appPath + "config/";
    private final String fileName = "config.txt";
    private final String filePath = dirPath + fileName;

    private final Context context;

    /**
     * Being volatile, a reader that sees true also sees every `configData` write made before it in
     * the worker thread.
     */
    volatile boolean isReady = false;
    private String mainUrl = null;
    String appUrl = null;
    private ConfigData configData = null;

    private final String[] countriesEEA = {"GB", "DE", "PL", "FR", "IT", "ES", "RO", "SE", "BG", "NL", "GR", "HR", "IE",
            "CZ", "AT", "HU", "FI", "DK", "BE", "PT", "MT", "CY", "LT", "SK", "SI", "EE", "LV", "LU", "IS", "LI",
            "NO", "CH"};

    private final Runnable GetConfigRunnable = new Runnable() {
        @Override
        public void run() {
            File dir = new File(context.getFilesDir(), dirPath);
            boolean success = dir.exists();
            if (!success)
                success = dir.mkdirs();

            File file;
            boolean downloaded = false;

            if (success) {
                file = new File(dir, fileName);
                // If the directory cannot be made, no download is tried and the fixed fallback
                // config is used.
                downloaded = Download(file, mainUrl + filePath);
            }

            // Must run before `isLimitAdTrackingEnabled` is derived on the next lines.
            GetLimitAdTrackingStatus();
            // A `locationStatus` of -1 falls back to the locale check; 1 means EEA and any other
            // value means not EEA.
            configData.isEEA = (configData.locationStatus == -1)? IsEEA() : (configData.locationStatus == 1);
            configData.isLimitAdTrackingEnabled = (limitAdTrackingStatus == 1);

            // Consent is assumed only when the device is outside the EEA and ad tracking is not
            // limited.
            configData.hasUserConsent = !configData.isEEA && !configData.isLimitAdTrackingEnabled;
            configData.appConfig = (downloaded)? GetAppConfig() : "0;0;9";

            isReady = true;
        }
    };

    private int limitAdTrackingStatus = 0;

    ConfigManager(Context context, int locationStatus) {
        this.context = context;
        Init(locationStatus);
    }

    private void Init(int locationStatus) {
        // The base URL can be overridden through a JVM system property; `appUrl` swaps underscores
        // for hyphens the same way `Download` does.
        mainUrl = System.getProperty("trickymovingballs.server", "https://apps.example/games/");
        appUrl = mainUrl + appPath.replace("_", "-");

        configData = new ConfigData(locationStatus);
        new Thread(GetConfigRunnable).start();
    }

    private boolean Download(File file, String path) {
        // Only the URL is rewritten, so the server path uses hyphens while the local directory
        // keeps underscores.
        String url = path.replace(" ", "%20").replace("_", "-");
        boolean result = false;
        try (InputStream in = new URL(url).openConnection().getInputStream();
             BufferedInputStream bin = new BufferedInputStream(in)) {
            // The whole response is buffered first, so a failed read leaves any earlier local file
            // untouched.
            ByteArrayOutputStream byteContent = new ByteArrayOutputStream();
            int readBytes;
            byte[] data = new byte[50];
            while ((readBytes = bin.read(data, 0, data.length)) != -1)
                byteContent.write(data, 0, readBytes);
            OutputStream outStream = new FileOutputStream(file);
            outStream.write(byteContent.toByteArray());
            outStream.close();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private String GetAppConfig() {
        File file = new File(context.getFilesDir(), filePath);

        String result = "";
        try {
            // A missing file or a read error yields an empty string, not the fallback.
            if (file.exists())
                result = ReadConfigFile(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private String ReadConfigFile(File file) throws IOException {
        RandomAccessFile f = new RandomAccessFile(file, "r");
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        // The bytes are decoded with the platform default charset.
        return new String(bytes);
    }

    private boolean IsEEA() {
        String country = Locale.getDefault().getCountry();
        boolean result = false;
        // Stops at the first match; an empty or unlisted country code gives false.
        for (int i = 0; i < countriesEEA.length && !result; i++)
            result = country.equals(countriesEEA[i]);
        return result;
    }

    private void GetLimitAdTrackingStatus() {
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (adInfo != null)
                limitAdTrackingStatus = (adInfo.isLimitAdTrackingEnabled())? 1 : 2;
            else
                limitAdTrackingStatus = 3;
        } catch (Exception e) {
            limitAdTrackingStatus = 4;
        }
    }

    ConfigData Get() {
        return configData;
    }
}
