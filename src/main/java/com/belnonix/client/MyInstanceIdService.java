/*
 * When a() runs, compares the value from FirebaseInstanceId.a().c() with the "registration_id"
 * saved in private preferences named after MainApplication. A non-null, different value is stored,
 * "token_updated" is set to true, and both are written at once with commit.
 */
package com.belnonix.client;

import android.content.Context;
import android.content.SharedPreferences;

import com.belnonix.smarthome.MainApplication;
import com.google.firebase.iid.FirebaseInstanceId;

public class MyInstanceIdService extends com.google.firebase.iid.a {
    @Override
    public void a() {
        SharedPreferences sp = getSharedPreferences(MainApplication.class.getSimpleName(), Context.MODE_PRIVATE);
        String old_registration_id = sp.getString("registration_id", "");

        String registration_id = FirebaseInstanceId.a().c();

        if (registration_id != null && !registration_id.equals(old_registration_id)) {    // 如果注册了新的ID
            SharedPreferences.Editor ed = sp.edit();
            ed.putString("registration_id", registration_id);
            ed.putBoolean("token_updated", true);
            ed.commit();
        }
    }
}
