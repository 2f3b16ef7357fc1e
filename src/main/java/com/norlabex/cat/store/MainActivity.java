/*
 * onCreate reads the saved customer id and either asks for one or requests that customer's
 * configuration; a good reply fills the grid, saves the id and model, sets background and logo,
 * and shows an RSS headline. Choosing an app from the grid or the search opens an info dialog
 * whose OK launches the app if a new enough version is installed. Otherwise, after storage
 * permission, it downloads the APK into public Downloads and opens the system installer. The login
 * and info dialogs share the dialog and button fields, and appInfoModel stays null until a
 * configuration arrives.
 */
package com.norlabex.cat.store;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.squareup.picasso.Picasso;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Saved customer id, read once in onCreate; a later successful login writes the new id to
     * preferences but leaves this field as it was.
     */
    String customer;
    TextView txt_name, txt_version, txt_description, txt_dns;
    ImageView logo, image_logo;
    Button btnCancel, btnOk;
    /**
     * Shared by the login and info dialogs. Each show replaces it, and the button and dismiss
     * handlers act on whatever dialog the field holds when they run.
     */
    AlertDialog dialog;
    PersonalStoreAdapter personalStoreAdapter;
    TextView txtRSS;
    EditText edtCustomer;
    EditText txt_url;
    RelativeLayout relative_layout_go;
    LinearLayout startDns;
    GridView rvCategory;
    /**
     * Null until a configuration response with an app list arrives; showSearchDlg returns early
     * while it is null.
     */
    AppInfoModel appInfoModel;
    /**
     * Starts as an empty store and is replaced by each grid or search pick before the info dialog
     * opens.
     */
    PersonalStore selectedPersonalStore = new PersonalStore();
    SharedPreferenceHelper sharedPreferenceHelper;
    LinearLayout startSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // FLAG_KEEP_SCREEN_ON is OR-ed into the existing attributes so the fullscreen flag set
        // above is kept.
        attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        this.getWindow().setAttributes(attrs);

        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        customer = sharedPreferenceHelper.getSharedPreferenceCustomer();
        // authentication only enqueues a network call, so its reply is handled after onCreate
        // finishes, and the views looked up below, such as rvCategory and txtRSS, are ready by
        // then.
        if (customer.isEmpty()) {
            showCustomerDlg();
        } else {
            authentication(customer);

        }
        txtRSS = findViewById(R.id.txtRSS);
        txt_url = findViewById(R.id.txt_url);
        relative_layout_go = findViewById(R.id.relative_layout_go);
        startDns = findViewById(R.id.startDns);
        startDns.setOnClickListener(this);
        startSearch = findViewById(R.id.startSearch);
        startSearch.setOnClickListener(this);
        relative_layout_go.setOnClickListener(this);
        image_logo = findViewById(R.id.image_logo);
        rvCategory = findViewById(R.id.rvCategory);

        // Items exist only once authentication has set personalStoreAdapter, so it is non-null
        // whenever this runs.
        rvCategory.setOnItemClickListener((parent, view, position, id) -> {
            selectedPersonalStore = personalStoreAdapter.getItem(position);
            showAppInfoDlg(selectedPersonalStore);
        });

        Configuration configuration = this.getResources().getConfiguration();

        // One column in portrait and three otherwise; onConfigurationChanged applies the same
        // split when the orientation changes without recreating the activity.
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            rvCategory.setNumColumns(1);
        } else {
            rvCategory.setNumColumns(3);
        }

        rvCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    /**
     * Builds the info dialog for one app from dlg_app_info, filling in name, version, description
     * and icon. OK closes it and calls openApp, Cancel only closes it, and back or an outside
     * touch cannot dismiss it.
     */
    private void showAppInfoDlg(PersonalStore personalStore) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View alertDlg = getLayoutInflater().inflate(R.layout.dlg_app_info, null);
        builder.setView(alertDlg);
        View view = alertDlg.findViewById(R.id.linAlertCodePin);
        view.setBackgroundColor(Color.parseColor("#400000"));
        txt_name = alertDlg.findViewById(R.id.txt_name);
        txt_version = alertDlg.findViewById(R.id.txt_version);
        txt_description = alertDlg.findViewById(R.id.txt_description);
        logo = alertDlg.findViewById(R.id.image_logo);

        txt_name.setText(personalStore.getName());
        txt_version.setText(personalStore.getVersion());
        txt_description.setText(personalStore.getDescription());
        try {
            // Picasso falls back to the bundled icon_app on a failed load; the catch covers a load
            // that throws straight away and shows the same icon.
            Picasso.get().load(personalStore.getIcon()).error(R.drawable.icon_app).into(logo);
        } catch (Exception exception) {
            Picasso.get().load(R.drawable.icon_app).error(R.drawable.icon_app).into(logo);
            exception.printStackTrace();
        }
        btnCancel = alertDlg.findViewById(R.id.btnCancel);
        btnOk = alertDlg.findViewById(R.id.btnOk);

        btnOk.setOnClickListener(v -> {
            dialog.dismiss();
            openApp(personalStore);
        });
        btnCancel.setOnClickListener(v -> dialog.dismiss());
        dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setOnDismissListener((dialogInterface) -> {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        });
        // The window is kept not focusable while it is shown so the hide-navigation and
        // immersive-sticky flags hold. Focus is given back by clearing the flag right after
        // show().
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        // Width depends on the real screen width in pixels: below 1200 the dialog fills the width,
        // above 2000 it is 1500 wide, and from 1200 to 2000 it is 1200. For example, 1080 gives
        // full width, 1920 gives 1200 and 2560 gives 1500.
        if (getLayoutWidth() < 1200)
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        else if (getLayoutWidth() > 2000)
            layoutParams.width = 1500;
        else layoutParams.width = 1200;
        Log.e("width", getLayoutWidth() + "");
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.show();
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Real metrics cover the whole display, including areas used by system bars, in the current
     * orientation, so rotating the device changes the result.
     */
    private int getLayoutWidth() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    /**
     * Asks for a customer id in dlg_customer_login. OK passes the typed text, even when empty, to
     * authentication. Cancel only closes the dialog, leaving the screen as it was until startDns
     * reopens it.
     */
    private void showCustomerDlg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View alertDlg = getLayoutInflater().inflate(R.layout.dlg_customer_login, null);
        builder.setView(alertDlg);
        View view = alertDlg.findViewById(R.id.linAlertCodePin);
        view.setBackgroundColor(Color.parseColor("#400000"));
        txt_dns = alertDlg.findViewById(R.id.txt_dns);
        txt_dns.setText(getString(R.string.app_name));
        edtCustomer = alertDlg.findViewById(R.id.edit_customer);
        // mutate gives this field its own background drawable, so the grey tint does not spread to
        // other views sharing it.
        edtCustomer.getBackground().mutate().setColorFilter(getResources().getColor(R.color.grey), PorterDuff.Mode.SRC_ATOP);
        btnCancel = alertDlg.findViewById(R.id.btnCancel);
        btnOk = alertDlg.findViewById(R.id.btnOk);

        btnOk.setOnClickListener(v -> {
            dialog.dismiss();
            authentication(edtCustomer.getText().toString());
        });
        btnCancel.setOnClickListener(v -> dialog.dismiss());

        dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setOnDismissListener((dialogInterface) -> {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        });
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        dialog.show();
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    private void authentication(String customerId) {
        String urlAddApps = "http://login.provider.example/config/" + customerId + "/addons.php";

        try {
            RetroClass.getAPIService("https://www.google.com").getStores(urlAddApps).enqueue(new Callback<AppInfoModel>() {
                @Override
                public void onResponse(Call<AppInfoModel> call, Response<AppInfoModel> response) {
                    try {
                        // Retrofit gives a body only for successful HTTP replies, and a reply is
                        // accepted only if it also carries an app list. The id and model are saved
                        // to preferences only in that case, so a failed attempt keeps the
                        // previously saved customer.
                        if (response.body() != null && response.body().getPersonalStores() != null) {
                            appInfoModel = response.body();
                            sharedPreferenceHelper.setSharedPreferenceCustomer(customerId);
                            sharedPreferenceHelper.setSharedPreferenceAppInfoModel(response.body());
                            // A new adapter replaces any earlier one, so logging in as another
                            // customer swaps the grid contents.
                            personalStoreAdapter = new PersonalStoreAdapter(MainActivity.this, R.layout.row_personal_store, appInfoModel.getPersonalStores());
                            rvCategory.setAdapter(personalStoreAdapter);
                            setBackground();
                            // The RSS request starts only after a good configuration and uses the
                            // address that configuration carries.
                            getRss(appInfoModel.getRss());

                        } else {
                            Toast.makeText(getApplicationContext(), "Authentication Failed!", Toast.LENGTH_SHORT).show();
                            showCustomerDlg();
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<AppInfoModel> call, Throwable t) {
                    t.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Authentication Failed!", Toast.LENGTH_SHORT).show();
                    showCustomerDlg();
                }
            });
        } catch (Exception exception) {
            // Reached only when building or enqueuing the call throws; network errors and HTTP
            // error replies arrive in the callbacks above instead.
            Toast.makeText(getApplicationContext(), "Authentication Failed!", Toast.LENGTH_SHORT).show();
            showCustomerDlg();
        }

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rvCategory.setNumColumns(3);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            rvCategory.setNumColumns(1);
        }
    }


    private void setBackground() {
        appInfoModel.setupBackgroundActivity(this);
        appInfoModel.setUpIconActivity(this);
    }

    /**
     * The store id is used as an Android package name. An installed package that is new enough is
     * launched; anything else is downloaded from the store's url.
     */
    private void openApp(PersonalStore personalStore) {
        if (isAppInstalled(this, personalStore.getId(), personalStore.getVersion_code())) {
            Intent intent = getPackageManager().getLaunchIntentForPackage(personalStore.getId());

            // getLaunchIntentForPackage gives null for a package without a launcher activity, and
            // then nothing happens.
            if (intent != null) startActivity(intent);
        } else {
            install(personalStore.getUrl(), personalStore.getName());
        }
    }

    /**
     * True only if the package is installed with a versionCode of at least version_code. For
     * example, installed 5 with 7 required returns false, and a missing package also returns
     * false, so both lead to a download.
     */
    public static boolean isAppInstalled(Activity activity, String packageName, int version_code) {
        PackageManager pm = activity.getPackageManager();
        boolean appInstalled = true;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            appInstalled = packageInfo.versionCode >= version_code;
        } catch (PackageManager.NameNotFoundException e) {
            appInstalled = false;
        }
        return appInstalled;
    }

    /**
     * Downloads only after WRITE_EXTERNAL_STORAGE is granted; a denial or a rationale prompt ends
     * without downloading.
     */
    public void install(String url, String name) {
        Dexter.withActivity(this)
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        downloadFile(url, name);
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {}

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {}
                }).check();
    }

    /**
     * Shows a non-cancelable progress dialog, downloads url to name.apk in the public Downloads
     * directory, then passes that file to executeFile. The dialog closes on both success and
     * error.
     */
    private void downloadFile(String url, String name) {
        ProgressDialog mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.request_download));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        String fileName = name + ".apk";
        String absolutePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();

        PRDownloaderConfig config = PRDownloaderConfig.newBuilder()
                .setReadTimeout(30_000)
                .setConnectTimeout(30_000)
                .build();

        // PRDownloader is initialised again on every download, with 30 second read and connect
        // timeouts.
        PRDownloader.initialize(getApplicationContext(), config);

        PRDownloader.download(url, absolutePath, fileName)
                .build()
                .setOnStartOrResumeListener(() -> {
                })
                .setOnPauseListener(() -> {
                })
                .setOnCancelListener(() -> {
                })
                .setOnProgressListener(progress -> {
                    // The bar is indeterminate until the first progress report, then shows a
                    // percentage. The product is taken in long before dividing: 2,500,000 of
                    // 10,000,000 bytes gives 25.
                    mProgressDialog.setIndeterminate(false);
                    mProgressDialog.setMax(100);
                    mProgressDialog.setProgress((int) (progress.currentBytes * 100 / progress.totalBytes));
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        mProgressDialog.dismiss();
                        File fileToOpen = new File(absolutePath, fileName);
                        executeFile(fileToOpen);
                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        mProgressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "Please check download url", Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * Fetches the feed from its absolute address and shows it as title : description; a failed or
     * empty reply leaves txtRSS as it was.
     */
    private void getRss(String rss_url) {
        RetroClass.getAPIService("https://www.google.com").getRSS(rss_url).enqueue(new Callback<RSS>() {
            @Override
            public void onResponse(Call<RSS> call, Response<RSS> response) {
                if (response.body() != null && response.isSuccessful()) {
                    txtRSS.setText(response.body().getTitle() + " : " + response.body().getDescription());
                }
            }

            @Override
            public void onFailure(Call<RSS> call, Throwable t) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        // The go button installs from the typed URL with the fixed name Store, so the file is
        // Store.apk. startDns reopens the login dialog and startSearch opens the search.
        switch (view.getId()) {
            case R.id.relative_layout_go:

                if (txt_url.getText().toString().isEmpty()) {
                    Toast.makeText(this, "Please put the app url", Toast.LENGTH_SHORT).show();
                } else {
                    install(txt_url.getText().toString(), "Store");
                }
                break;
            case R.id.startDns:
                showCustomerDlg();
                break;
            case R.id.startSearch:
                showSearchDlg();
                break;
        }
    }

    private void showSearchDlg() {
        if (appInfoModel == null) return;
        // The callback gets the search dialog and the chosen store; it closes the search and opens
        // the same info dialog a grid tap would.
        new SearchDlg(this, appInfoModel.getPersonalStores(), (dialog, item) -> {
            dialog.dismiss();
            selectedPersonalStore = item;
            showAppInfoDlg(selectedPersonalStore);
        }).show();
    }

    /**
     * Hands a downloaded APK to the system installer. From Android N, file URIs may not be shared
     * with other apps, so a FileProvider content URI is used with read permission granted; the
     * authority string must match a provider declared for this app. Earlier versions view the
     * plain file URI. Failures are only printed.
     */
    public void executeFile(File file) {
        try {
            Intent intent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                Uri apkURI = FileProvider.getUriForFile(this, "com.norlabex.cat.store.provider", file);
                intent.setDataAndType(apkURI, "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                Uri data = Uri.fromFile(file);
                String mimeType = "application/vnd.android.package-archive";
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(data, mimeType);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
