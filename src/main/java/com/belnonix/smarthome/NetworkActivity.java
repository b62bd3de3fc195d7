/*
 * A two-page settings screen: page 1 holds cloud actions and page 2 gateway settings. onCreate
 * looks up every view, gives the account spinner an adapter over accountNames, binds listeners for
 * both pages and shows page 1. The gateway fields are refilled from default shared preferences on
 * every visit to page 2. onBackPressed never calls super, so the back key only moves from page 2
 * to page 1 and never closes the activity. Fields are package-visible so the listener classes can
 * reach them.
 */
package com.belnonix.smarthome;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.belnonix.client.DriveAuthHelper;
import com.belnonix.client.InvalidAccountException;

import java.util.ArrayList;
import java.util.List;

public class NetworkActivity extends Activity {
    
    /**
     * After loadAccountSpinner runs, index 0 is the "none" placeholder and stored account ids
     * follow. The list stays empty until page 2 is first shown.
     */
    private final List<String> accountNames = new ArrayList<String>();
    private ArrayAdapter<String> accountAdapter = null;
    
    /**
     * 1 is the cloud page and 2 the gateway page. showPage changes no visibility for any other
     * value.
     */
    private int currentPage = 1;
    
    Context appContext = null;
    DriveAuthHelper client = null;
    WifiManager wifiManager = null;
    SharedPreferences prefs = null;
    ProgressBar progressBar = null;
    private ScrollView cloudContainer = null;
    private ScrollView gatewayContainer = null;
    EditText cloudAuthText = null;
    EditText uidText = null;
    EditText passwordText = null;
    EditText ssidText = null;
    EditText keyText = null;
    Spinner accountSpinner = null;
    ImageView cameraSwitch = null;
    
    boolean gcmRegistered = false;
    boolean gatewayReady = false;
    boolean cameraEnabled = false;
    
    private void bindCloudButtons() {
        findViewById(R.id.cloud_back).setOnClickListener(new NetworkBackClickListener(this));
        findViewById(R.id.cloud_btn_gcm).setOnClickListener(new NetworkRegisterClickListener(this));
        findViewById(R.id.cloud_btn_auth).setOnClickListener(new NetworkAuthClickListener(this));
        findViewById(R.id.cloud_btn_drive).setOnClickListener(new NetworkAuthSaveClickListener(this));
        findViewById(R.id.cloud_btn_continue).setOnClickListener(new NetworkContinueClickListener(this));
    }
    
    /**
     * Switches pages by visibility only. Each visit to page 2 overwrites the text fields with
     * stored values, discarding edits that were never written to prefs.
     */
    final void showPage(int page) {
        currentPage = page;
        switch (currentPage) {
        case 1:
            cloudContainer.setVisibility(View.VISIBLE);
            gatewayContainer.setVisibility(View.GONE);
            break;
        case 2:
            cloudContainer.setVisibility(View.GONE);
            gatewayContainer.setVisibility(View.VISIBLE);
            // If with_camera was never stored, the current in-memory value is kept.
            cameraEnabled = prefs.getBoolean("with_camera", cameraEnabled);
            cameraSwitch.setImageResource(cameraEnabled ? R.drawable.icon_switch_on : R.drawable.icon_switch_off);
            uidText.setText(prefs.getString("uid", ""));
            passwordText.setText(prefs.getString("password", ""));
            ssidText.setText(prefs.getString("ssid", ""));
            keyText.setText(prefs.getString("key", ""));
            // Must follow the visibility change, because loadAccountSpinner adds accounts only
            // while the spinner isShown().
            loadAccountSpinner();
            break;
        default:
            break;
        }
    }
    
    private void bindGatewayButtons() {
        accountSpinner.setOnItemSelectedListener(new NetworkAccountSelectListener(this));
        cameraSwitch.setOnClickListener(new NetworkSwitchClickListener(this));
        findViewById(R.id.gateway_back).setOnClickListener(new GatewayBackClickListener(this));
        findViewById(R.id.gateway_btn_search).setOnClickListener(new NetworkSaveClickListener(this));
        findViewById(R.id.gateway_btn_done).setOnClickListener(new NetworkFinishClickListener(this));
    }
    
    /**
     * Rebuilds the spinner list in place and selects the stored account id. For example, ids u1
     * and u2 with u2 stored give the list none, u1, u2 and selection 2. If the stored id is
     * unknown or unreadable, selection stays 0.
     */
    private void loadAccountSpinner() {
        accountNames.clear();
        accountNames.add(getString(R.string.gateway_account_none));
        accountSpinner.setSelection(0);
        // While the spinner is hidden, only the placeholder is listed.
        if (accountSpinner.isShown()) {
            for (String accountId : DriveAuthHelper.listUserIds(prefs)) {
                accountNames.add(accountId);
            }
            try {
                String authAccount = DriveAuthHelper.readStoredUserId(prefs);
                // Starts at 1 to skip the placeholder.
                for (int i = 1; i < accountNames.size(); i++) {
                    if (accountNames.get(i).equals(authAccount)) {
                        accountSpinner.setSelection(i);
                        break;
                    }
                }
            }
            catch (InvalidAccountException exception) {
                exception.printStackTrace();
            }
        }
        // The adapter wraps accountNames itself, so changing the list and notifying is enough.
        accountAdapter.notifyDataSetChanged();
    }
    
    @Override
    public void onBackPressed() {
        // Back is ignored while a task shows the progress bar.
        if (!progressBar.isShown()) {
            switch (currentPage) {
            // default shares case 1's empty branch, so back does nothing outside page 2.
            default:
            case 1:
                break;
            case 2:
                showPage(1);
                break;
            }
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        appContext = MainApplication.getAppContext();
        client = new DriveAuthHelper(appContext);
        
        setContentView(R.layout.network_layout);
        
        wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        // Default preferences of the application context, one file per app, so values are shared
        // with other code using that file.
        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        
        progressBar = findViewById(R.id.network_progress);
        cloudContainer = findViewById(R.id.cloud_container);
        gatewayContainer = findViewById(R.id.gateway_container);
        cloudAuthText = findViewById(R.id.cloud_txt_auth);
        accountSpinner = findViewById(R.id.gateway_spin_account);
        cameraSwitch = findViewById(R.id.gateway_set_camera);
        uidText = findViewById(R.id.gateway_txt_uid);
        passwordText = findViewById(R.id.gateway_txt_pwd);
        ssidText = findViewById(R.id.gateway_txt_ssid);
        keyText = findViewById(R.id.gateway_txt_key);
        
        // The adapter holds accountNames directly, which lets loadAccountSpinner edit the list
        // instead of replacing the adapter.
        accountAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, accountNames);
        accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        accountSpinner.setAdapter(accountAdapter);
        
        bindCloudButtons();
        bindGatewayButtons();
        showPage(currentPage);
    }
}
