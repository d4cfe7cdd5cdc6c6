package com.torrevio.torrevio.network;

import static org.junit.Assert.assertEquals;

import com.torrevio.torrevio.Reply;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    private static String newEmail() {
        return "u" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
    }

    private static JSONObject register(String email) {
        Reply<JSONObject> reply = new Reply<>();
        Network.register(email, "secret1", "Ann Lee", reply, reply);
        return reply.get();
    }

    @Test
    public void registerThenLogInAndReadTheSession() throws Exception {
        String email = newEmail();
        JSONObject registered = register(email);
        assertEquals(0, registered.getJSONArray("album").length());

        Reply<JSONObject> login = new Reply<>();
        Network.login(email, "secret1", login, login);
        String userId = login.get().getJSONObject("user").getString("_id");
        assertEquals(registered.getJSONObject("user").getString("_id"), userId);

        Reply<JSONObject> session = new Reply<>();
        Network.getSession(session, session);
        assertEquals(userId, session.get().getJSONObject("user").getString("_id"));
    }

    @Test
    public void loginFailuresNameTheWrongField() {
        String email = newEmail();
        register(email);

        Reply<JSONObject> wrongPassword = new Reply<>();
        Network.login(email, "wrong", wrongPassword, wrongPassword);
        wrongPassword.failure();
        assertEquals("InvalidAuthenticationPassword", wrongPassword.body());

        Reply<JSONObject> unknown = new Reply<>();
        Network.login(newEmail(), "secret1", unknown, unknown);
        unknown.failure();
        assertEquals("InvalidAuthenticationEmail", unknown.body());
    }

    @Test
    public void anEmailRegisteredTwiceIsRefusedWith400() {
        String email = newEmail();
        register(email);
        Reply<JSONObject> again = new Reply<>();
        Network.register(email, "other12", "Other", again, again);
        again.failure();
        assertEquals(400, again.status());
    }

    @Test
    public void recordListPagesNewestFirstAndEndsEmpty() throws Exception {
        JSONObject user = register(newEmail()).getJSONObject("user");
        File audio = File.createTempFile("take", ".wav");
        FileOutputStream out = new FileOutputStream(audio);
        out.write(new byte[]{'R', 'I', 'F', 'F'});
        out.close();
        Reply<String> file = new Reply<>();
        Network.uploadMusicFile(audio, file, file);
        String fileUrl = file.get();
        for (String title : new String[]{"first", "second", "third"}) {
            Reply<String> upload = new Reply<>();
            Network.uploadRecord(title, user.getString("_id"), null, fileUrl, "", new ArrayList<String>(), "", 1, "", 1, 1, upload, upload);
            upload.get();
        }

        String[] pages = new String[3];
        for (int i = 0; i < 3; i++) {
            Network.fromRecord = i * 2;
            Network.countRecord = 2;
            Network.idnameRecord = user.getString("idname");
            Reply<JSONArray> page = new Reply<>();
            Network.getRecordList(page, page);
            JSONArray records = page.get();
            StringBuilder titles = new StringBuilder();
            for (int j = 0; j < records.length(); j++) {
                titles.append(records.getJSONObject(j).getString("title")).append(' ');
            }
            pages[i] = titles.toString().trim();
        }
        assertEquals("third second", pages[0]);
        assertEquals("first", pages[1]);
        assertEquals("", pages[2]);
    }
}
