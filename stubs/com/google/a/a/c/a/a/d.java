// Stand-in for the sign-in and user-info services, not the real SDK: a plain stand-in that lets
// DriveAuthHelper run; no sign-in service is rebuilt here.
package com.google.a.a.c.a.a;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/** Client secrets, read from the "installed" object of a client-secrets JSON. */
public class d {
    final String clientId;
    final String clientSecret;
    final List<String> redirectUris = new ArrayList<String>();

    private d(JSONObject installed) throws JSONException {
        clientId = installed.getString("client_id");
        clientSecret = installed.getString("client_secret");
        JSONArray uris = installed.getJSONArray("redirect_uris");
        for (int i = 0; i < uris.length(); i++) {
            redirectUris.add(uris.getString(i));
        }
    }

    public static d a(com.google.a.a.e.a.a transport, Reader reader) throws IOException {
        StringBuilder text = new StringBuilder();
        BufferedReader in = new BufferedReader(reader);
        for (String line; (line = in.readLine()) != null; ) {
            text.append(line).append('\n');
        }
        in.close();
        try {
            // Only an "installed" section is read; a client-secrets JSON that holds its
            // credentials under "web" fails here.
            return new d(new JSONObject(text.toString()).getJSONObject("installed"));
        } catch (JSONException e) {
            throw new IOException("bad client secrets: " + e.getMessage());
        }
    }
}
