// Stand-in for the three report servers the app posts forms to, none of which can be reached here:
// the custom events server (FirebaseEventLogger, POST <events_url>/event/v/4/vietnamese), the
// missing-words server (UserNativeWordEntryActivity, POST missing_words_url) and the consent
// reject-report server (UserDataManager for PrivacyDialogActivity, POST reject_report_url). It
// serves those paths on 127.0.0.1, checks that each post carries the form fields its path needs
// (and, for an event, that "events" is an event object with a name), records every post it
// accepts, and answers with a JSON object; a post it refuses gets 400 and is not recorded.
package com.example.android.softkeyboard.stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EventsServer extends FormServer {
    public static final String EVENTS_PATH = "/event/v/4/vietnamese";
    public static final String MISSING_WORDS_PATH = "/v/1/vietnamese/missingwords";
    public static final String REJECT_PATH = "/v4/reject";

    /** The form fields each path needs. */
    private static final Map<String, List<String>> REQUIRED = new LinkedHashMap<>();
    static {
        REQUIRED.put(EVENTS_PATH, List.of("events", "user"));
        REQUIRED.put(MISSING_WORDS_PATH, List.of("word_en", "word_lang", "uuid"));
        REQUIRED.put(REJECT_PATH, List.of("uuid", "from"));
    }

    private final Map<String, List<Map<String, String>>> received = new HashMap<>();

    public EventsServer(int port) {
        super(port);
    }

    @Override
    List<String> paths() {
        return new ArrayList<>(REQUIRED.keySet());
    }

    /** The form fields of every post accepted on this path, oldest first. */
    public synchronized List<Map<String, String>> received(String path) {
        return new ArrayList<>(received.getOrDefault(path, List.of()));
    }

    @Override
    String answer(String path, Map<String, String> params) throws JSONException {
        for (String field : REQUIRED.get(path)) {
            if (params.getOrDefault(field, "").isEmpty()) {
                throw new IllegalArgumentException("missing " + field);
            }
        }
        JSONObject answer = new JSONObject();
        if (path.equals(EVENTS_PATH)) {
            answer.put("event", new JSONObject(params.get("events")).getString("name"));
        }
        synchronized (this) {
            received.computeIfAbsent(path, p -> new ArrayList<>()).add(params);
            return answer.put("status", "ok").put("received", received.get(path).size()).toString();
        }
    }
}
